/*
 * Entry for one selectable analysis item, built on Item with a database handle, holding a row id,
 * name, generic id, optional brand id and selected and solution flags. getContainingPairs asks the
 * database, cast to AnalysisDatabase, for the pairs that involve this item. AnalysisSection uses
 * the generic and row ids to detect duplicates, and AnalysisPair orders pairs by these items'
 * names.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.dao.AnalysisDatabase;
import com.torretro.android.core.dao.Database;
import com.torretro.android.core.model.Item;

import java.util.List;

public class AnalysisItem extends Item implements Comparable<AnalysisItem> {
	private static final long serialVersionUID = 1L;

	int mRowId;
	int mGenericId;
	int mBrandId;
	protected String mName;
	private boolean mSelected;
	private boolean mIsSolution;

	public AnalysisItem(Database db, int rowId, String name, int genericId) {
		super(db);
		mRowId = rowId;
		mName = name;
		mGenericId = genericId;
		// New items start selected.
		mSelected = true;
	}

	public AnalysisItem(Database db, int rowId, String name, int genericId, int brandId) {
		super(db);
		mRowId = rowId;
		mName = name;
		mGenericId = genericId;
		mSelected = true;
		mBrandId = brandId;
	}
	
	public int getmBrandId() {
		return mBrandId;
	}

	public int getGenericId() {
		return mGenericId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Case-sensitive name order; a null name throws.
	 */
	public int compareTo(AnalysisItem arg) {
		return mName.compareTo(arg.getName());
	}

	public int getRowId() {
		return mRowId;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean isSelected) {
		mSelected = isSelected;
	}
	
	public List<AnalysisPair> getContainingPairs() {
		// mDb must be an AnalysisDatabase, or the cast throws ClassCastException.
		return ((AnalysisDatabase) mDb).getPairsForItem(this);
	}

	public boolean isSolution() {
		return mIsSolution;
	}

	public void setIsSolution(boolean isSolution) {
		mIsSolution = isSolution;
	}

	@Override
	public AnalysisItem clone() {
		AnalysisItem item = null;
		// A brand id of 0 is treated as no brand and uses the constructor that leaves mBrandId at
		// its default 0, so both paths give the copy the same brand id.
		if(mBrandId != 0)
			item = new AnalysisItem(mDb, mRowId, mName, mGenericId, mBrandId);
		else
			item = new AnalysisItem(mDb, mRowId, mName, mGenericId);
		
		// The flags are copied after construction because both constructors set mSelected to true
		// and leave mIsSolution false.
		item.setSelected(mSelected);
		item.setIsSolution(mIsSolution);

		return item;
	}
}
