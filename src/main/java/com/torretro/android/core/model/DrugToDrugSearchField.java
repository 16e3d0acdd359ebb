/*
 * One field entry of a drug-to-drug search: a search id, a field type id and a sequence. Fields
 * sort by sequence alone. The Parcel form writes the field type, sequence and search id, in that
 * order, which readFromParcel and the CREATOR used by DrugToDrugSearchDefinition read back.
 */
package com.torretro.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DrugToDrugSearchField implements Comparable<DrugToDrugSearchField>, Parcelable, Serializable {

	private int mSearchId;
	private int mSequence;
	private int mFieldTypeId;

	/**
	 * Constructor
	 */
	public DrugToDrugSearchField(int search_id, int fieldtype_id, int seq) {

		// Argument order is (search_id, fieldtype_id, seq), but it is stored as type, sequence and
		// search id.
		this.mFieldTypeId = fieldtype_id;
		this.mSequence = seq;
		this.mSearchId = search_id;

	}

	/**
	 * Constructor
	 */
	public DrugToDrugSearchField(int search_id) {

		// The field type defaults to 14 and the sequence stays 0, so this field sorts before any
		// field with a positive sequence.
		this.mFieldTypeId = 14;
		this.mSearchId = search_id;

	}

	/**
	 * Constructor
	 */
	public DrugToDrugSearchField(Parcel in) {
		readFromParcel(in);
	}

	public int getFieldTypeId() {
		return mFieldTypeId;
	}

	public void setFieldTypeId(int mFieldTypeId) {
		this.mFieldTypeId = mFieldTypeId;
	}

	public int getSequence() {
		return mSequence;
	}

	public void setSequence(int mSequence) {
		this.mSequence = mSequence;
	}

	public int getSearchId() {
		return mSearchId;
	}

	public void setSearchId(int mSearchId) {
		this.mSearchId = mSearchId;
	}

	/**
	 * Orders fields by sequence
	 */
	@Override
	public int compareTo(DrugToDrugSearchField another) {

		// Compares sequences numerically: 2 against 5 gives -1, 5 against 2 gives 1, and equal
		// sequences give 0 whatever the type or search id.
		if (mSequence < another.getSequence()) {
			return -1;
		}
		else if (mSequence > another.getSequence()) {
			return 1;
		}
		else if (mSequence == another.getSequence()) {
			return 0;

		}

		return 1;
	}

	public void readFromParcel(Parcel parcel) {
		// Must read in the order writeToParcel writes: type, sequence, search id. Changing one
		// order without the other swaps the values.
		mFieldTypeId = parcel.readInt();
		mSequence = parcel.readInt();
		mSearchId = parcel.readInt();
	}

	public static final Parcelable.Creator<DrugToDrugSearchField> CREATOR = new Parcelable.Creator<DrugToDrugSearchField>() {
		@Override
		public DrugToDrugSearchField createFromParcel(Parcel source) {
			return new DrugToDrugSearchField(source);
		}

		@Override
		public DrugToDrugSearchField[] newArray(int size) {
			return new DrugToDrugSearchField[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(mFieldTypeId);
		dest.writeInt(mSequence);
		dest.writeInt(mSearchId);

	}

	@Override
	public int describeContents() {
		return 0;
	}

}
