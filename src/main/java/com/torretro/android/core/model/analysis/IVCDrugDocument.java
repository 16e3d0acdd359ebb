/*
 * Document for one IV compatibility drug, identified by its item's row id and read through that
 * item's database. contentCode picks which IVCDatabase query getContent runs. The document also
 * carries site and solution item lists, either passed in or started empty.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.dao.IVCDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IVCDrugDocument extends Document implements Serializable {


	private static final long serialVersionUID = 1L;

	private AnalysisItem myItem;
	public static final int IVC_TRISSELS_PROP_DOCUMENT_KEY = 1;
	public static final int IVC_KING_DOCUMENT_KEY = 2;
	private List<AnalysisItem> siteList;
	private List<AnalysisItem> solutionList;
	private int contentCode;
	
	/**
	 * The item's DAO must be an UpdatableDatabase, and an IVCDatabase for getContent to work; both
	 * lists start empty.
	 */
	public IVCDrugDocument(AnalysisItem inItem, int ccode){
		super(inItem.mRowId, (UpdatableDatabase) inItem.getDAO());
		contentCode = ccode;
		myItem = inItem;
		solutionList = new ArrayList<AnalysisItem>();
		siteList = new ArrayList<AnalysisItem>();
	}
	
	/**
	 * Stores the caller's lists as given, without copying, so the caller's later changes show here
	 * and null lists stay null.
	 */
	public IVCDrugDocument(AnalysisItem inItem, int ccode, List<AnalysisItem> sitelist, List<AnalysisItem> solutionList){
		super(inItem.mRowId, (UpdatableDatabase) inItem.getDAO());
		contentCode = ccode;
		myItem = inItem;
		this.solutionList=solutionList;
		this.siteList=sitelist;
	}
	

	
	public String getName() {
		return myItem.mName;
	}
	
	public String getContent() 
	{
		// Key 1 reads the Trissels properties document and key 2 the King document; any other code
		// returns null.
		if(contentCode == IVC_TRISSELS_PROP_DOCUMENT_KEY){
			return ((IVCDatabase)getDAO()).getContentForTrisselsPropertiesDocument(this);
		} else if (contentCode == IVC_KING_DOCUMENT_KEY){
			return ((IVCDatabase)getDAO()).getContentForKingDocument(this);
		}
		
		return null;
	}
	
	public AnalysisItem getItem() {
		return myItem;
	}
	
	public List<AnalysisItem> getSiteList() {
		return siteList;
	}
	
	public List<AnalysisItem> getSolutionList() {
		return solutionList;
	}
	
	public int getGenericId() {
		return myItem.mGenericId;
	}
	

}
