/*
 * Base class for documents that load their content through an UpdatableDatabase and present it as
 * fields. Subclasses supply getName and getContent. getContent is expected to fill the field
 * dictionary and the field order lists as a side effect, which is why each lazy getter here calls
 * it while its value is still null. The DAO is transient, so a document restored by Java
 * serialization has no database until setDAO is called again.
 */
package com.torretro.android.core.model;

import com.torretro.android.core.dao.UpdatableDatabase;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/*
 * Custom document object will inherit from this one.
 */
public abstract class Document implements Serializable {

	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to true and has no setter, so only subclasses can change it.
	 */
	protected boolean mSupportsJumpList = true;
	protected int mDocId;
	/**
	 * Not serialized, so it is null after deserialization until setDAO is called.
	 */
	protected transient UpdatableDatabase mDAO;
	/**
	 * Filled by a subclass's getContent or by the setter. The getters below only trigger
	 * getContent and do not build it themselves.
	 */
	protected Map<DocumentField, String> mFieldDictionary;
	protected List<DocumentField> mFieldOrder;
	protected List<DocumentField> mAllFieldsOrder;
	protected List<DocumentField> mUserViewFieldOrder;
	protected int mViewId;

	public abstract String getName();

	public abstract String getContent();

	public Document() {
	}

	/**
	 * Stores the id and database. The no-argument constructor leaves both unset: mDocId is 0 and
	 * mDAO is null.
	 */
	public Document(int docId, UpdatableDatabase drugDB) {
		mDocId = docId;
		mDAO = drugDB;
	}

	public boolean supportsJumpList() {
		return mSupportsJumpList;
	}

	public int getDocId() {
		return mDocId;
	}

	public void setDocId(int mDocId) {
		this.mDocId = mDocId;
	}

	/**
	 * Default for subclasses that do not override it: an empty string, never null.
	 */
	public String getContentForDistribution() {
		return "";
	}

	public UpdatableDatabase getDAO() {
		return mDAO;
	}

	public void setDAO(UpdatableDatabase mDAO) {
		this.mDAO = mDAO;
	}

	public Map<DocumentField, String> getFieldDictionary() {
		// If the subclass's getContent does not assign mFieldDictionary, this still returns null.
		// Each null check repeats getContent on every call.
		if (mFieldDictionary == null) {
			// Retrieve content and then the dictionary will be populated
			getContent();
		}
		return mFieldDictionary;
	}

	public void setFieldDictionary(Map<DocumentField, String> mFieldDictionary) {
		this.mFieldDictionary = mFieldDictionary;

	}

	public List<DocumentField> getCurrentFieldOrder() {
		if (mFieldOrder == null) {
			// Retrieve content and then the field order will be populated
			getContent();
		}
		return mFieldOrder;
	}

	public void setCurrentFieldOrder(List<DocumentField> mFieldOrder) {
		this.mFieldOrder = mFieldOrder;
	}

	public List<DocumentField> getViewFieldOrder() {
		if (mAllFieldsOrder == null) {
			// Retrieve content and then the field order will be populated
			getContent();
		}
		return mAllFieldsOrder;
	}

	public void setViewFieldOrder(List<DocumentField> mAllFieldsOrder) {
		this.mAllFieldsOrder = mAllFieldsOrder;
	}

	public List<DocumentField> getUserViewFieldOrder() {
		if (mUserViewFieldOrder == null) {
			// Retrieve content and then the field order will be populated
			getContent();
		}
		return mUserViewFieldOrder;
	}

	public void setUserViewFieldOrder(List<DocumentField> mUserViewFieldOrder) {
		this.mUserViewFieldOrder = mUserViewFieldOrder;
	}

	public int getViewId() {
		return mViewId;
	}

	public void setViewId(int mViewId) {
		this.mViewId = mViewId;
	}

}
