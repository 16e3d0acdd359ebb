/*
 * Abstract Document for a pair of analysis items, a base item and an interacting item, with a
 * numeric level; IVCPair and IVCPairTrissels extend it. The text is loaded from the
 * AnalysisDatabase each time it is asked for, and pairs sort by level and then by item names.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.dao.AnalysisDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.Document;

public abstract class AnalysisPair extends Document implements Comparable<AnalysisPair> {
	private static final long serialVersionUID = 1L;

	private AnalysisItem mBaseItem;
	private AnalysisItem mInteractingItem;
	private int mLevel;
	protected String mContent;

	public AnalysisPair() {

	}

	public AnalysisPair(int id, UpdatableDatabase dao, AnalysisItem baseItem, AnalysisItem interactingItem, int level) {
		super(id, dao);
		mBaseItem = baseItem;
		mInteractingItem = interactingItem;
		mLevel = level;
		mContent = null;
	}
	
	@Override
	public String getContent() {
		// Queries the database on every call and caches the result in mContent; mDAO must be an
		// AnalysisDatabase.
		mContent = ((AnalysisDatabase) mDAO).getContentForPair(this);
		return mContent;
	}

	public AnalysisItem getBaseItem() {
		return mBaseItem;
	}

	public AnalysisItem getInteractingItem() {
		return mInteractingItem;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		mLevel = level;
	}

	/**
	 * Orders by ascending level, then by base item, then by interacting item, using the
	 * case-sensitive name order, and compares items only when equals reports them different.
	 * Example: levels 1 and 5 put the level 1 pair first whatever its items. Null items throw.
	 */
	public int compareTo(AnalysisPair arg) {
		if(this.getLevel() != arg.getLevel()) {
			return Integer.valueOf(this.getLevel()).compareTo(arg.getLevel());
		} else {
			if(!this.getBaseItem().equals(arg.getBaseItem())) {
				return this.getBaseItem().compareTo(arg.getBaseItem());
			} else {
				if(!this.getInteractingItem().equals(arg.getInteractingItem())) {
					return this.getInteractingItem().compareTo(arg.getInteractingItem());
				} else {
					return 0;
				}
			}
		}
	}
}
