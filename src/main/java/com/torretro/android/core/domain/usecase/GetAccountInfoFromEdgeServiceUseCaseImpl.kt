/*
 * Fetches account info from the edge service, decodes and parses it, and caches it in shared
 * preferences. The suspend invoke does the work and returns the parsed value, while invokeBlocking
 * runs the same path on the calling thread and discards the result.
 */
package com.torretro.android.core.domain.usecase

import com.google.gson.Gson
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AccountInfo
import com.torretro.android.core.service.edge.LexiMobileEdgeService
import com.torretro.android.core.utils.AssetTool
import com.torretro.android.core.utils.Log
import kotlinx.coroutines.runBlocking

class GetAccountInfoFromEdgeServiceUseCaseImpl(
    private val lexiMobileEdgeService: LexiMobileEdgeService,
    private val sharedPreferencesManager: SharedPreferencesManager
) : GetAccountInfoFromEdgeServiceUseCase {

    override suspend operator fun invoke(): AccountInfo? {
        // Request from Edge
        var accountInfo: AccountInfo? = null
        val response = lexiMobileEdgeService.accountInfo()
        if (response.isSuccessful) {
            // Only the first asset is used; a failed response, an empty body or an empty asset
            // list leaves the result null and nothing is cached.
            response.body()?.assets?.firstOrNull()?.let { asset ->
                accountInfo = Gson().fromJson(AssetTool.decodeString(asset), AccountInfo::class.java)
                sharedPreferencesManager.setAccountInfo(accountInfo)
            }
        } else {
            Log.e("Edge", "account-info request failed: ${response.errorBody()}")
        }
        return accountInfo
    }

    override fun invokeBlocking() {
        // Blocks the calling thread until the request and caching finish.
        runBlocking {
            invoke()
        }
    }

}
