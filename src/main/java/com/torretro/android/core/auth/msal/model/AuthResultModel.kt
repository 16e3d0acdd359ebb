/*
 * Holds an access token and its expiry date, either of which may be null.
 */
package com.torretro.android.core.auth.msal.model

import java.util.Date

data class AuthResultModel(val accessToken: String?, val expiration: Date?)
