package com.torretro.android.core.utils

import com.torretro.android.core.model.DocumentField
import com.torretro.android.core.model.LexiApplication

/**
 * DocumentUtil is a utility class designed for managing and storing ordered lists of DocumentField objects
 * for user view in the Android application. It accesses the NotesDb to save user view details.
 */
class DocumentUtil
{
    companion object
    {
        // Saves the given field list under viewId in the notes database of the application's
        // current account manager.
        fun storeUserFieldOrder(mUserViewFieldOrder: List<DocumentField>, viewId: Int)
        {
            LexiApplication.getApplication().getAccountManager().getNotesDb().saveUserView(mUserViewFieldOrder, viewId);
        }
    }
}
