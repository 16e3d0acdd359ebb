/*
 * Pair of analysis items checked for interaction, carrying a filter code and a title taken from a
 * string resource.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.UpdatableDatabase;

public class InteractPair extends AnalysisPair {

	private static final long serialVersionUID = 6470926685487265588L;
	private int filter;
	
	public InteractPair(UpdatableDatabase dao, AnalysisItem i1, AnalysisItem i2, int status, int id, int filter) {
		super(id, dao, i1, i2, status);
		this.filter = filter;
		// Assigned after super so this value wins over any the base constructor sets; -100 marks a
		// pair with no view id.
		this.mViewId = -100; // interact pair does not have a view id
	}
	
	public int getFilter(){
		return filter;
	}

	@Override
	public String getName() {
		return mDAO.getContext().getString(R.string.interaction_monograph_title);
	}

}
