/*
 * Lists the account's modules and books, sorted and filtered against server time. Items are split
 * by isExpired(), ordered, and then anything whose expiration is not after the server time is
 * dropped.
 */
package com.torretro.android.core.domain.usecase

import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.managers.ServerTimeManager

class GetUnexpiredDatasetsUseCaseImpl (
    private val accountManager: AccountManager,
    private val serverTimeManager: ServerTimeManager
        ): GetUnexpiredDatasetsUseCase {

    override suspend operator fun invoke(): List<UpdatableDatabase> {
        val unsortedSubscriptions = accountManager.getAllModulesBooks()
        val subscriptions = removeExpiredItems(sortMySubscriptions(unsortedSubscriptions))
        return subscriptions
    }

    /**
     * Expired items come first, earliest expiration first; the rest are ordered by title. Kotlin's
     * sortedBy puts null keys before non-null ones.
     */
    fun sortMySubscriptions(allModulesBooks: List<UpdatableDatabase>): List<UpdatableDatabase> {
        val expired = ArrayList<UpdatableDatabase>()
        val other = ArrayList<UpdatableDatabase>()

        allModulesBooks.forEach {
            if (it.isExpired()) {
                expired.add(it)
            } else {
                other.add(it)
            }
        }

        // put expired at the top of the list, and alphabetize the rest
        return expired.sortedBy { it.expiration } + other.sortedBy { it.title }
    }

    /**
     * A null list gives an empty list. An item whose expiration is null counts as time 0, so it is
     * kept only if getServerTime() returns a negative value.
     */
    fun removeExpiredItems(items: List<UpdatableDatabase>?): List<UpdatableDatabase> {
        return items?.filterNotNull()?.filter{
            (it.expiration?.time ?: 0L) > serverTimeManager.getServerTime()
        } ?: emptyList()
    }

}
