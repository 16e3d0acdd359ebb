/*
 * A document that compares several drug-to-drug documents across a chosen list of fields. Its name
 * is the search definition's title, taken once at construction. Its content is produced by the
 * LibraryDatabase, which receives this document, the fields and the documents.
 */
package com.torretro.android.core.model;

import com.torretro.android.core.dao.LibraryDatabase;

import java.util.ArrayList;

public class DrugToDrugCompareDocument extends Document {
	/**
	 * UID
	 */
	private static final long serialVersionUID = -8820092932610552734L;

	protected String mContent;
	private ArrayList<DrugToDrugSearchField> mFields;
	private ArrayList<DrugToDrugDocument> mDrugToDrugDocuments;
	private DrugToDrugSearchDefinition dtdCompare;

	private String mName;

	@Override
	public String getName() {
		return mName;
	}

	public DrugToDrugCompareDocument(DrugToDrugSearchDefinition compareDefinitionForComparison, LibraryDatabase db,
			ArrayList<DrugToDrugSearchField> fields, ArrayList<DrugToDrugDocument> dtdDocs) {

		// The database goes in through setDAO because the base constructor taking a database is
		// not used. It must be a LibraryDatabase, since getContent casts it.
		setDAO(db);

		this.mFields = fields;
		this.mDrugToDrugDocuments = dtdDocs;
		this.dtdCompare = compareDefinitionForComparison;
		// A null definition throws NullPointerException here. Later changes to the definition's
		// title do not change this name.
		mName = dtdCompare.getTitle();

	}

	@Override
	public String getContent() {

		// Queries the database on every call and overwrites mContent each time.
		mContent = ((LibraryDatabase) mDAO).getDrugCompareDocumentContent(this, mFields, mDrugToDrugDocuments);
		return mContent;

	}

}
