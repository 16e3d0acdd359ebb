package com.torretro.android.core.utils

import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.Document

/**
 * Decides which datasets, modules and documents belong to the user's current entitlement. An
 * SSO user may hold several entitlements, each with its own product list; content downloaded
 * under another entitlement stays on the device but is not offered under the current one.
 */
class DatasetUtils(private val sharedPreferencesManager: SharedPreferencesManager) {

    /**
     * How many downloaded datasets belong to the current entitlement.
     */
    fun getDownloadDatasetCount(): Int =
        sharedPreferencesManager.getDownloadedDatasetCodes()?.count { isCodeValidInCurrentEntitlement(it) } ?: 0

    /**
     * True when code is in the product list of the current entitlement: the list stored for that
     * entitlement, or the current product list when none is stored for it. Without a current
     * entitlement, or without any known product list, every code counts as valid. A code may carry
     * an in-app purchase prefix "<id>_", which the stored lists leave out, e.g. "12_abc" matches
     * "abc". A null or empty code is never valid.
     */
    fun isCodeValidInCurrentEntitlement(code: String?): Boolean {
        if (code.isNullOrEmpty()) return false
        val entitlement = sharedPreferencesManager.getCurrentEntitlementValueFromAccountInfo() ?: return true
        val codes = (sharedPreferencesManager.getProdListCodesPerEntitlement()?.get(entitlement)
            ?: sharedPreferencesManager.getProdListCodes()).filter { it.isNotEmpty() }
        if (codes.isEmpty()) return true
        return code in codes || withoutPurchasePrefix(code) in codes
    }

    /**
     * Expired content is kept so the user can see that it expired; unexpired content is kept only
     * when it belongs to the current entitlement.
     */
    fun isExpiredOrOnlyValidInCurrentEntitlement(item: DatabaseAdapterItem): Boolean {
        val code = item.code ?: (item as? ModuleDatabaseAdapterItem)?.updatableDatabase?.productCode
        return item.isExpired == true || isCodeValidInCurrentEntitlement(code)
    }

    /**
     * The same rule for a history or favorites document, judged by the database it comes from.
     */
    fun isExpiredOrOnlyValidInCurrentEntitlement(document: Document): Boolean {
        val database = document.dao ?: return false
        return database.isExpired || isCodeValidInCurrentEntitlement(database.productCode)
    }

    private fun withoutPurchasePrefix(code: String): String {
        val separator = code.indexOf('_')
        return if (separator > 0 && code.substring(0, separator).all { it.isDigit() }) {
            code.substring(separator + 1)
        } else {
            code
        }
    }
}
