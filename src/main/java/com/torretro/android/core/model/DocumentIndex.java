package com.torretro.android.core.model;

import android.database.Cursor;

import com.torretro.android.core.FilteredTableDataSource;
import com.torretro.android.core.dao.LibraryDatabase;

/**
 * Column positions 0, 1 and 2 must match the column order of the cursor that
 * LibraryDatabase.getIndexItemsCursor returns.
 */
public class DocumentIndex extends Index implements FilteredTableDataSource {

	/**
	 * ID column position in the cursor
	 */
	private static final int ID_COLUMN = 0;
	/**
	 * Name column position in the cursor
	 */
	private static final int NAME_COLUMN = 1;
	/**
	 * Section column position in the cursor
	 */
	private static final int SECTION_COLUMN = 2;

	/**
	 * UID
	 */
	private static final long serialVersionUID = 7960717233820868704L;

	@Override
	public LibraryDatabase getDAO() {
		// Assumes mDb holds a LibraryDatabase; anything else throws ClassCastException.
		return (LibraryDatabase) mDb;
	}

	/**
	 * Constructor
	 */
	public DocumentIndex() {
	}

	/**
	 * Constructor that constructs a DocumentIndex by copying the fields from another Index
	 * 
	 * @param index
	 *            the index to copy
	 */
	public DocumentIndex(Index index) {
		super(index);
	}

	@Override
	public Cursor getIndexItemsCursor(String letter, int offset, int maxFetchCount) {
		return getDAO().getIndexItemsCursor(mIndexId, letter, offset, maxFetchCount);
	}

	@Override
	public Cursor getIndexItemsCursor(String letter) {
		// Passes -1 for both offset and fetch count, leaving their meaning to the DAO.
		return getIndexItemsCursor(letter, -1, -1);
	}

	@Override
	public int getIdColumnIndex() {
		return ID_COLUMN;
	}

	@Override
	public int getNameColumnIndex() {
		return NAME_COLUMN;
	}

	/**
	 * @see com.torretro.android.core.FilteredTableDataSource#getSectionColumnIndex()
	 */
	@Override
	public int getSectionColumnIndex() {
		return SECTION_COLUMN;
	}

}
