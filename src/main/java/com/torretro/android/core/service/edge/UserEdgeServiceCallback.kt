/*
 * Processes the reply to an edge service call that returns an AssetInfo. On success it takes the
 * "user-info" asset, decodes it into a UserInfo and saves it as JSON in shared preferences under
 * the key "user-info". On failure it hands off to the base class. In both cases the optional
 * listener is told afterwards that the call is complete.
 */
package com.torretro.android.core.service.edge

import com.google.gson.Gson
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AssetInfo
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.AssetTool
import com.renmevan.microservice.lexicomp.mobile.edge.model.UserInfo
import retrofit2.Call

open class UserEdgeServiceCallback(
    serviceDataManager: ServiceDataManager,
    val listener: ServerInfoDataManager.ServerInfoDataCallListener?
) : EdgeServiceCallback(serviceDataManager) {

    /**
     * The base class handles the failure first, so the listener hears of completion only after
     * that handling has run.
     */
    override fun onFailure(call: Call<AssetInfo?>?, error: Throwable) {
        super.onFailure(call, error)
        listener?.onCallComplete()
    }

    /**
     * If the info, the asset, the decoded object or the editor is null, nothing is stored, but the
     * listener is still notified below.
     */
    override fun onSuccess(assertInfo: AssetInfo?) {
        assertInfo?.let {
            val asset = ServiceDataManager.asset(it, "user-info")
            asset?.let { a ->
                AssetTool.decodeObject(a, UserInfo::class.java)?.let { data ->
                    val pref = SharedPreferencesManager.getInstance(LexiApplication.getApplication()).getEditor()
                    // commit writes before it returns, so the stored value is in place when
                    // onCallComplete fires.
                    pref?.putString("user-info", Gson().toJson(data))?.commit()
                }
            }
        }
        listener?.onCallComplete()
    }
}
