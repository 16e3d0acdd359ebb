package com.torretro.android.core

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.torretro.android.core.activity.v2.ManageNotesActivity
import com.torretro.android.core.fragment.NoteEditorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A note saved through the note editor, and the notes backup and restore through the update server. */
class NotesTest : LexiAppTest() {

    /** The note editor for document 7 (global id 1007) as a screen hosting it shows it: type, then Done. */
    private fun saveNote(text: String) {
        val host = launch(ManageNotesActivity::class.java)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NoteEditorFragment.newInstance(7, 1007)).commitNow()
        host.findViewById<EditText>(R.id.etNotes).setText(text)
        host.findViewById<Button>(R.id.btnNotesDone).performClick()
        assertTrue(host.isFinishing)
    }

    private fun note(): String? = app.accountManager.notesDb.getNote(7, 1007)?.content

    /** Types the password into the latest password dialog and presses its action (Upload, Download or Retry). */
    private fun answer(password: String): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // the password field the fragment gives the dialog (setView)
        (dialog.findViewById<ViewGroup>(android.R.id.custom)!!.getChildAt(0) as EditText).setText(password)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        return dialog
    }

    /** Waits for the dialog that follows the answered one, and checks that it says the given message. */
    private fun next(answered: AlertDialog, message: Int): AlertDialog {
        assertTrue("no dialog after the password", waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== answered })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        return dialog
    }

    @Test
    fun noteIsSavedThenBackedUpAndRestoredWithItsPassword() {
        signIn(this)
        saveNote("Check renal function")
        assertEquals("Check renal function", note())

        val screen = launch(ManageNotesActivity::class.java)
        val download = screen.findViewById<Button>(R.id.btnDownloadNotes)
        assertTrue(screen.findViewById<Button>(R.id.btnUploadNotes).isShown)
        assertFalse("nothing is backed up yet", waitUntil(2_000) { download.isEnabled })

        screen.findViewById<Button>(R.id.btnUploadNotes).performClick()
        next(answer("correct horse"), R.string.note_upload_complete_message)
        assertTrue("the server now holds notes", waitUntil { download.isEnabled })

        saveNote("Changed after the backup")
        download.performClick()
        val retry = next(answer("wrong password"), R.string.enter_a_password)
        assertEquals(app.getString(R.string.note_decrpyted_bad_password_message), shadowOf(retry).title.toString())
        assertEquals("Changed after the backup", note())

        next(answer("correct horse"), R.string.note_download_complete_message)
        assertEquals("Check renal function", note())
    }
}
