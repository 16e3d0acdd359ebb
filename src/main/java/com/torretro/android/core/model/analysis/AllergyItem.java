/*
 * Value object for one allergy entry, built on Item with a database handle, carrying a row id,
 * name, value, section and type. Items order by case-sensitive name, and clone builds a fresh item
 * that shares this one's database and strings.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.dao.Database;
import com.torretro.android.core.model.Item;

public class AllergyItem extends Item implements Comparable<AllergyItem> {
	private static final long serialVersionUID = 1L;

	int mRowId;
	protected String mName;
	String mValue;
	String mSection;
	String mType;

	public AllergyItem(Database db, int rowId, String name, String value, String section, String type) {
		super(db);
		mRowId = rowId;
		mName = name;
		mValue = value;
		mSection = section;
		mType = type;
	}

	public String getValue() {
		return mValue;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Case-sensitive, unlike the case-insensitive order AllergySection.addItem uses to place
	 * items, so the two orders can differ on mixed case; a null name throws.
	 */
	public int compareTo(AllergyItem arg) {
		return mName.compareTo(arg.getName());
	}

	public int getRowId() {
		return mRowId;
	}

	public String getSection() {
		return mSection;
	}
	
	public String getType() {
		return mType;
	}
	
	public boolean isAllergen() {
		// "M" == allergen
		return mType.equalsIgnoreCase("M");
	}

	/**
	 * Copies every field through the constructor, so the copy reports the same row id and is
	 * matched by AllergySection as the same item.
	 */
	@Override
	public AllergyItem clone() {
		return new AllergyItem(mDb, mRowId, mName, mValue, mSection, mType);
	}
}
