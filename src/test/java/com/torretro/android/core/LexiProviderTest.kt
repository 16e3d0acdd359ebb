package com.torretro.android.core

import android.database.Cursor
import android.net.Uri
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torretro.android.core.service.ModuleDownloadWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 63: LexiProvider answers other apps from the module databases the app downloaded. */
class LexiProviderTest : PlatformTestBase() {
    private val base = "content://com.torretro.android.lexicomp.lexiprovider"

    private fun rows(path: String, selection: String? = null, args: Array<String>? = null, column: String): List<String> {
        val cursor: Cursor = app.contentResolver.query(Uri.parse("$base/$path"), null, selection, args, null)!!
        return cursor.use { c -> List(c.count) { c.moveToPosition(it); c.getString(c.getColumnIndexOrThrow(column)) } }
    }

    @Test
    fun interactionQueriesAnswerFromTheDownloadedModule() {
        signIn()
        ModuleDownloadWorker().startDownloadWorker(listOf("interact"), app)
        waitUntil("the interact module downloaded", 40) {
            WorkManager.getInstance(app).getWorkInfosByTag(ModuleDownloadWorker.DOWNLOAD_TAG).get()
                .any { it.state == WorkInfo.State.SUCCEEDED }
        }

        assertEquals(listOf("Warfarin"), rows("interact_drugs", "name like ?", arrayOf("Warf%"), "name"))
        assertEquals(emptyList<String>(), rows("interact_drugs", "name like ?", arrayOf("Zz%"), "name"))
        // Warfarin (11) with ibuprofen (12): the NSAID / vitamin K antagonist monograph.
        assertEquals(listOf("201"), rows("interactions", null, arrayOf("11", "12"), "_id"))
        assertEquals(emptyList<String>(), rows("interactions", null, arrayOf("13", "14"), "_id"))
        assertTrue(rows("interactions/201", column = "summary").single().contains("anticoagulant"))
        assertEquals(emptyList<String>(), rows("interactions/999", column = "summary"))
        assertTrue(rows("interacting_members/201", column = "generic_name").contains("Warfarin"))
    }
}
