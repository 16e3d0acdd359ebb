/*
 * Abstract base for index data sources that holds a display name, an id and a database handle for
 * subclasses to query. The handle is transient, so a deserialized instance has none until setDb is
 * called.
 */
package com.torretro.android.core.model;

import com.torretro.android.core.FilteredTableDataSource;
import com.torretro.android.core.dao.UpdatableDatabase;

import java.io.Serializable;

public abstract class Index implements Serializable, FilteredTableDataSource
{
	private static final long serialVersionUID = 9217954658983717615L;
	transient protected UpdatableDatabase mDb;
	protected String mName;
	int mIndexId;

	public Index()
	{

	}

	public Index(UpdatableDatabase dao)
	{
		mDb = dao;
	}

	/**
	 * Copies only the database handle; the name and id of the given index are not carried over.
	 */
	public Index(Index idx)
	{
       mDb = idx.getDb();
	}

	public UpdatableDatabase getDb()
	{
		return mDb;
	}

	public void setDb(UpdatableDatabase dao)
	{
		mDb = dao;
	}
	@Override
	public String getName()
	{
		return mName;
	}

	public void setName(String mName)
	{
		this.mName = mName;
	}
	
	@Override
	public int getItemId()
	{
		return mIndexId;
	}
	
	public void setIndexId(int id)
	{
		mIndexId = id;
	}
}
