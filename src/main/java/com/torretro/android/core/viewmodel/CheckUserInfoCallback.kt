/*
 * Adapts a Retrofit callback for an identity provider lookup onto the IDP user info callback.
 */
package com.torretro.android.core.viewmodel

import com.torretro.android.core.model.LexiIdentityProvider
import com.torretro.android.core.service.edge.IDPUserInfoCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckUserInfoCallback(private val callback: IDPUserInfoCallback) : Callback<LexiIdentityProvider> {

    override fun onResponse(
        call: Call<LexiIdentityProvider>,
        response: Response<LexiIdentityProvider>
    ) {
        // Runs for non-2xx codes too, where Retrofit leaves the body null, so the receiver must
        // check the code.
        callback.onSuccess(response.code(), response.body())
    }

    override fun onFailure(call: Call<LexiIdentityProvider>, t: Throwable) {
        callback.onFailure(t)
    }
}
