/*
 * Builds the map of subscribed modules, grouped into display sections, from product entries stored
 * in shared preferences. The stored product list is read as JSON strings, each is turned into a
 * database object by DatabaseJSONFactory, and the object's type decides its section key, taken
 * from string resources. Legacy titles for the calc and interact modules are then rewritten in
 * place to their current titles before the map is returned. Nothing here writes back to
 * preferences, so every call rebuilds the map from the stored data.
 */
package com.torretro.android.core.domain.usecase

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torretro.android.core.R
import com.torretro.android.core.dao.CalcDatabase
import com.torretro.android.core.dao.DatabaseJSONFactory
import com.torretro.android.core.dao.DrugIdDatabase
import com.torretro.android.core.dao.IVCDatabase
import com.torretro.android.core.dao.InteractDatabase
import com.torretro.android.core.dao.LibraryDatabase
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.Log
import org.json.JSONException

class GetAllModulesUseCaseImpl (
    private val sharedPrefs: SharedPreferencesManager,
    private val application: LexiApplication,
    private val context: Context
    ): GetAllModulesUseCase{
    override fun invoke(): Map<String, List<UpdatableDatabase>> {
        return loadAllModules()
    }


    /**
     * Starts from a fresh map each call; the title fixes below change the database objects inside
     * it, not the stored JSON.
     */
    private fun loadAllModules(): Map<String, List<UpdatableDatabase>> {
        val updatableDatabaseList: MutableMap<String, MutableList<UpdatableDatabase>> =
            getUpdatableDatabaseListFromPrefs()
        // The calc title must match exactly, while the interact title is matched ignoring case, so
        // "OLD TITLE" and "old title" are both renamed for interact but only the exact text is
        // renamed for calc.
        updatableDatabaseList.let {
            for (s in it.keys) {
                if (it[s] != null) {
                    for (updatableDatabase in it[s]!!) {
                        if (updatableDatabase.title == context.getString(R.string.old_lexi_calc_title)) {
                            updatableDatabase.title =
                                context.getString(R.string.lexi_calc_title)
                        }
                        if (updatableDatabase.title.equals(
                                context.getString(R.string.old_interact_title),
                                ignoreCase = true
                            )
                        ) {
                            updatableDatabase.title = context.getString(R.string.interact_title)
                        }
                    }
                }
            }
        }

        val myExpiredMap: MutableMap<String, MutableList<UpdatableDatabase>> =
            HashMap<String, MutableList<UpdatableDatabase>>()

        for (s in updatableDatabaseList.keys) {
            if (updatableDatabaseList[s] != null) {
                for (updatableDatabase in updatableDatabaseList[s]!!) {
                    if (updatableDatabase.isExpired) {
                        val productCode = updatableDatabase.getProductCode()
                        //Ensure this isn't an item that has already shown a dialog
                        if (!isExpirationAlreadyShown(productCode) && !myExpiredMap.containsKey(s)) {
                            myExpiredMap[s] = ArrayList<UpdatableDatabase>()
                            myExpiredMap[s]?.add(updatableDatabase)
                        }
                    }
                }
            }
        }
        // Section order follows the order in which each section was first filled, because the map
        // is a LinkedHashMap.
        return updatableDatabaseList
    }

    /**
     * Prefers prodListJson, a JSON array of product JSON strings; only when it is null or empty
     * does it fall back to databaseMap. Any exception while reading either source, including a
     * null result from Gson hitting the !! assertion, leaves an empty set.
     */
    private fun getUpdatableDatabaseListFromPrefs(): MutableMap<String, MutableList<UpdatableDatabase>> {
        val updatableDatabaseList = LinkedHashMap<String, MutableList<UpdatableDatabase>>()
        var databases: Set<String>

        try {
            val prodListJson = sharedPrefs.prodListJson
            if (!prodListJson.isNullOrEmpty()) {
                databases = Gson().fromJson<LinkedHashSet<String>>(prodListJson, object : TypeToken<LinkedHashSet<String>>() {}.type)!!
            } else {
                databases = LinkedHashSet(sharedPrefs.databaseMap)
            }
        } catch (e: Exception) {
            databases = LinkedHashSet<String>()
        }

        // With nothing stored, an empty map is returned rather than null.
        if (databases.isEmpty()) {
            return updatableDatabaseList
        }

        // Entries are handled in stored order; for example [calc A, library B, calc C] gives
        // {calc: [A, C], library: [B]}, with calc first.
        for (json in databases) {
            try {
                val db = DatabaseJSONFactory.databaseForJSON(json, application, context)
                // Choose the section to display it in from the database type
                val prefsKey: String?
                if (db is CalcDatabase) {
                    prefsKey = context.getString(R.string.calc)
                } else if (db is LibraryDatabase) {
                    prefsKey = context.getString(R.string.library)
                } else if (db is DrugIdDatabase) {
                    prefsKey = context.getString(R.string.drugid)
                } else if (db is InteractDatabase) {
                    prefsKey = context.getString(R.string.interact)
                } else if (db is IVCDatabase) {
                    prefsKey = context.getString(R.string.ivcompat)
                } else {
                    prefsKey = null
                }

                // A database of any other type gets no section and is dropped from the result.
                if (prefsKey != null) {
                    var dbList: MutableList<UpdatableDatabase>? = updatableDatabaseList[prefsKey]
                    if (dbList == null) {
                        dbList = ArrayList<UpdatableDatabase>()
                        updatableDatabaseList[prefsKey] = dbList
                    }
                    dbList.add(db)
                }
            } catch (e: JSONException) {
                Log.e(this.javaClass.simpleName, "Could not parse JSON: " + json, e)
            }
        }
        return updatableDatabaseList
    }

    /**
     * Checks whether the product ID is among the IDs stored under databaseExpiration.
     */
    private fun isExpirationAlreadyShown(productId: String): Boolean {
        val shownDialogForProdutIds = sharedPrefs.databaseExpiration
        return shownDialogForProdutIds.contains(productId)
    }

}
