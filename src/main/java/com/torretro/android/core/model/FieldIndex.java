package com.torretro.android.core.model;

import android.database.Cursor;

import com.torretro.android.core.dao.LibraryDatabase;

/**
 * Column 1 holds the id and column 0 the label; the label also serves as the section column.
 */
public class FieldIndex extends Index {

	/**
	 * ID column position in the cursor
	 */
	private static final int ID_COLUMN = 1;
	/**
	 * Name column position in the cursor
	 */
	private static final int LABEL_COLUMN = 0;

	/**
	 * UID
	 */
	private static final long serialVersionUID = 5944328364210519106L;

	private String idWhere;

	@Override
	public LibraryDatabase getDAO() {
		return (LibraryDatabase) mDb;
	}

	/**
	 * Constructor
	 */
	public FieldIndex() {
	}

	/**
	 * Constructor that constructs a FieldIndex by copying the fields from another Index
	 * 
	 * @param index
	 *            the index to copy
	 */
	public FieldIndex(Index index) {
		// idWhere is not copied and stays null with this and the no-argument constructor.
		super(index);

	}

	/**
	 * Constructor
	 * 
	 * @param db
	 *            the library database
	 * @param fieldsToExclude
	 *            field type ids left out of the where clause
	 */
	public FieldIndex(LibraryDatabase db, int[] fieldsToExclude) {
		// fieldsToExclude must be non-null; its ids are written into the SQL text as numbers.
		super(db);
		StringBuilder whereBuilder = new StringBuilder();
		// For {3, 7} the clause is " where fieldtype_id != 3 and fieldtype_id != 7 and
		// fieldtype_id != 14 ".
		if (fieldsToExclude.length != 0) {
			whereBuilder.append(" where ");
			for (int i = 0; i < fieldsToExclude.length; i++) {
				whereBuilder.append("fieldtype_id != " + fieldsToExclude[i] + " and ");

			}
			// Ends the trailing "and"; type 14 is left out in both branches.
			whereBuilder.append(" fieldtype_id != 14 ");
			idWhere = whereBuilder.toString();
		}
		else {

			idWhere = " where fieldtype_id != 14 ";

		}

	}

	@Override
	public Cursor getIndexItemsCursor(String letter, int offset, int maxFetchCount) {
		// offset and maxFetchCount are not used; the full filtered result is returned.
		return getDAO().getDrugToDrugComparisonFields(letter, idWhere);
	}

	@Override
	public Cursor getIndexItemsCursor(String letter) {

		return getDAO().getDrugToDrugComparisonFields(letter, idWhere);

	}

	@Override
	public int getIdColumnIndex() {
		return ID_COLUMN;
	}

	@Override
	public int getNameColumnIndex() {
		return LABEL_COLUMN;
	}

	@Override
	public int getSectionColumnIndex() {
		return LABEL_COLUMN;
	}

}
