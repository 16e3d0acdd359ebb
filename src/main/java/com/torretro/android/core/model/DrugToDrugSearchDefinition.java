/*
 * A bean for a drug-to-drug search definition: a title, a search id, a database id and an optional
 * list of search fields. It can travel in a Parcel or through Java serialization. The Parcel form
 * writes the title, the search id, the database id and then the field list. readFromParcel reads
 * them back in that same order and uses the field class's CREATOR for the list.
 */
package com.torretro.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Simple bean to store a drug to drug search definition.
 * 
 */
public class DrugToDrugSearchDefinition implements Parcelable, Serializable {

	private String mTitle;
	private int mSearchId;
	private int mDatabaseId;
	private ArrayList<DrugToDrugSearchField> mFieldArray;

	/**
	 * Leaves mFieldArray null. The dtd_def_id argument is stored as mDatabaseId.
	 */
	public DrugToDrugSearchDefinition(String title, int search_id, int dtd_def_id) {
		mTitle = title;
		mSearchId = search_id;
		mDatabaseId = dtd_def_id;
		mFieldArray = null;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
	 */
	public DrugToDrugSearchDefinition(String title, int search_id, int dtd_def_id, ArrayList<DrugToDrugSearchField> fieldArray) {
		mTitle = title;
		mSearchId = search_id;
		mDatabaseId = dtd_def_id;
		mFieldArray = fieldArray;
	}

	public DrugToDrugSearchDefinition(Parcel in) {
		readFromParcel(in);
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public int getSearchId() {
		return mSearchId;
	}

	public void setSearchId(int search_id) {
		this.mSearchId = search_id;
	}

	public int getDatabaseId() {
		return mDatabaseId;
	}

	public void setDatabaseId(int mDtdDefId) {
		this.mDatabaseId = mDtdDefId;
	}

	/**
	 * Returns the stored list itself, which is null for definitions built without one.
	 */
	public ArrayList<DrugToDrugSearchField> getFieldArray() {
		return mFieldArray;
	}

	public void setFieldArray(ArrayList<DrugToDrugSearchField> fieldArray) {
		this.mFieldArray = fieldArray;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(mTitle);
		dest.writeInt(mSearchId);
		dest.writeInt(mDatabaseId);

		// Written last, after the three scalars, to match the read order in readFromParcel.
		dest.writeTypedList(mFieldArray);

	}

	public void readFromParcel(Parcel parcel) {
		mTitle = parcel.readString();
		mSearchId = parcel.readInt();
		mDatabaseId = parcel.readInt();

		// When called from the Parcel constructor the list is still null, so a new one is created.
		// A definition rebuilt from a Parcel therefore always has a non-null list. On an existing
		// object, readTypedList refills the current list instead.
		if (mFieldArray == null) {
			mFieldArray = new ArrayList<DrugToDrugSearchField>();
		}
		parcel.readTypedList(mFieldArray, DrugToDrugSearchField.CREATOR);
	}

	/**
	 * Required by Parcelable. createFromParcel delegates to the Parcel constructor, and newArray
	 * only allocates.
	 */
	public static final Parcelable.Creator<DrugToDrugSearchDefinition> CREATOR = new Parcelable.Creator<DrugToDrugSearchDefinition>() {
		@Override
		public DrugToDrugSearchDefinition createFromParcel(Parcel source) {
			return new DrugToDrugSearchDefinition(source);
		}

		@Override
		public DrugToDrugSearchDefinition[] newArray(int size) {
			return new DrugToDrugSearchDefinition[size];
		}
	};

}
