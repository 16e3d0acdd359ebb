/*
 * Carries ArrayList<LexiIdentityProvider> as a generic type token for Gson deserialization.
 */
package com.torretro.android.core.managers

import com.google.gson.reflect.TypeToken
import com.torretro.android.core.model.LexiIdentityProvider

object IdentityProviderListType : TypeToken<ArrayList<LexiIdentityProvider>>()
