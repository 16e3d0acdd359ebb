/*
 * Publishes the response's identity providers to the auth view model, posting null when the
 * response is null, then hands the response to the base callback.
 */
package com.torretro.android.core.viewmodel

import com.torretro.android.core.model.AssetInfo
import com.torretro.android.core.service.edge.AssetEdgeServiceCallback
import com.torretro.android.core.service.edge.ServerInfoDataManager

class AssetInfoCallback(
    private val model: AuthViewModel,
    manager: ServerInfoDataManager
) : AssetEdgeServiceCallback(manager) {

    override fun onSuccess(response: AssetInfo?) {
        model._identityProviders.postValue(response?.identityProviders)
        super.onSuccess(response)
    }
}
