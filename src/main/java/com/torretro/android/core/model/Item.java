/*
 * Base for model objects that need a database handle; the handle is transient, so after
 * deserialization it stays null until setDb is called.
 */
package com.torretro.android.core.model;

import com.torretro.android.core.dao.Database;

import java.io.Serializable;

public class Item implements Serializable
{
	private static final long serialVersionUID = -3060527738923727748L;
	transient protected Database mDb;
	
	public Item(Database db)
	{
		mDb = db;
	}

	public void setDb(Database db)
	{
		mDb = db;
	}
	
	public Database getDAO()
	{
		return mDb;
	}

}
