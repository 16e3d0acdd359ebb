/*
 * Sends autocomplete and full search requests for a term across a list of dataset ids to the edge
 * service, and turns each HTTP response into a ResultWrapper. Both methods build their request
 * with the language fixed to "en". Both treat only status 200 as success and otherwise wrap the
 * error body text in a Throwable. Only the autocomplete path also reports failures to analytics.
 */
package com.torretro.android.core.data

import com.torretro.android.core.model.autocomplete.AutoCompleteRequest
import com.torretro.android.core.model.autocomplete.AutoCompleteResponse
import com.torretro.android.core.model.search.OnDemandSearchRequest
import com.torretro.android.core.model.search.OnDemandSearchResponse
import com.torretro.android.core.service.edge.LexiMobileEdgeService
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.ResultWrapper

class EdgeServiceSearchRepository constructor(
    private val lexiMobileEdgeService: LexiMobileEdgeService

) {
    suspend fun autoCompleteSearch(
        searchTerm: String,
        datasetIds: List<Int>
    ): ResultWrapper<AutoCompleteResponse?> {
        val requestObj = AutoCompleteRequest(searchTerm, datasetIds, "en")
        val response = lexiMobileEdgeService.getAutoCompleteTerms(requestObj)
        // Only exactly 200 counts as success, so a 204 takes the failure branch. A 200 without a
        // body still yields a Success holding null.
        return if (response.code() == 200) {
            ResultWrapper.Success(response.body(), true)
        } else {
            // The error body can only be read once
            val errorMessage = response.errorBody()?.string()
            FirebaseAnalyticsManager.reportFailedAutoCompleteError(
                errorMessage ?: "",
                response.code().toString()
            )
            ResultWrapper.Failure(exception = Throwable(errorMessage))
        }
    }

    suspend fun searchOnDemand(
        searchTerm: String,
        datasetIds: List<Int>
    ): ResultWrapper<OnDemandSearchResponse?> {
        val requestObj = OnDemandSearchRequest(searchTerm, datasetIds, "en")

        val response = lexiMobileEdgeService.getOnDemandSearchResults(requestObj)

        return if (response.code() == 200) {
            ResultWrapper.Success(response.body(), true)
        } else {
            ResultWrapper.Failure(exception = Throwable(response.errorBody()?.string()))
        }
    }
}
