/*
 * Runs a term search over the calculator index and groups the hits into a sectioned map. invoke
 * switches to the Main dispatcher and bridges the search manager's callback into a suspend call.
 * The result is null when the account has no calculator database. Both this check and
 * isCalcDbAvailable ask the account manager each time.
 */
package com.torretro.android.core.couchbase.usecase.search

import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.SearchIndex
import com.torretro.android.core.model.search.SearchResult
import com.torretro.android.core.search.LexiSearchManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class CalculationSearchUseCaseImpl(
    private val lexiSearchManager: LexiSearchManager,
    private val accountManager: AccountManager,
) : CalculatorsSearchUseCase {
    /**
     * Built once, when this use case is constructed. The cast to UpdatableDatabase throws at
     * construction if the application's calculator database is of another type.
     */
    private val calcDatabase =
        SearchIndex(LexiApplication.getApplication().calcDatabase as UpdatableDatabase)

    /**
     * The search is started on the Main dispatcher, and this call suspends until a listener
     * callback resumes it.
     */
    override suspend operator fun invoke(searchTerm: String): LinkedHashMap<String, ArrayList<SearchResult>>? =
        withContext(Dispatchers.Main) {
            searchIndexByLexiSearchManager(searchTerm)
        }

    override fun isCalcDbAvailable(): Boolean =
        accountManager.hasCalcDb()

    /**
     * The flag stops the continuation from being resumed a second time, which would throw
     * IllegalStateException.
     */
    private suspend fun searchIndexByLexiSearchManager(
        searchTerm: String
    ): LinkedHashMap<String, ArrayList<SearchResult>>? = suspendCoroutine { continuation ->
        var isContinuationResumed = false
        if (accountManager.hasCalcDb()) {
            lexiSearchManager.searchByTerm(searchTerm, calcDatabase, object : OnCompleteListener<List<SearchResult>?> {
                override fun results(results: List<SearchResult>?) {
                    // Only the first non-null result list resumes the call. Later result callbacks
                    // are ignored.
                    if (results != null && !isContinuationResumed) {
                        isContinuationResumed = true
                        continuation.resume(SearchUtils.toSectionedMap(results))
                    }
                }

                override fun error(exception: Exception) {
                    isContinuationResumed = true
                    // The search manager's exception is rethrown from invoke.
                    continuation.resumeWithException(exception)
                }
            })
        } else {
            // Without a calculator database, the call returns null at once and the search manager
            // is never contacted.
            isContinuationResumed = true
            continuation.resume(null)
        }
    }
}
