/*
 * Records a viewed monograph by wrapping it in a LibraryDocument and handing it to
 * HistoryDatabase.storeDocument. Unlike the favorites use case, it resolves the product-list info
 * with the account manager injected through the constructor.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.getProdListInfo
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.HistoryDatabase
import com.torretro.android.core.dao.LibraryDatabase
import com.torretro.android.core.model.LibraryDocument

class AddToHistoryUseCaseImpl(
    private val accountManager: AccountManager,
    private val historyDatabase: HistoryDatabase
): AddToHistoryUseCase {

    override suspend fun invoke(monograph: LexiMonograph) {
        historyDatabase.add(monograph)
    }

    private fun HistoryDatabase.add(monograph: LexiMonograph) {
        // The product-list info is cast to LibraryDatabase and throws if it is another type. A
        // null id or global id becomes 0, so a monograph with no id is stored as id 0.
        storeDocument(
            LibraryDocument(
                monograph.getProdListInfo(accountManager) as LibraryDatabase,
                monograph.id?.toInt() ?: 0,
                monograph.globalId?.toInt() ?: 0,
                monograph.title
            )
        )
    }
}
