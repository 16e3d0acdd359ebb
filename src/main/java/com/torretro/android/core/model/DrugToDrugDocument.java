package com.torretro.android.core.model;

import com.torretro.android.core.dao.LibraryDatabase;

import java.util.Hashtable;

public class DrugToDrugDocument extends Document {

	/**
	 * UID
	 */
	private static final long serialVersionUID = -3218372679756993878L;

	protected Hashtable<Integer, DocumentField> mFieldToContentMap;

	private int mGlobalId;
	private String mName;

	protected String mContent;

	/**
	 * contentMap must be non-null before getContent or getFieldContent is called.
	 */
	public DrugToDrugDocument(LibraryDatabase db, int docID, int global_ID, String name, Hashtable<Integer, DocumentField> contentMap) {
		super(docID, db);
		mGlobalId = global_ID;
		mName = name;
		mContent = "";
		mFieldToContentMap = contentMap;

	}

	public void setContentMap(Hashtable<Integer, DocumentField> map) {
		mFieldToContentMap = map;
	}

	@Override
	public String getName() {
		return mName;
	}

	/**
	 * Sets the drug name.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * Retrieve the field object holding the html content string based on the passed in id.
	 * 
	 * @param field
	 *            the field to retrieve
	 * @return the field object associated with that id
	 */
	public DocumentField getFieldContent(int field) {
		// Returns null for an id that is not in the map.
		return mFieldToContentMap.get(field);
	}

	@Override
	public String getContent() {
		StringBuilder sb = new StringBuilder();

		// Hashtable key order is unspecified, so the field order here can vary. Each field adds
		// its toString(), which is its title, or "null" when the title is missing.
		for (Integer key : mFieldToContentMap.keySet()) {
			DocumentField field = mFieldToContentMap.get(key);
			sb.append(field);
		}

		return sb.toString();

	}

	public int getGlobalId() {
		return mGlobalId;
	}

	public void setGlobalId(int mGlobalId) {
		this.mGlobalId = mGlobalId;
	}

}
