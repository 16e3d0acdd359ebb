/*
 * Declares an invokable call that fetches a kidney dosing access token.
 */
package com.torretro.android.core.data

import com.torretro.android.core.model.AccessToken

interface GetKidneyDosingAccessTokenRepository {
    suspend operator fun invoke(): Result<AccessToken?>
}
