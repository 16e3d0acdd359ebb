/*
 * AnalysisPair for an IV compatibility result that also carries site and solution item lists and a
 * nested map from string keys to string-keyed integers. Its name is the compatibility_title string
 * resource, read through the database's context.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.UpdatableDatabase;

import java.util.HashMap;
import java.util.List;

public class IVCPair extends AnalysisPair {

	private static final long serialVersionUID = 1L;
	/**
	 * Because AnalysisPair sorts by ascending level, incompatible pairs (1) come before
	 * conflicting reports (3), compatible (5) and no info (6).
	 */
	public static final int IVC_LEVEL_CONFLICTING_REPORTS = 3;
	public static final int IVC_LEVEL_INCOMPATIBLE = 1;
	public static final int IVC_LEVEL_COMPATIBLE = 5;
	public static final int IVC_LEVEL_NO_INFO = 6;
	
	private List<AnalysisItem> siteList;
	private List<AnalysisItem> solutionList;
	private HashMap<String, HashMap<String,Integer>> solutionDict;
	
	public IVCPair(int id, UpdatableDatabase dao, AnalysisItem baseItem,
			AnalysisItem interactingItem, int level, List<AnalysisItem> siteList,
			List<AnalysisItem> solutionList, HashMap<String, HashMap<String,Integer>> solutionDict) {
		super(id, dao, baseItem, interactingItem, level);
		// The lists and map are stored as given, not copied.
		this.siteList = siteList;
		this.solutionList = solutionList;
		this.solutionDict = solutionDict;
	}
	
	@Override
	public String getName() {
		// mDAO must be non-null, with a context that can resolve the string resource.
		return mDAO.getContext().getString(R.string.compatibility_title);
	}
	
	public List<AnalysisItem> getSiteList() {
		return siteList;
	}
	
	public List<AnalysisItem> getSolutionList() {
		return solutionList;
	}
	
	public HashMap<String, HashMap<String,Integer>> getSolutionDict() {
		return solutionDict;
	}

}
