/*
 * Contract for a named source of index rows read through a Cursor, filtered by a string, exposing
 * id, name and section column positions.
 */
package com.torretro.android.core;

import android.database.Cursor;

import com.torretro.android.core.dao.LibraryDatabase;

public interface FilteredTableDataSource {
    String getName();
    int getIdColumnIndex();
    int getNameColumnIndex();
    int getSectionColumnIndex();
    Cursor getIndexItemsCursor(String filter) throws SearchResultsToBigException;
    Cursor getIndexItemsCursor(String filter, int musicId, int boolclassid);
    int getItemId();
    LibraryDatabase getDAO();
}
