package com.torretro.android.core.service.edge

import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.model.AssetInfo
import com.torretro.android.core.utils.AssetTool
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.IAPInfo
import retrofit2.Call

open class IAPEdgeServiceCallback(
    serviceDataManager: ServiceDataManager,
    val listener: OnCompleteListener<IAPInfo?>
) : EdgeServiceCallback(serviceDataManager) {

    private val iapAssetId = "iap-info"

    /**
     * The base implementation cancels the call first. The throwable is then wrapped and reported.
     */
    override fun onFailure(call: Call<AssetInfo?>?, error: Throwable) {
        super.onFailure(call, error)

        listener.error(Exception(error));
    }

    /**
     * When the body is null, the listener gets an error. When the "iap-info" asset is absent, or
     * decoding yields null, the listener gets neither results nor error.
     */
    override fun onSuccess(response: AssetInfo?) {
        if (response == null) {
            listener.error(Exception("IAP info response has no body"))
            return
        }
        response?.let {
            val iapInfo = ServiceDataManager.asset(it, iapAssetId)?.let { asset ->
                AssetTool.decodeObject(asset, IAPInfo::class.java) as IAPInfo?
            }

            iapInfo?.let { listener.results(it) }
        }
    }
}
