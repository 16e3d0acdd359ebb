/*
 * A single titled field of a document, with content and an expanded flag. Equality and hashing use
 * only mFieldId, while the natural order uses only the title. It can travel in a Parcel (id,
 * content and title) or through Java serialization.
 */
package com.torretro.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DocumentField implements Comparable<DocumentField>, Parcelable, Serializable {

	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;

	private int mFieldId;
	private String mFieldTitle;
	private String mFieldContent;
	private boolean mExpanded;

	/**
	 * Constructor
	 */
	public DocumentField(int fieldId, String fieldTitle, String fieldContent) {
		// This constructor leaves mExpanded false, unlike the title-only constructors, which pass
		// true.
		this.mFieldId = fieldId;
		this.mFieldTitle = fieldTitle;
		this.mFieldContent = fieldContent;
	}

	/**
	 * Constructor
	 */
	public DocumentField(int fieldId) {
		// Chains through the two-argument constructor, so the result has a null title, null
		// content and mExpanded set to true.
		this(fieldId, null);
	}

	/**
	 * Constructor
	 */
	public DocumentField(int fieldId, String fieldTitle) {
		this(fieldId, fieldTitle, true);
	}

	/**
	 * Constructor
	 */
	public DocumentField(int fieldId, String fieldTitle, boolean isexpanded) {
		this.mFieldId = fieldId;
		this.mFieldTitle = fieldTitle;
		this.mExpanded = isexpanded;
	}

	/**
	 * Constructor
	 */
	public DocumentField(Parcel in) {
		readFromParcel(in);
	}

	public String getFieldContent() {
		return mFieldContent;
	}

	public void setFieldContent(String fieldContent) {
		this.mFieldContent = fieldContent;
	}

	public int getFieldId() {
		return mFieldId;
	}

	public String getFieldTitle() {
		return mFieldTitle;
	}

	public void setFieldTitle(String fieldTitle) {
		this.mFieldTitle = fieldTitle;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void setExpanded(boolean mExpanded) {
		this.mExpanded = mExpanded;
	}

	/**
	 * Overriding hashCode for equals to work properly with this object.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only mFieldId, to match equals. For example, id 5 gives 31 * 1 + 5 = 36.
		result = prime * result + mFieldId;
		return result;
	}

	/**
	 * Overriding equals for List equals functionality
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a plain DocumentField
		// with the same id.
		if (getClass() != obj.getClass())
			return false;
		DocumentField other = (DocumentField) obj;
		if (mFieldId != other.mFieldId)
			return false;
		return true;
	}

	/**
	 * Natural ordering by title
	 */
	@Override
	public int compareTo(DocumentField other) {
		// Orders by title only, so two fields with the same id can be equal yet compare non-zero.
		// Both titles must be non-null.
		return mFieldTitle.compareTo(other.mFieldTitle);
	}

	/**
	 * Returns the field title.
	 */
	@Override
	public String toString() {
		// Returns null for fields built without a title.
		return mFieldTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (id, content, title) must match readFromParcel. mExpanded is not
		// written, so a field rebuilt from a Parcel has it set to false.
		dest.writeInt(mFieldId);
		dest.writeString(mFieldContent);
		dest.writeString(mFieldTitle);
	}

	public void readFromParcel(Parcel parcel) {
		mFieldId = parcel.readInt();
		mFieldContent = parcel.readString();
		mFieldTitle = parcel.readString();
	}

	public static final Parcelable.Creator<DocumentField> CREATOR = new Parcelable.Creator<DocumentField>() {
		@Override
		public DocumentField createFromParcel(Parcel source) {
			return new DocumentField(source);
		}

		@Override
		public DocumentField[] newArray(int size) {
			return new DocumentField[size];
		}
	};


}
