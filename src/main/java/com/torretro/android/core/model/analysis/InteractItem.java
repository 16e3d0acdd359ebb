/*
 * Drug item for interaction analysis that adds a brand id and a global id to the base analysis
 * item; two items are equal only when brand, generic, row and global ids and names all match.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.dao.Database;

import java.io.Serializable;

public class InteractItem extends AnalysisItem implements Serializable {

	private static final long serialVersionUID = -415595194564590399L;
	private int mGlobalId;
	
	public InteractItem(Database dao, int rowId, int genericId, int brandId, String name, int globalId){
		super(dao, rowId, name, genericId);
		mGlobalId = globalId;
		// mBrandId is inherited from AnalysisItem and is set here, not by the superclass
		// constructor.
		mBrandId = brandId;
	}
	
	/**
	 * Row id defaults to 0, so an item made here equals one from the full constructor only if that
	 * one also has row id 0.
	 */
	public InteractItem(Database dao, int genericId, int brandId, String name, int globalId){
		this(dao, 0, genericId, brandId, name, globalId);
	}
	
	public int getBrandId(){
		return mBrandId;
	}
	
	public void setBrandId(int brandId){
		mBrandId = brandId;
	}
	
	public int getGlobalId(){
		return mGlobalId;
	}

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        boolean ret;
        if (other instanceof InteractItem)
        {
            InteractItem item = (InteractItem)other;
            // mName must be non-null here, or equals throws NullPointerException.
            ret = mBrandId == item.getBrandId()
                    && mGenericId == item.getGenericId()
                    && mRowId == item.getRowId()
                    && mGlobalId == item.getGlobalId()
                    && mName.equals(item.getName());
        }
        else
        {
            ret = false;
        }
        return ret;
    }
	
}
