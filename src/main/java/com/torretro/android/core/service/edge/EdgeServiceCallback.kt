/*
 * Base Retrofit callback for AssetInfo calls: it hands every response to ServiceDataManager before
 * passing the body to the subclass's onSuccess.
 */
package com.torretro.android.core.service.edge

import com.torretro.android.core.model.AssetInfo
import com.torretro.android.core.utils.AssetTool
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class EdgeServiceCallback(private var serviceDataManager: ServiceDataManager) :
    Callback<AssetInfo> {

    private val tag: String = EdgeServiceCallback::class.java.name

    /**
     * Retrofit calls onResponse for any HTTP status, so for a non-2xx reply body() is null and
     * onSuccess gets null.
     */
    override fun onResponse(call: Call<AssetInfo?>?, response: Response<AssetInfo?>) {
        serviceDataManager.handleEdgeServiceResponse(response)

        onSuccess(response.body())
    }

    abstract fun onSuccess(response: AssetInfo?)

    /**
     * onFailure cancels the call when there is one and never calls onSuccess.
     */
    override fun onFailure(call: Call<AssetInfo?>?, error: Throwable) {
        if (call == null) return

        call.cancel()
    }

    /**
     * The reified T supplies the class to decode into. The result is null when
     * ServiceDataManager.asset finds nothing for the id.
     */
    inline fun <reified T> decodeAsset(response: AssetInfo, id: String): T? {
        ServiceDataManager.asset(response, id)?.let {
            return AssetTool.decodeObject(it, T::class.java)
        }
        return null
    }
}
