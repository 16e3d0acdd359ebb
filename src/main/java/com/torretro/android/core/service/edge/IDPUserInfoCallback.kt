/*
 * Receives an identity-provider lookup result with its response code, or a failure.
 */
package com.torretro.android.core.service.edge

import com.torretro.android.core.model.LexiIdentityProvider

interface IDPUserInfoCallback {
    fun onSuccess(responseCode: Int, idp: LexiIdentityProvider?)
    fun onFailure(t: Throwable)
}
