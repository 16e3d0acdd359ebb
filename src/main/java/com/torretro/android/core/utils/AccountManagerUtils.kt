/*
 * Narrows the account's module lists to four database types (InteractDatabase, CalcDatabase,
 * DrugIdDatabase, IVCDatabase) and exposes both queries to Java. The updatable query filters
 * getUpdateItems and then passes the result to UpdatableDatabaseUtils.removeExpiredModules. The
 * unexpired query only filters getUnexpiredBooksWithModules.
 */
package com.torretro.android.core.utils

import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.CalcDatabase
import com.torretro.android.core.dao.DrugIdDatabase
import com.torretro.android.core.dao.IVCDatabase
import com.torretro.android.core.dao.InteractDatabase
import com.torretro.android.core.dao.UpdatableDatabase

fun AccountManager.getUpdatableModules(): List<UpdatableDatabase> {
    val updatableLexiModules =
            getUpdateItems()
                    .filter {
                        // The same four types are tested again in getUnexpiredModules, so adding
                        // or removing a type means changing both checks.
                        it is InteractDatabase ||
                                it is CalcDatabase ||
                                it is DrugIdDatabase ||
                                it is IVCDatabase
                    }

    return UpdatableDatabaseUtils.removeExpiredModules(updatableLexiModules)
}

fun AccountManager.getUnexpiredModules(includeHistoryAndFavorites: Boolean, ordered: Boolean): List<UpdatableDatabase> {
    return getUnexpiredBooksWithModules(
        includeHistoryAndFavorites,
        ordered
    ).filter {
        it is InteractDatabase ||
                it is CalcDatabase ||
                it is DrugIdDatabase ||
                it is IVCDatabase
    }
}

object AccountManagerUtils {
    @JvmStatic
    fun getUpdatableModules(accountManager: AccountManager): List<UpdatableDatabase> = accountManager.getUpdatableModules()

    @JvmStatic
    fun getUnexpiredModules(accountManager: AccountManager, includeHistoryAndFavorites: Boolean, ordered: Boolean): List<UpdatableDatabase> =
        accountManager.getUnexpiredModules(includeHistoryAndFavorites, ordered)
}
