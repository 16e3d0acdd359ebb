/*
 * Document pairing one drug, an AnalysisItem, with one allergy, an AllergyItem, plus two reaction
 * ids; its text comes from the AnalysisDatabase through getAllergyContentPair. The level is not
 * set by the constructor, so it stays 0 until setLevel is called.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.dao.AnalysisDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.Document;

public class DrugAllergyPair extends Document implements Comparable<DrugAllergyPair> 
{
	private static final long serialVersionUID = 1L;

	private AnalysisItem mDrug;
	private AllergyItem mAllergy;
	private int mLevel;
	protected String mContent;
	private int mReactionId1; // 1st reaction for current drug allergy pair
	private int mReactionId2; // 2nd reaction for current drug allergy pair

	public DrugAllergyPair(int id, UpdatableDatabase dao, AnalysisItem 
	baseItem, AllergyItem interactingItem, int reaction1, int reaction2) 
	{
		super(id, dao);
		mDrug = baseItem;
		mAllergy = interactingItem;
		mContent = null;
		mReactionId1 = reaction1;
		mReactionId2 = reaction2;
	}
	@Override
	public String getName() {
		// Every pair reports the same fixed name.
		return "Interaction";
	}

	@Override
	public String getContent() 
	{
		// Reloaded from the database on each call and cached in mContent; mDAO must be an
		// AnalysisDatabase.
		mContent = ((AnalysisDatabase) mDAO).getAllergyContentPair(this);
		return mContent;
	}

	public AnalysisItem getAnanlysisDrug() 
	{
		return mDrug;
	}

	public AllergyItem getAllergy() 
	{
		return mAllergy;
	}

	public int getLevel() 
	{
		return mLevel;
	}

	public void setLevel(int level) 
	{
		mLevel = level;
	}
	
	public int getReactionId1() {
		return mReactionId1;
	}
	
	public int getReactionId2() {
		return mReactionId2;
	}

	/**
	 * Every pair compares equal, so a stable sort such as Collections.sort leaves the list order
	 * unchanged.
	 */
	public int compareTo(DrugAllergyPair arg) 
	{
		return 0;
	}
}
