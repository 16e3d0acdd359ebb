/*
 * Open EdgeServiceCallback with an empty onSuccess, so only the base response handling runs.
 */
package com.torretro.android.core.service.edge

import com.torretro.android.core.model.AssetInfo

open class AssetEdgeServiceCallback(serviceDataManager: ServiceDataManager) :
    EdgeServiceCallback(serviceDataManager) {
    override fun onSuccess(response: AssetInfo?) {
    }
}
