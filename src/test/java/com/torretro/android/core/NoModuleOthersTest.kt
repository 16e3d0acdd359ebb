/*
 * Checks, for Interact, IV compatibility and Drug ID, that a module screen without its data shows
 * a prompt naming the module, that Download starts the same screen again, and that the new screen
 * shows module content. One loop runs all three cases from a table of rows; ModuleScreenTest's
 * helpers do the sign-in, opening, clicking and text reading.
 */
package com.torretro.android.core

import com.torretro.android.core.activity.DrugIDActivity
import com.torretro.android.core.activity.IVCompatActivity
import com.torretro.android.core.activity.InteractActivity
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Interact, IV compatibility and Drug ID: each without its database offers the download, then opens. */
class NoModuleOthersTest : ModuleScreenTest() {

    @Test
    fun modulesWithoutDatabaseOfferDownloadThenOpen() {
        val main = signInWithModules()
        // Each row is a plain List, so destructuring yields Any values; the casts in the open call
        // restore the Module and Class types.
        for ((module, type, title, shown) in listOf(
            listOf(Module.Interact, InteractActivity::class.java, "Interactions", "Tap Add to choose the drugs to check for interactions."),
            listOf(Module.IVCompat, IVCompatActivity::class.java, "Trissel's IV Compatibility", "Analyze"),
            listOf(Module.DrugId, DrugIDActivity::class.java, "Lexi-Drug ID", "Imprint side 1"))) {
            val screen = open(main, module as Module, type as Class<out android.app.Activity>)
            assertTrue(texts(screen).toString(), texts(screen).contains("$title needs its data to be downloaded."))
            click(screen, "Download")
            var started: android.content.Intent? = null
            waitFor(30, screen) { started = nextStarted(screen); started != null }
            assertEquals(type.name, started!!.component?.className)
            val opened = launch(type, started!!).also { idle(300) }
            assertTrue(texts(opened).toString(), texts(opened).contains(shown))
        }
    }
}
