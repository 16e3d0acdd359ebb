/*
 * Converts a product list response into AuthCodeData lists grouped by module code, with all
 * datasets placed under "library". Expiration dates are chosen according to whether the user is an
 * IAP customer. parseExpirationDateForIAP picks the later of a stored epoch-millisecond string and
 * the IAP expiry, and getMostRecentExpirationDate scans databases that have already been built.
 */
package com.torretro.android.core.utils

import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AuthCodeData
import java.text.SimpleDateFormat
import java.util.Date

fun parseProdListResponse(response: ProdListResponse, sharedPrefs: SharedPreferencesManager): Map<String, List<AuthCodeData>>? {
    return try {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // A LinkedHashMap keeps the groups in the order in which their first entry appears in the
        // response.
        val codeDataListHashMap: HashMap<String, MutableList<AuthCodeData>> = LinkedHashMap()

        response.modules.forEachIndexed { ndx, module ->
            val codeData = AuthCodeData(
                module.filename.replace(".db",""),
                module.title,
                module.id,
                module.title,
                module.filename,
                if (sharedPrefs.isIAPCustomer()) {
                    // In this branch, expiration is epoch milliseconds stored as text; in the
                    // other branch it is parsed as yyyy-MM-dd.
                    module.expiration.parseExpirationDateForIAP(sharedPrefs.getExpirationForIAP())
                } else {
                    dateFormat.parse(module.expiration)
                },
                ndx,
                module.id.toInt()
            ).also { it.setExists(true) }

            codeDataListHashMap.getOrPut(module.code) { ArrayList() }.add(codeData)
        }

        response.datasets.forEachIndexed { ndx, datasets ->
            val codeData = AuthCodeData(
                datasets.code,
                "Library",
                "Library",
                datasets.title,
                "${datasets.id}_${datasets.code}.db",
                if (sharedPrefs.isIAPCustomer()) {
                    datasets.expiration.parseExpirationDateForIAP(sharedPrefs.getExpirationForIAP())
                } else {
                    dateFormat.parse(datasets.expiration)
                },
                ndx,
                datasets.id.toInt()
            ).also { it.setExists(true) }

            codeDataListHashMap.getOrPut("library") { ArrayList() }.add(codeData)
        }

        return codeDataListHashMap
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun String?.parseExpirationDateForIAP(iapExpiration: Long): Date =
    if (this != null) {
        // Example: "1000" with iapExpiration 2000 gives Date(2000), while "3000" gives Date(3000).
        // A non-numeric string throws.
        if (Date(this.toLong()) < Date(iapExpiration))
            Date(iapExpiration)
        else
            Date(this.toLong())

    } else {
        Date(iapExpiration)
    }

fun getMostRecentExpirationDate(prodlist: Map<String, List<UpdatableDatabase>>?): Date? {
    // Drops expired entries, then returns the earliest remaining expiration; the result is null
    // when the map is null or no unexpired entry is left.
    return prodlist?.mapValues { entry -> entry.value.filterNot { it.isExpired } }?.values?.flatten()?.minByOrNull { it.expiration.time }?.expiration
}
