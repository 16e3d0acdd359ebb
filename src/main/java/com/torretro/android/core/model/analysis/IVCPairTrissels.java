/*
 * AnalysisPair for a compatibility result at one site, carrying a site name and a count that
 * setCount can change after creation; its name is the compatibility_title resource.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.UpdatableDatabase;

public class IVCPairTrissels  extends AnalysisPair {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Same level values as IVCPair but without a no-info level; lower levels sort first under
	 * AnalysisPair.compareTo.
	 */
	public static final int IVC_LEVEL_CONFLICTING_REPORTS = 3;
	public static final int IVC_LEVEL_INCOMPATIBLE = 1;
	public static final int IVC_LEVEL_COMPATIBLE = 5;
	private String site;
	private int count;
	
	public IVCPairTrissels(int id, UpdatableDatabase dao, AnalysisItem baseItem, AnalysisItem interactingItem, int level,
			String site, int count) {
		super(id, dao, baseItem, interactingItem, level);
		this.site = site;
		this.count = count;
	}
	@Override
	public String getName() {
		return mDAO.getContext().getString(R.string.compatibility_title);
	}
	
	public String getSite() {
		return site;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

}
