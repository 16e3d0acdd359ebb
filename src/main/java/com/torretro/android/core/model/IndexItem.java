/*
 * Holds one index entry backed by a library database. Its text and its document list are each
 * fetched from the database on the first call to their getter and then cached, unless a setter
 * filled them first. Cursor queries for the table view go to the database with this item as the
 * parent, and the column constants tell the view which cursor columns hold the id, name, section
 * and global id.
 */
package com.torretro.android.core.model;

import android.database.Cursor;

import com.torretro.android.core.dao.LibraryDatabase;

import java.util.ArrayList;

public class IndexItem extends Index implements Comparable<IndexItem>
{
	private static final long serialVersionUID = -1305050253585720520L;
	private static final int ID_COLUMN = 0;
	private static final int GLOBAL_ID_COLUMN = 1;
	private static final int NAME_COLUMN = 2;
	private static final int SECTION_COLUMN = 3;
	private ArrayList<LibraryDocument> mDocuments;
	private String mItemText;
	/**
	 * Separate from the inherited index id: getItemId returns this field, so setIndexId does not
	 * change what callers of getItemId see.
	 */
	private int mItemId;

	public IndexItem(LibraryDatabase dao, int indexItemId)
	{
		super(dao);
		mItemId=indexItemId;			
	}

	public IndexItem(LibraryDatabase dao, int indexItemId, String itemText)
	{
		this(dao,indexItemId);
		mItemText = itemText;
	}

	@Override
	public LibraryDatabase getDAO()
	{
		// The cast relies on the handle having been set from a LibraryDatabase, as both
		// constructors and setDAO do.
		return (LibraryDatabase)super.getDb();
	}
	
	public void setDAO(LibraryDatabase dao)
	{
		mDb = dao;
	}
	
	@Override
	public int getItemId()
	{
		return mItemId;
	}
	
	public void setItemId(int id)
	{
		mItemId = id;
	}

	public String getItemText()
	{
		//Did not prefetch mItemText, look up on demand individually
		if(mItemText == null)
		{
			mItemText = getDAO().getText(mItemId);
		}
		return mItemText;
	}

	public void setItemText(String mItemText)
	{
		this.mItemText = mItemText;
	}

	@Override
	public String getName()
	{
		return getItemText();
	}

	public ArrayList<LibraryDocument> getDocuments()
	{
		// Null means not yet loaded, so if the database returns null the next call queries again.
		if (mDocuments == null)
		{
			mDocuments = getDAO().getDocumentsForIndexItem(this);
		}
		
		return mDocuments;
	}

	public void setDocuments(ArrayList<LibraryDocument> mDocuments)
	{
		this.mDocuments = mDocuments;
	}

	@Override
	public Cursor getIndexItemsCursor(String toSearch, int limit, int offset) {
		return getDAO().getIndexItemsCursor(this, toSearch, limit, offset);
	}

	@Override
	public Cursor getIndexItemsCursor(String toSearch) {
		return getDAO().getIndexItemsCursor(this, toSearch);
	}

	@Override
	public int getIdColumnIndex() {
		return ID_COLUMN;
	}

	@Override
	public int getNameColumnIndex() {
		return NAME_COLUMN;
	}

	@Override
	public int getSectionColumnIndex()
	{
		return SECTION_COLUMN;
	}

	/**
	 * Both sides go through getName, which loads on demand.
	 */
	@Override
	public int compareTo(IndexItem another) 
	{
		String anotherIndexItemName = another.getName();
		return this.getName().compareTo(anotherIndexItemName);
	}

	public int getGlobalColumnIndex() 
	{
		return GLOBAL_ID_COLUMN;
	}


}
