package com.torretro.android.core

import android.database.Cursor
import android.net.Uri
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torretro.android.core.dao.InteractDatabase
import com.torretro.android.core.dao.LibraryDatabase
import com.torretro.android.core.service.ModuleDownloadWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** LexiProvider answers other apps from the module databases the app downloaded. */
class LexiProviderTest : PlatformTestBase() {
    private val base = "content://com.torretro.android.lexicomp.lexiprovider"

    private fun rows(path: String, selection: String? = null, args: Array<String>? = null, column: String): List<String> {
        val cursor: Cursor = app.contentResolver.query(Uri.parse("$base/$path"), null, selection, args, null)!!
        return cursor.use { c -> List(c.count) { c.moveToPosition(it); c.getString(c.getColumnIndexOrThrow(column)) } }
    }

    /** Downloads a module the way the app does (by product name) and waits for its file. */
    private fun download(name: String) {
        // One process per app start on a device: database objects an earlier test's app kept (with its files) go.
        for (type in listOf(InteractDatabase::class.java, LibraryDatabase::class.java)) {
            (type.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
        signIn()
        ModuleDownloadWorker().startDownloadWorker(listOf(name), app)
        waitUntil("the $name module downloaded", 40) {
            WorkManager.getInstance(app).getWorkInfosByTag(ModuleDownloadWorker.DOWNLOAD_TAG).get()
                .any { it.state == WorkInfo.State.SUCCEEDED } && File(app.filesDir, "$name/$name.db").exists()
        }
    }

    @Test
    fun interactionQueriesAnswerFromTheDownloadedModule() {
        download("interact")

        assertEquals(listOf("Warfarin"), rows("interact_drugs", "name like ?", arrayOf("Warf%"), "name"))
        assertEquals(emptyList<String>(), rows("interact_drugs", "name like ?", arrayOf("Zz%"), "name"))
        // Drugs are passed by the _id the drug list gives: warfarin with ibuprofen is the NSAID / vitamin K
        // antagonist monograph 201; acetaminophen with amoxicillin has none.
        fun id(name: String) = rows("interact_drugs", "name = ? and brand_id = 0", arrayOf(name), "_id").single()
        assertEquals(listOf("201"), rows("interactions", null, arrayOf(id("Warfarin"), id("Ibuprofen")), "_id"))
        assertEquals(emptyList<String>(), rows("interactions", null, arrayOf(id("Acetaminophen"), id("Amoxicillin")), "_id"))
        assertTrue(rows("interactions/201", column = "summary").single().contains("anticoagulant"))
        assertEquals(emptyList<String>(), rows("interactions/999", column = "summary"))
        assertTrue(rows("interacting_members/201", column = "generic_name").contains("Warfarin"))
    }

    @Test
    fun libraryQueriesAnswerFromTheDownloadedBook() {
        // The account's product list names the book (module "library", product 310); it downloads like a module.
        download("handbook")
        assertEquals(listOf("Generic Names", "Pharmacologic Category"), rows("indexes/310", column = "name"))
        assertEquals(listOf("Ibuprofen", "Warfarin"),
            rows("indexitems/310/1", "indextype_id = ? and name like ?", arrayOf("1", "%r%"), "name"))
        assertEquals(emptyList<String>(), rows("indexitems/310/1", "indextype_id = ? and name like ?", arrayOf("1", "Zz%"), "name"))
        assertEquals(listOf("Acetaminophen", "Ibuprofen"), rows("documents/310/11", column = "title")) // Analgesic, Nonopioid
        assertTrue(rows("document/310/3", column = "content").any { it.contains("INR") })
    }
}
