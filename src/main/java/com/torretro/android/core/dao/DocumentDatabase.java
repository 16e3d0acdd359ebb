/*
 * Reads documents, index lists, index items and field lists out of a product's SQL database and
 * returns them as model objects, raw cursors or finished HTML pages. Every query first calls
 * openConnection() and then runs on the inherited mDb handle. Most queries come from string
 * resources, while the provider and comparison queries are built as text here. Most list-building
 * methods hold the instance lock while they read, but the cursor-returning methods do not, and
 * they leave the open cursor for the caller to close. getContent also reads and updates user state
 * in the notes and history databases, and it writes field orders back onto the document it
 * renders.
 */
package com.torretro.android.core.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.torretro.android.core.R;
import com.torretro.android.core.model.DocumentField;
import com.torretro.android.core.model.DocumentIndex;
import com.torretro.android.core.model.DrugToDrugCompareDocument;
import com.torretro.android.core.model.DrugToDrugDocument;
import com.torretro.android.core.model.DrugToDrugSearchField;
import com.torretro.android.core.model.Index;
import com.torretro.android.core.model.IndexItem;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.model.Note;
import com.torretro.android.core.model.analysis.InteractItem;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The query methods share mContext, mApplication, mDb, mProductId, mFileName and mTitle from
 * UpdatableDatabase. A failed query is logged, not thrown, so callers see null, false, an empty
 * collection or partial HTML instead of an exception.
 */
public class DocumentDatabase extends UpdatableDatabase {

	public DocumentDatabase(LexiApplication application, Context context,
			String filename, int productId, String title,
			Date expirationDate, Date drugplanExpirationDate)
	{
		super(application, context, filename, productId, title, expirationDate, drugplanExpirationDate);
	}

	/**
	 * Left empty, so a version change found when the file is opened runs no schema steps from this
	 * class.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * Returns true only when the resource query's "count" column is above zero for the document's
	 * id. A null doc, an empty result or an SQLException all give false.
	 */
	public boolean documentExists(LibraryDocument doc)
	{
		boolean exists = false;
		if(doc != null)
		{
			Cursor cur = null;
			try
			{
				synchronized(this)
				{
					openConnection();
					String[] selectArgs = new String[] {String.valueOf(doc.getDocId())};
					cur = mDb.rawQuery(mContext.getString(R.string.DocumentDatabase_documentExists), selectArgs);
					if(cur.moveToFirst())
					{
						int count = cur.getInt(cur.getColumnIndex("count"));
						if(count > 0) exists = true;
	    			}
				}
			}
			catch(SQLException se)
			{
				Log.e("Lexicomp", se.getMessage());
			}
			finally
			{
				// Runs after a normal return and after a caught SQLException, so the cursor is
				// released on both paths.
				if(cur != null && !cur.isClosed()) cur.close();
			}
		}
		return exists;
	}

	/**
	 * Returns false on every call.
	 */
	public boolean extractWriteableFile()
	{
		return false;
	}

	public String getContent(LibraryDocument doc)
	{
		return getContent(doc, false);
	}

	/**
	 * Builds one monograph page in several passes. The first query finds the document's view and
	 * its default field order. The user's saved order is then fitted to that field list. The
	 * second query renders each field's HTML into contentArray, keyed by field type id. Finally
	 * the HTML is written out in the user's order. Then the dictionary and the three orders are
	 * set on doc, and doc is stored in history. With a null doc the result stops after the opening
	 * body tag and any disclaimer.
	 */
	public String getContent(LibraryDocument doc, boolean generateForAppUpdater)
	{
		StringBuilder content = new StringBuilder();
		String fieldLabel;
		int fieldTypeId;
		Cursor cur = null;
		// -1 means "no row read yet". It is replaced by the "id" column of the first row of the
		// field query, so it stays negative only when that query returns no rows.
		int viewId = -1;
		// Stores all fields in default view order
		List<DocumentField> viewFieldOrder;
		
		// Pull field order from user's preferences
		List<DocumentField> userViewFieldOrder = new ArrayList<DocumentField>();
		
		/*
		 * Used to hold field order for document content.  Updated based on user's
		 * current userview (viewId)
		 */
		List<DocumentField> fieldOrder = new ArrayList<DocumentField>();
		
		NotesDatabase notesDb = mApplication.getAccountManager().getNotesDb();
		boolean userGen = mApplication.getAccountManager().userGenContentAllowed();
		
		DocumentField field;
		// Keyed by field type id, with -1 for the note section. A second content row with the same
		// type id replaces the first one's HTML.
		SparseArray<String> contentArray = new SparseArray<String>();
		HashMap<DocumentField, String> fieldDictionary;
		try
		{
			// The viewport meta sets zoom limits of 0.5 to 2.0 for the page.
			content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>");
			content.append("<style type=\"text/css\">");
			
			// The theme CSS is read through the application context's account manager and inlined
			// in the style block, so the page needs no external stylesheet.
			content.append(
				((LexiApplication)mContext.getApplicationContext())
					.getAccountManager()
					.getNotesDb()
					.getCSSTheme()
			);
			
			content.append("</style>");
			
			if(!generateForAppUpdater) {
				content.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script>");
				content.append("<script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script>");
			}
							
			content.append("</head><body>");
			
			if(generateForAppUpdater && mProductId != 205 && mProductId != 227
					&& mProductId != 259 && mProductId != 261) {
				content.append("<div class=\"monograph_disclaimer\"><span class=\"monograph_disclaimer_header\">Disclaimer:</span> <span class=\"monograph_disclaimer_content\">While great care has been taken to ensure the accuracy of the information presented, the user is advised that the authors, editors, reviewers, contributors, and publishers cannot be responsible for the continued currency of the information or for any errors, omissions, or the application of this information, or for any consequences arising therefrom. Therefore, the author(s) and/or the publisher shall have no liability to any person or entity with regard to claims, loss, or damage caused, or alleged to be caused, directly or indirectly, by the use of information contained herein. Because of the dynamic nature of drug information, readers are advised that decisions regarding drug therapy must be based on the independent judgment of the clinician, changing information about a drug (eg, as reflected in the literature and manufacturer's most current product information), and changing medical practices. The editors are not responsible for any inaccuracy of quotation or for any false or misleading implication that may arise due to the text or formulas as used or due to the quotation of revisions no longer official.</span></div>");
			}

			
			if(doc != null)
			{
				synchronized(this)
				{
					openConnection();
					
					String[] selectArgs = new String[] {String.valueOf(doc.getDocId())};
					// The order of this query's rows becomes the document's default field order
					// (viewFieldOrder). Each row is turned into a label-only DocumentField.
					cur = mDb.rawQuery(mContext.getString(R.string.Database_getAllFieldsForDocument), selectArgs);
					List<DocumentField> allFields = new ArrayList<DocumentField>();
					
					String fieldContent;
					
					// Build userview field order list
					while(cur.moveToNext())
					{
						fieldLabel = cur.getString(cur.getColumnIndex("label"));
						fieldTypeId = cur.getInt(cur.getColumnIndex("fieldtype_id"));
						if(viewId < 0)
						{
							viewId = cur.getInt(cur.getColumnIndex("id"));
						}
						field = new DocumentField(fieldTypeId, fieldLabel);
						allFields.add(field);
					}
					// Closed here because cur is reassigned to the content query below. The
					// finally block only sees whichever cursor cur holds last.
					cur.close();
					
					// The note pseudo-field (type id -1) goes at the end of the default order. The
					// merge below then places it at the end of the user order too, unless the
					// saved order already has it.
					if(userGen) {
						allFields.add(new DocumentField(-1, 
								mApplication.getResources().getString(R.string.note_field_title)));
					}
					
					// Just get pointer rather than clone
					viewFieldOrder = allFields;
					
					// A negative viewId means the document had no field rows. In that case doc
					// keeps its previous view id, and the user order starts from the empty list
					// created at declaration.
					if(viewId >= 0)
					{
						doc.setViewId(viewId);
						
						// Pull up field order preferences for this view
						userViewFieldOrder = notesDb.userViewForId(viewId);
						
						// Check that user's preferences are up-to-date with addition or
						// removal of fields from documents
						Iterator<DocumentField> iter = userViewFieldOrder.iterator();
						// Drops saved entries that no longer match a field of this document and
						// copies the current title onto the ones that remain. For example, saved
						// [A, B, X] against fields [A, B, C] becomes [A, B], and the merge below
						// makes it [A, B, C]. contains and indexOf use DocumentField.equals.
						while(iter.hasNext())
						{
							field = iter.next();
							if(!allFields.contains(field))
							{
								iter.remove();
							}
							else
							{
								DocumentField temp = viewFieldOrder.get(viewFieldOrder.indexOf(field));
								field.setFieldTitle(temp.getFieldTitle());
							}
						}
					}
					// No user field order yet; start an empty one
					if(userViewFieldOrder == null)
					{
						userViewFieldOrder = new ArrayList<DocumentField>();
					}
					// Appends every field the user order lacks, in default order, so each field
					// from the first query, and the note field when added, ends up in
					// userViewFieldOrder exactly once.
					for(DocumentField temp : allFields)
					{
						// Fill in fields missing from the user's order
						if(!userViewFieldOrder.contains(temp))
						{
							userViewFieldOrder.add(temp);
						}
					}
					
					// The content query reuses selectArgs, so it is bound to the same document id
					// as the field query.
					cur = mDb.rawQuery(mContext.getString(R.string.DocumentDatabase_getContent), selectArgs);
					fieldDictionary = new HashMap<DocumentField, String>();
					while(cur.moveToNext())
					{
						StringBuilder fullFieldContent = new StringBuilder();
						fieldLabel = cur.getString(cur.getColumnIndex("label"));
						fieldContent = cur.getString(cur.getColumnIndex("content"));
						fieldTypeId = cur.getInt(cur.getColumnIndex("fieldtype_id"));
						// Content divs get the id "f" plus the type id and headers get "h" plus
						// the type id. Type 27 gives "f27" and "h27", the same ids the hide
						// scripts below look up.
						final String idField = "f" + fieldTypeId;
						// Rows pass this test when they have non-null content, and drug plan rows
						// (type 1563) pass it whatever their content.
						if((fieldContent != null && fieldContent.length() >=0) || fieldTypeId == 1563)//Skips null field content but always allows the Drug Plans field.
						{
							// continue jumps past both fieldOrder and contentArray, so in updater
							// output the drug plans field is neither rendered nor listed in the
							// current order.
							if(fieldTypeId == 1563 && ((generateForAppUpdater))) //Skip drug plans when generating for the app updater.
							{
								continue;
							}
							// The first content row is used as the document title. Its content
							// goes in a title div with no collapsible header, and an empty toolbar
							// div follows it. It still gets a dictionary entry and an order slot
							// like the other fields.
							if (cur.isFirst())
							{
								fullFieldContent.append("<a id=\"" + fieldTypeId + "\">");
								fullFieldContent.append("<div class=\"title\">" + fieldContent + "</div></a>");
								DocumentField titleField = new DocumentField(fieldTypeId, fieldLabel);
								fieldDictionary.put(titleField, Integer.toString(fieldTypeId));
								
								String toolBarDiv = new StringBuilder()
									.append("<div id=\"toolbar\"> ")
									.append("</div>").toString();
								
								fullFieldContent.append(toolBarDiv);
							}
							else
							{
								if(fieldTypeId == 1563)
								{
									// When this check fails, fullFieldContent stays empty. The
									// field is still added to fieldOrder and contentArray, but the
									// emit loop skips empty strings, so nothing is shown for it.
									if(mApplication.getAccountManager().databaseSupportsDrugPlansAndNotExpired(this))
									{
										// The label is replaced with the resource title, so the
										// header and the dictionary key use the same text that the
										// lookup after the emit loop builds from the same
										// resource.
										fieldLabel = mApplication.getResources().getString(R.string.drug_plans_field_name);
										String changePlanButtonText = mApplication.getResources().getString(R.string.drug_plans_change_plans_button_text);
										String loadingDrugPlansText = mApplication.getResources().getString(R.string.drug_plans_loading_text);
										String choosePlansButtonText = mApplication.getResources().getString(R.string.drug_plans_choose_plans_text);
										fieldContent = new StringBuilder()
												.append("<FORM METHOD=\"LINK\" ACTION=\"drugplans:setup\"><input type=\"submit\" value=\"")
												.append(changePlanButtonText)
												.append("\"></input></FORM><p>")
												.append(loadingDrugPlansText)
												.append("</p>")
												.toString();
										// With no plans selected, the button text switches from
										// "change plans" to "choose plans". The form action stays
										// drugplans:setup.
										if(mApplication.getAccountManager()
												.getSelectedDrugPlans().size() == 0)
										{
											fieldContent = new StringBuilder()
													.append("<FORM METHOD=\"LINK\" ACTION=\"drugplans:setup\"><input type=\"submit\" value=\"")
													.append(choosePlansButtonText)
													.append("\"></input></FORM><p>")
													.append(loadingDrugPlansText)
													.append("</p>")
													.toString();
										}
										fullFieldContent.append("<a id=\"" + fieldTypeId + "\">");
										// Only the label is HTML-escaped, for &, < and >.
										// fieldContent is put into the page as-is, as markup.
										fullFieldContent.append(new StringBuilder()
											.append("<div id=\"h")
											.append(fieldTypeId)
											.append("\" class=\"headerExpanded\" onclick=\"collapse('")
											.append(idField)
											.append("'); toggleHeaderExpanded('h")
											.append(fieldTypeId)
											.append("'); \"><span class=\"fieldname\">")
											.append(fieldLabel.replace("&", "&amp;")
														.replace("<", "&lt;")
														.replace(">", "&gt;"))
											.append("</span></div></a>")
											.toString());
										fullFieldContent.append("<div id=\"" + idField + "\" class=\"content\">" + fieldContent + "</div>");
										DocumentField titleF = new DocumentField(fieldTypeId, fieldLabel);
										fieldDictionary.put(titleF, Integer.toString(fieldTypeId));
									}
								}
								else
								{
									fullFieldContent.append("<a id=\"" + fieldTypeId + "\">");
									fullFieldContent.append(new StringBuilder()
										.append("<div id=\"h")
										.append(fieldTypeId)
										.append("\" class=\"headerExpanded\" onclick=\"collapse('")
										.append(idField)
										.append("'); toggleHeaderExpanded('h")
										.append(fieldTypeId)
										.append("'); \"><span class=\"fieldname\">")
										.append(fieldLabel.replace("&", "&amp;")
													.replace("<", "&lt;")
													.replace(">", "&gt;"))
										.append("</span></div></a>")
										.toString());
									// The ordinary field layout: a header div that calls
									// collapse('f<id>') and toggleHeaderExpanded('h<id>') when
									// clicked, then the content div that collapse shows or hides.
									fullFieldContent.append("<div id=\"" + idField + "\" class=\"content\">" + fieldContent + "</div>");
									DocumentField titleF = new DocumentField(fieldTypeId, fieldLabel);
									fieldDictionary.put(titleF, Integer.toString(fieldTypeId));
								}
							}
							// fieldOrder follows content-query order, not the user's order, and it
							// includes the title row and any drug plans row that came out empty.
							fieldOrder.add(new DocumentField(fieldTypeId, fieldLabel));
							contentArray.put(fieldTypeId, fullFieldContent.toString());
						}
					}
				}
				
				// The note section is written only for in-app pages when user content is allowed.
				// Its -1 key matches the pseudo-field added after the first query, so it is placed
				// wherever the user order puts that field.
				if(!generateForAppUpdater && userGen) {
					StringBuilder fullFieldContent = new StringBuilder();
					fullFieldContent.append( 
						"<a id=\"-1\">"
						+ "<div id=\"h-1\" class=\"headerExpanded\" onclick=\"collapse('note'); toggleHeaderExpanded('h-1'); \"><span class=\"fieldname\">"
						+ mApplication.getResources().getString(R.string.note_field_title) + "</span></div></a><div id=\"note\" class=\"content\">");
					fieldDictionary.put(new DocumentField(-1, mApplication.getResources().getString(R.string.note_field_title)), 
								Integer.toString(-1));
					fieldOrder.add(new DocumentField(-1, mApplication.getResources().getString(R.string.note_field_title)));
					// The note is looked up by both local doc id and global id. With no note, the
					// section holds only the edit link (urn:note).
					Note note = notesDb.getNote(doc.getDocId(), doc.getGlobalId());
					if(note != null)
					{
						fullFieldContent.append(note.getContentForDisplay());
					}
					fullFieldContent.append("<p><a href=\"urn:note\">" + mApplication.getResources().getString(R.string.edit_note_link_text) + "</a></p>");
					fullFieldContent.append("</div>");
					contentArray.put(-1, fullFieldContent.toString());
				}
				
				String fieldContentToInsert;
				// Writes fields in the user's order. A content row whose type id is not in
				// userViewFieldOrder is kept in contentArray but never written, and entries with
				// no HTML are skipped.
				for(DocumentField docfield : userViewFieldOrder)
				{
					fieldContentToInsert = contentArray.get(docfield.getFieldId());
					if(fieldContentToInsert != null && fieldContentToInsert.length() > 0)
					{
						content.append(fieldContentToInsert);
					}
				}
				/* Drops the drug plans field from the current field order when it was not
				 * rendered, and gives the user's drug plans field the current title.
				 */
				String title = mApplication.getResources().getString(R.string.drug_plans_field_name);
				// The key is built with the resource title so it equals the dictionary entry made
				// for a rendered drug plans field. If that entry is missing, the field is taken
				// out of the current order.
				field = new DocumentField(1563, title);
				fieldLabel = fieldDictionary.get(field);
				if(fieldLabel == null)
				{
					//remove drug plans from fieldOrder
					fieldOrder.remove(field);
				}
				int index = userViewFieldOrder.indexOf(field);
				if(index > -1)
				{
					field = userViewFieldOrder.get(index);
					field.setFieldTitle(title);
				}
				// For each field the user has collapsed that is also in the current order, this
				// adds an inline script that hides f<id> and sets h<id> to headerCollapsed. A
				// collapsed type 27 hides "f27" and restyles "h27". These scripts are not added to
				// updater output.
				if(!generateForAppUpdater)
				{
					for(DocumentField orderField : userViewFieldOrder)
					{
						if(!orderField.isExpanded() && fieldOrder.contains(orderField))
						{
							content.append(String.format("<script language=\"javascript\">document.getElementById(\"f%d\").style.display=\"none\";document.getElementById(\"%s\").className=\"headerCollapsed\";</script>", orderField.getFieldId(), String.format("h%d", orderField.getFieldId())));
						}
					}
				}
				
				if(generateForAppUpdater && mProductId != 205 && mProductId != 227
						&& mProductId != 259 && mProductId != 261) {
					String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
					String companyName = mContext.getResources().getString(R.string.user_agent);
					String copyright = String.format("<div class=\"copyright\">All content copyright \u00a9 1978-%s %s or its respective owners.  All Rights Reserved.</div>", year, companyName);
					content.append(copyright);
				}
				
				// Added in both modes, after the body content and after any per-field hide
				// scripts.
				content.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>");
				
				content.append("</body></html>");
				// doc gets its state after rendering: dictionary of rendered fields, current order
				// in query order, the user's fitted order and the default order. It is then stored
				// in history on every call with a non-null doc, updater output included.
				doc.setFieldDictionary(fieldDictionary);
				doc.setCurrentFieldOrder(fieldOrder);
				doc.setUserViewFieldOrder(userViewFieldOrder);
				doc.setViewFieldOrder(viewFieldOrder);
				HistoryDatabase historyDb = mApplication.getHistoryDb();
				historyDb.storeDocument(doc);
			}
		}
		catch(SQLException e)
		{
			// On an SQLException the HTML built so far is returned without closing tags, and doc
			// keeps whatever state it had before.
			Log.e("Lexicomp", e.getMessage());
		}
		finally
		{
			if(cur != null && !cur.isClosed()) cur.close();
		}
		return content.toString();
	}

	/**
	 * Reads doc id, global id and name from columns 0, 1 and 2 of the first row. Returns null when
	 * no row matches or the query fails.
	 */
	public LibraryDocument getDocument(int docId)
	{
		Cursor cur = null;
		LibraryDocument doc = null;
		try
		{
			synchronized(this)
			{
				String[] selectArgs = new String[] {String.valueOf(docId)};
				openConnection();
				cur = mDb.rawQuery(mContext.getString(R.string.DocumentDatabase_getDocument), selectArgs);
				if(cur.moveToFirst())
				{
					doc = new LibraryDocument();
					doc.setDocId(cur.getInt(0));
					doc.setGlobalId(cur.getInt(1));
					doc.setName(cur.getString(2));
					doc.setDAO(this);
				}
			}
		}
		catch(SQLException e)
		{
			Log.e("Lexicomp", e.getMessage());
		}
		finally
		{
			if(cur != null && !cur.isClosed()) cur.close();
		}
		return doc;
	}

	/**
	 * Returns an empty list when nothing matches. Returns null only if the query fails before the
	 * list is created, and a partial list if it fails while rows are being read.
	 */
	public java.util.ArrayList<LibraryDocument> getDocuments(int globalId)
	{
		Cursor cur = null;
		java.util.ArrayList<LibraryDocument> documents = null;
		try
		{
			synchronized(this)
			{
				String[] selectArgs = new String[] {String.valueOf(globalId)};
				openConnection();
				cur = mDb.rawQuery(mContext.getString(R.string.DocumentDatabase_documentsForGlobalID), selectArgs);
				documents = new java.util.ArrayList<LibraryDocument>();
				while(cur.moveToNext())
				{
					LibraryDocument doc = new LibraryDocument();
					doc.setDocId(cur.getInt(0));
					doc.setGlobalId(cur.getInt(1));
					doc.setName(cur.getString(2));
					doc.setDAO(this);
					documents.add(doc);
				}
			}
		}
		catch(SQLException e)
		{
			Log.e("Lexicomp", e.getMessage());
		}
		finally
		{
			if(cur != null && !cur.isClosed()) cur.close();
		}
		return documents;
	}

	public Cursor getIndexItemsCursor(IndexItem item, String filter)
	{
		return getIndexItemsCursor(item, filter, -1, -1);
	}

	/**
	 * A filter that is not blank is wrapped as %filter% for a contains match. A null, empty or
	 * all-space filter uses the unfiltered query. limit and offset are appended as text when not
	 * -1, so limit 20 and offset 40 add " limit 20 offset 40". Returns null on SQLException.
	 * Otherwise the caller owns and must close the cursor.
	 */
	public Cursor getIndexItemsCursor(IndexItem item, String filter, int limit, int offset)
	{
		Cursor cur = null;
		int indexId = item.getItemId();
		try
		{
			String query;
			String[] selectArgs;
			if(filter != null && !filter.trim().equals(""))
			{
				query = mContext.getString(R.string.DocumentDatabase_documentsForIndexItem_filtered);
				selectArgs = new String[] {String.valueOf(indexId), "%" + filter + "%"};
			}
			else
			{
				query = mContext.getString(R.string.DocumentDatabase_documentsForIndexItem);
				selectArgs = new String[] {String.valueOf(indexId)};
			}
			if(limit != -1)
			{
				query += " limit " + limit;
			}
			if(offset != -1)
			{
				query += " offset " + offset;
			}
			openConnection();
			cur = mDb.rawQuery(query, selectArgs);
		}
		catch(SQLException se)
		{
			Log.e("LexiComp", se.getMessage());
		}
		return cur;
	}

	/**
	 * Uses the same unfiltered index-item query as the cursor version, but builds LibraryDocument
	 * objects from columns 0 to 2 and closes the cursor itself.
	 */
	public java.util.ArrayList<LibraryDocument> getDocumentsForIndexItem(IndexItem item)
	{
		Cursor cur = null;
		java.util.ArrayList<LibraryDocument> documents = null;
		try
		{
			synchronized(this)
			{
				String[] selectArgs = new String[] {String.valueOf(item.getItemId())};
				openConnection();
				cur = mDb.rawQuery(mContext.getString(R.string.DocumentDatabase_documentsForIndexItem), selectArgs);
				documents = new java.util.ArrayList<LibraryDocument>();
				while(cur.moveToNext())
				{
					LibraryDocument doc = new LibraryDocument();
					doc.setDocId(cur.getInt(0));
					doc.setGlobalId(cur.getInt(1));
					doc.setName(cur.getString(2));
					doc.setDAO(this);
					documents.add(doc);
				}
			}
		}
		catch(SQLException e)
		{
			Log.e("Error with getDocumentsForIndexItem(" + item.getItemId() + ") for " + mFileName, e.getMessage());
		}
		finally
		{
			if(cur != null && !cur.isClosed()) cur.close();
		}
		return documents;
	}

	/**
	 * Each row becomes a DocumentIndex with its id from column 0 and its name from column 1,
	 * linked back to this database.
	 */
	@Override
	public java.util.List<Index> getIndexes()
	{
		Cursor cur = null;
		List<Index> indexes = null;
		try
		{
			synchronized(this)
			{
				openConnection();
				cur = mDb.rawQuery(mContext.getString(R.string.DocumentDatabase_getIndexes), null);
				indexes = new ArrayList<Index>();
				while(cur.moveToNext())
				{
					Index index = new DocumentIndex();
					index.setIndexId(cur.getInt(0));
					index.setName(cur.getString(1));
					index.setDb(this);
					indexes.add(index);
				}
			}
		}
		catch(SQLException e)
		{
			Log.e("Error getting list of indexes in " + mFileName, e.getMessage());
		}
		finally
		{
			if(cur != null && !cur.isClosed()) cur.close();
		}
		return indexes;
	}

	@Override
	public Index getIndex(int indexId)
	{
		/*
		 * Looks up an index by its ID; returns null for non-positive IDs or when
		 * no index is found.
		 */
		Index docIndex = null;
		// Runs without the instance lock. SQL errors go to ActivityUtils.logError, and the method
		// returns null.
		if(indexId > 0)
		{
			try
			{
				String[] id = {String.valueOf(indexId)};
				openConnection();
				Cursor cur = mDb.rawQuery(mContext.getString(R.string.DocumentDatabase_getIndex), id);
				if(cur.moveToFirst())
				{
					docIndex = new DocumentIndex();
					docIndex.setIndexId(indexId);
					docIndex.setName(cur.getString(0));
					docIndex.setDb(this);
				}
				cur.close();
			}
			catch(SQLException se)
			{
				ActivityUtils.logError(se);
			}
		}
		return docIndex;
	}

	/**
	 * Passes -1 for both limit and offset, so no paging clause is added.
	 */
	public Cursor getIndexItemCursor(int indexId, String filter)
	{
		return getIndexItemsCursor(indexId, filter, -1, -1);
	}

	/**
	 * The same filter and paging rules as the IndexItem overload, but it runs the item-array
	 * queries for the given index id instead of the document queries.
	 */
	public Cursor getIndexItemsCursor(int indexId, String filter, int limit, int offset)
	{
		Cursor cur = null;
		try
		{
			String[] selectArgs;
			String query;
			if(filter != null && !filter.trim().equals(""))
			{
				selectArgs = new String[] {String.valueOf(indexId), "%" + filter + "%"};
				query = mContext.getString(R.string.DocumentDatabase_getItemArray_filtered);
			}
			else
			{
				selectArgs = new String[] {String.valueOf(indexId)};
				query = mContext.getString(R.string.DocumentDatabase_getItemArray);
			}
			if(limit != -1)
			{
				query += " limit " + limit;
			}
			if(offset != -1)
			{
				query += " offset " + offset;
			}
			openConnection();
			cur = mDb.rawQuery(query, selectArgs);
		}
		catch(SQLException se)
		{
			Log.e("LexiComp", se.getMessage());
		}
		return cur;
	}

	/**
	 * The filter is wrapped as %filter% with no blank check, so an empty filter matches every
	 * value and a null filter becomes the pattern %null% through string concatenation.
	 */
	public Cursor getSearchItemsCursor(String filter) {
		Cursor cur = null;
		try {
			String[] selectArgs;
			String query;
			selectArgs = new String[] {"%" + filter + "%"};
			query = mContext.getString(R.string.DocumentDatabase_getSearchArray_filtered);
			openConnection();
			cur = mDb.rawQuery(query, selectArgs);
		} catch(SQLException se) {
			Log.e("LexiComp", se.getMessage());
		}
		return cur;
	}
	
	public ArrayList<IndexItem> getItemArray(int indexId)
	{
		return getItemArray(indexId, null);
	}

	/**
	 * Builds IndexItem objects from the "id" and "name" columns, so both chosen resource queries
	 * must return columns with those names.
	 */
	public ArrayList<IndexItem> getItemArray(int indexId, String filter)
	{
		ArrayList<IndexItem> items = null;
		try
		{
			synchronized(this)
			{
				String[] selectArgs;
				String query;
				if(filter != null && !filter.trim().equals(""))
				{
					selectArgs = new String[] {String.valueOf(indexId), "%" + filter + "%"};
					query = mContext.getString(R.string.DocumentDatabase_getItemArray_filtered);
				}
				else
				{
					selectArgs = new String[] {String.valueOf(indexId)};
					query = mContext.getString(R.string.DocumentDatabase_getItemArray);
				}
				openConnection();
				Cursor cur = mDb.rawQuery(query, selectArgs);
				items = new ArrayList<IndexItem>();
				while(cur.moveToNext())
				{
						IndexItem item = new IndexItem(
							this,
							cur.getInt(cur.getColumnIndex("id")),
							cur.getString(cur.getColumnIndex("name"))
						);
						items.add(item);
				}
				cur.close();
			}
		}
		catch(SQLException e)
		{
			Log.e("LexiComp", e.getMessage());
		}
		return items;
	}

	/**
	 * Returns null on every call.
	 */
	public ArrayList<InteractItem> getItemDictionary()
	{
		return null;
	}

	public HashMap<String, Integer> getItemDictionary(int indexId)
	{
		return getItemDictionary(indexId, null);
	}

	/**
	 * Maps each "section" value to its "count", and later rows with the same section replace
	 * earlier ones. Unlike the other filtered queries, filter is bound as-is with no % wrapping,
	 * and an empty string still takes the two-argument branch.
	 */
	public HashMap<String, Integer> getItemDictionary(int indexId, String filter)
	{
		HashMap<String, Integer> itemDictionary = null;
		try
		{
			synchronized(this)
			{
				String[] selectArgs;
				String query;
				if(filter != null)
				{
					selectArgs = new String[] {String.valueOf(indexId), filter};
					query = mContext.getString(R.string.DocumentDatabase_getItemDictionary_indexId);
				}
				else
				{
					selectArgs = new String[] {String.valueOf(indexId)};
					query = mContext.getString(R.string.DocumentDatabase_getItemDictionary_indexId_filtered);
				}
				openConnection();
				Cursor cur = mDb.rawQuery(query, selectArgs);
				itemDictionary = new HashMap<String, Integer>();
				while(cur.moveToNext())
				{
					String section = cur.getString(cur.getColumnIndex("section"));
					itemDictionary.put(section, cur.getInt(cur.getColumnIndex("count")));
				}
				cur.close();
			}
		}
		catch(SQLException e)
		{
			Log.e("Error in getItemDictionary() in " + mFileName, e.getMessage());
		}
		return itemDictionary;
	}

	/**
	 * Returns null for document ids of zero or below. projection, selection and sortOrder are put
	 * into the SQL as text, and args replaces the default document-id binding. With no overrides,
	 * id 42 runs "... where d.id = ? order by vf.sequence" bound to {"42"}.
	 */
	public Cursor getProviderContent(int documentId, String[] projection, String selection, String[] args, String sortOrder)
	{
		Cursor c = null;
		StringBuilder query = new StringBuilder();
		if(documentId > 0)
		{
			query.append("select ");
			if(projection != null)
			{
				query.append(StringUtils.convertArrayToDelimitedString(projection, ","));
			}
			else
			{
				query.append("vf.label, f.content, f.fieldtype_id ");
			}
			query.append(" from document d ");
			query.append("join field f ");
			query.append("on f.document_id = d.id ");
			query.append("join chapter c ");
			query.append("on c.id = d.chapter_id ");
			query.append("join view v ");
			query.append("on v.id = c.view_id ");
			query.append("join viewfield vf ");
			query.append("on vf.view_id = v.id ");
			query.append("and vf.fieldtype_id = f.fieldtype_id ");
			query.append(" where ");
			if(selection != null)
			{
				// A custom selection must use placeholders that match args. When args is null, the
				// default single binding is the document id.
				query.append(selection);
			}
			else
			{
				query.append("d.id = ? ");
			}
			// A given sortOrder is appended as-is and must include its own "order by"
			if(sortOrder != null)
			{
				query.append(sortOrder);
			}
			else
			{
				query.append("order by vf.sequence");
			}
			
			String[] selectionArgs;
			if(args == null)
			{
				selectionArgs = new String[] {String.valueOf(documentId)};
			}
			else
			{
				selectionArgs = args;
			}
			try
			{
				openConnection();
				c = mDb.rawQuery(query.toString(), selectionArgs);
			}
			catch(SQLException e)
			{
				ActivityUtils.logError(e);
			}
		}
		return c;
	}

	/**
	 * Retrieves a cursor representing the documents for a particular index item.
	 * @param indexItemId Database ID of the index item.
	 * @param projection The list of columns to retrieve.  Must contain an ID column.
	 * @param selection The selection statement.  Defaults to {@code i.id = ?}.
	 * @param selectionArgs The selection arguments.  Defaults to the {@code indexItemId}.
	 * @param sortOrder The sort order.  Defaults to the document's title (case insensitive), ascending.
	 * @return A cursor representing the documents for the specified index item.
	 */
	public Cursor getProviderDocumentsForIndexItem(int indexItemId, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cur = null;
		StringBuilder query = new StringBuilder();
		if(indexItemId > 0)
		{
			query.append("select ");
			if(projection != null)
			{
				query.append(StringUtils.convertArrayToDelimitedString(projection, ","));
			}
			else
			{
				query.append("d.id as _id, d.globalid, d.title");
			}
			query.append(" from indexitem i ");
			query.append("join indexitem_document id ");
			query.append("on id.indexitem_id = i.id ");
			query.append("join document d ");
			query.append("on d.id = id.document_id ");
			query.append(" where ");
			if(selection != null)
			{
				query.append(selection);
			}
			else
			{
				query.append("i.id = ? ");	
			}
			// Unlike getProviderContent, this method adds " order by " itself, so sortOrder must
			// be only the column list.
			if(sortOrder != null)
			{
				query.append(" order by ").append(sortOrder);
			}
			else
			{
				query.append(" order by d.title collate nocase asc");
			}
			String[] vals;
			if(selectionArgs == null)
			{
				vals = new String[] { String.valueOf(indexItemId) };
			}
			else
			{
				vals = selectionArgs;
			}
			try
			{
				openConnection();
				cur = mDb.rawQuery(query.toString(), vals);
			}
			catch(SQLException e)
			{
				ActivityUtils.logError(e);
			}
		}
		return cur;
	}
	
	/**
	 * Retrieves a cursor representing the indexes.
	 * @param projection The list of columns to retrieve.  Must contain an ID column.
	 * @param selection The selection statement.
	 * @param selectionArgs The selection arguments.
	 * @param sortOrder The sort order.  Defaults to the index's ID.
	 * @return A cursor representing the indexes.
	 */
	public Cursor getProviderIndexes(String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cur = null;
		StringBuilder query = new StringBuilder();
		try
		{
			query.append("select ");
			if(projection != null)
			{
				query.append(StringUtils.convertArrayToDelimitedString(projection, ","));
			}
			else
			{
				query.append("id as _id, name ");
			}
			query.append(" from indextype ");
			// With no selection the query has no where clause and returns every indextype row.
			// selectionArgs is passed as given and may be null.
			if(selection != null)
			{
				query.append(" where ").append(selection);
			}
			if(sortOrder != null)
			{
				query.append(" order by ").append(sortOrder);
			}
			else
			{
				query.append(" order by _id");
			}
			openConnection();
			cur = mDb.rawQuery(query.toString(), selectionArgs);
		}
		catch(SQLException e)
		{
			ActivityUtils.logError(e);
		}
		return cur;
	}

	/**
	 * Retrieves a cursor representing the indexitems for a particular index
	 * @param indexId Database ID of the index to retrieve.
	 * @param projection The list of columns to retrieve.  Must contain an ID column.
	 * @param selection The selection statement.  Defaults to the indextype_id.
	 * @param selectionArgs The selection arguments.  Defaults to the {@code indexId}.
	 * @param sortOrder The sort order.  Defaults to section, then the index item's name (case insensitive), ascending.
	 * @return A cursor representing the indexitems for a particular index.
	 */
	public Cursor getProviderItemArray(int indexId, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cur = null;
		StringBuilder query = new StringBuilder();
		if(indexId > 0)
		{
			query.append("select ");
			if(projection != null)
			{
				query.append(StringUtils.convertArrayToDelimitedString(projection, ","));
			}
			else
			{
				// The computed sortorder column is 1 when section is not '#' and 2 when it is, so
				// '#' items come after all other sections. For example, "Aspirin" in section A
				// sorts before "5-FU" in section #.
				query.append("id as _id, name, case when section <> '#' then 1 else 2 end as sortorder ");
			}
			query.append(" from indexitem i ");
			query.append(" where ");
			if(selection != null)
			{
				query.append(selection);
			}
			else
			{
				query.append("indextype_id = ? ");
			}
			// Here an empty sortOrder falls back to the default order. The other provider methods
			// only check for null.
			if(sortOrder != null && !sortOrder.equals(""))
			{
				query.append(" order by ").append(sortOrder);
			}
			else
			{
				query.append(" order by sortorder, section asc, name collate nocase asc");
			}
			String[] vals;
			if(selectionArgs == null)
			{
				vals = new String[]{ String.valueOf(indexId) };
			}
			else
			{
				vals = selectionArgs;
			}
			try
			{
				openConnection();
				cur = mDb.rawQuery(query.toString(), vals);
			}
			catch(SQLException e)
			{
				ActivityUtils.logError(e);
			}
		}
		return cur;
	}

	/**
	 * Returns the "name" column of the first matching row, or null when no row matches or the
	 * query fails.
	 */
	public String getText(int itemId)
	{
		Cursor cur = null;
		String text = null;
		try
		{
			synchronized(this)
			{
				String[] selectArgs = new String[] {String.valueOf(itemId)};
				openConnection();
				cur = mDb.rawQuery(mContext.getString(R.string.DocumentDatabase_getText), selectArgs);
				if(cur.moveToFirst())
				{
					text = cur.getString(cur.getColumnIndex("name"));
				}
			}
		}
		catch(SQLException e)
		{
			Log.e("Error in getText(" + itemId + ") in " + mFileName, e.getMessage());
		}
		finally
		{
			if(cur != null && !cur.isClosed()) cur.close();
		}
		return text;
	}

	
	/*
	 * Used for Drug to Drug Comparison to load the requested fields (plus the
	 * name field, 14) of a document.
	 * Return format: Hashtable<fieldId, field with content>
	 */
	public Hashtable<Integer, DocumentField> getContentForDrugToDrugCompare(int docId, ArrayList<DrugToDrugSearchField> fieldList)
	{
		Hashtable<Integer, DocumentField> drugToDrugFieldContent = new Hashtable<Integer, DocumentField>();
		
		Cursor cur = null;
		String fieldLabel;
		int fieldTypeId;
		
		List<DocumentField> fieldOrder = new ArrayList<DocumentField>();
		
		Map<DocumentField, String> fieldDictionary;
		try
		{
			String[] selectArgs = new String[] {String.valueOf(docId)};
			synchronized(this)
			{
				openConnection();
				
				StringBuilder fieldClause = new StringBuilder();
				fieldClause.append("(");
				// Builds an OR list of the requested type ids and always adds 14. Fields 27 and 30
				// give "(f.fieldtype_id = 27 or f.fieldtype_id = 30 or f.fieldtype_id = 14 ) ",
				// and an empty list gives only the 14 test. The ids are ints, so the clause holds
				// only numbers.
				for(DrugToDrugSearchField d2dField : fieldList)
				{
					fieldClause.append("f.fieldtype_id = ");
					fieldClause.append(d2dField.getFieldTypeId());
					fieldClause.append(" or ");
				}
				fieldClause.append("f.fieldtype_id = 14 ) ");
				
				StringBuilder queryBuilder = new StringBuilder();
				queryBuilder.append("select v.id, vf.sequence as sequence, vf.label as label, f.content as content, vf.fieldtype_id as fieldtype_id ");
				queryBuilder.append("from document d ");
				queryBuilder.append("join chapter c on c.id = d.chapter_id ");
				queryBuilder.append("join view v on v.id = c.view_id ");
				queryBuilder.append("join viewfield vf on vf.view_id = v.id ");
				queryBuilder.append("left join field f on f.document_id = d.id ");
				queryBuilder.append("and vf.fieldtype_id = f.fieldtype_id ");
				queryBuilder.append("where d.id = ? and ");
				queryBuilder.append(fieldClause.toString());
				queryBuilder.append("order by vf.sequence");
				
				cur = mDb.rawQuery(queryBuilder.toString(), selectArgs);
				
				String fieldContent;
				
				fieldDictionary = new HashMap<DocumentField, String>();
				while(cur.moveToNext())
				{
					StringBuilder fullFieldContent = new StringBuilder();
					fieldLabel = cur.getString(cur.getColumnIndex("label"));
					fieldContent = cur.getString(cur.getColumnIndex("content"));
					fieldTypeId = cur.getInt(cur.getColumnIndex("fieldtype_id"));
					// Ordered by vf.sequence, so the first row is whichever requested field comes
					// first in the view. It is not picked out by type id.
					if (cur.isFirst())
					{
						// Name of monograph
						fullFieldContent.append(fieldContent);
					}
					else
					{
						// All other fields
						fullFieldContent.append(fieldContent);
						// Map the field to its type id
						DocumentField titleF = new DocumentField(fieldTypeId, fieldLabel);
						fieldDictionary.put(titleF, Integer.toString(fieldTypeId));
					}
					fieldOrder.add(new DocumentField(fieldTypeId, fieldLabel));
					
					// The returned table is keyed by type id and holds label plus content. It also
					// holds the first row, and a repeated type id replaces the earlier entry.
					drugToDrugFieldContent.put(fieldTypeId, new DocumentField(fieldTypeId, fieldLabel, fieldContent));
				}
			}
		}
		catch(SQLException e)
		{
			Log.e("Lexicomp", e.getMessage());
		}
		finally
		{
			if(cur != null && !cur.isClosed()) cur.close();
		}
		return drugToDrugFieldContent;
	}
	
	
	/* Used during Drug to Drug Comparison to get the field id and field name
	 * of fields found in a document so that the field
	 * can be displayed in the right menu
	 * Return format: Hashtable<fieldId, name>
	 */
	public Hashtable<Integer, String> getFieldIdNamePairs()
	{
		Cursor mCursor = null;
		Hashtable<Integer, String> namePair = new Hashtable<Integer, String>();
		try
		{
			synchronized(this)
			{
				openConnection();
				
				// Nested grouping over viewfield gives rows of label and fieldtype_id. Each row is
				// put into the table by type id, so if one id comes back more than once the last
				// row read wins.
				String query = "select label, fieldtype_id, max(total) from " +
								"(select label, fieldtype_id, max(total) as total from " + 
									"(select distinct label, fieldtype_id, count(label) as total from viewfield group by fieldtype_id) " +
									"subq1 group by label) " +
								"subq2 group by fieldtype_id";
				
				mCursor = mDb.rawQuery(query, null);
				
				while (mCursor.moveToNext())
				{
					namePair.put(mCursor.getInt(mCursor.getColumnIndex("fieldtype_id")), mCursor.getString(mCursor.getColumnIndex("label")));
				}
				
			}
		}
		catch(SQLException ex)
		{
			// On failure the stack trace is printed and the pairs read so far are returned.
			ex.printStackTrace();
		}
		finally
		{
			if(mCursor != null && !mCursor.isClosed()) mCursor.close();
		}
		
		return namePair;
	}
	
	
	/* Retrieves all the distinct fields from a database file
	 * Used during Drug to Drug Comparison to show a user the fields that are available
	 * for comparison.
	 * Return format: Array<Fields>
	 */
	public ArrayList<DocumentField> getAllFields()
	{
		// Distinct pairs ordered by label, so one type id can appear several times under different
		// labels.
		String query = ("select distinct label, fieldtype_id from viewfield order by label");
		
		Cursor mCursor = null;
		ArrayList<DocumentField> fields = new ArrayList<DocumentField>();
		
		try
		{
			synchronized(this)
			{
				openConnection();
				mCursor = mDb.rawQuery(query, null);
				while(mCursor.moveToNext())
				{
					String fieldLabel = mCursor.getString(mCursor.getColumnIndex("label"));
					int fieldId = mCursor.getInt(mCursor.getColumnIndex("fieldtype_id"));
					
					fields.add(new DocumentField(fieldId, fieldLabel, false));
				}
			}
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(mCursor != null && !mCursor.isClosed()) mCursor.close();
		}
		
		return fields;
	}
	
	/*
	 * Used to display a list of fields that are available for Drug to Drug Comparison
	 */
	public Cursor getDrugToDrugComparisonFields(String filter, String idWhereClause)
	{
		Cursor mCursor = null;
		String query;
		try
		{
			String selectionArgs[];
			// Picks one of four queries: with or without a label LIKE %filter% test, and with or
			// without idWhereClause. In each, fieldtype_id is returned as the _id column.
			if(filter != null && !filter.trim().equals(""))
			{
				selectionArgs = new String[] { "%" + filter + "%" };
				if(idWhereClause.length() != 0)
				{
					// idWhereClause is placed as text between the subq2 alias and "group by", so
					// it must be a complete where clause over subq2's columns.
					query = "select label, fieldtype_id as _id, max(total) from " +
							"(select label, fieldtype_id, max(total) as total from " +
								"(select distinct label, fieldtype_id, count(label) as total from viewfield  where label like ? group by fieldtype_id) " +
								"subq1 group by label) " +
							"subq2  " + idWhereClause + " group by fieldtype_id order by label";
				}
				else
				{
					query = "select label, fieldtype_id as _id, max(total) from " +
								"(select label, fieldtype_id, max(total) as total from " +
									"(select distinct label, fieldtype_id, count(label) as total from viewfield  where label like ? group by fieldtype_id) " +
									"subq1 group by label) " +
								"subq2 group by fieldtype_id order by label";
				}
				openConnection();
				mCursor = mDb.rawQuery(query, selectionArgs);
			}
			else
			{
				if(idWhereClause.length() != 0)
				{
					query = "select label, fieldtype_id as _id, max(total) from " +
							"(select label, fieldtype_id, max(total) as total from " +
							"(select distinct label, fieldtype_id, count(label) as total from viewfield group by fieldtype_id) " +
							"subq1 group by label) " +
							"subq2  " + idWhereClause + " group by fieldtype_id order by label";
				}
				else
				{
                      query = "select label, fieldtype_id as _id, max(total) from " +
                              "(select label, fieldtype_id, max(total) as total from " +
                              "(select distinct label, fieldtype_id, count(label) as total from viewfield group by fieldtype_id) " +
                              "subq1 group by label) " +
                              "subq2  group by fieldtype_id order by label";
				}
				openConnection();
				mCursor = mDb.rawQuery(query, null);
			}
		}
		catch(SQLException e)
		{
			Log.e("Lexicomp", e.getMessage());
		}
		catch(NullPointerException e)
		{
			Log.e("Lexicomp", "Database " + mTitle + " not on device");
			mCursor = null;
		}
		return mCursor;
	}
	
	/**
	 * Builds a comparison page with one block per requested field (type 14 excluded): a title from
	 * getFieldIdNamePairs, then a collapsible section for each document that has content for that
	 * field, headed by that document's name field (14). Every document whose content is shown must
	 * have a type 14 field, because its name is read without a null check.
	 */
	public String getDrugCompareDocumentContent(final DrugToDrugCompareDocument docIn, final ArrayList<DrugToDrugSearchField> fields, final ArrayList<DrugToDrugDocument> drugToDrugDocuments)
	{
		Hashtable<Integer, String> fieldIdNamePair = getFieldIdNamePairs();
		
		StringBuilder content = new StringBuilder();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>");
		content.append("<style type=\"text/css\">");
		
		content.append(
			((LexiApplication)mContext.getApplicationContext())
				.getAccountManager()
				.getNotesDb()
				.getCSSTheme()
		);
		
		content.append("</style>");
		
		// The compare page defines its own favorites, toggle and collapse functions inline, before
		// it loads the jQuery and monograph asset scripts.
		content.append("<script type=\"text/javascript\"> function showAddFavorites() { document.getElementById(\"remFav\").style.display = 'none'; document.getElementById(\"addFav\").style.display = ''; } </script>");
		content.append("<script type=\"text/javascript\"> function showRemoveFavorites() { document.getElementById(\"addFav\").style.display = 'none'; document.getElementById(\"remFav\").style.display = ''; } </script>");
		content.append("<script language=\"javascript\">function toggleHeaderExpanded(name){ obj = document.getElementById(name); if(obj.className == \"headerExpanded\") { obj.className = \"headerCollapsed\"; } else if(obj.className == \"headerCollapsed\") { obj.className = \"headerExpanded\"; } }</script>");
		content.append("<script language=\"javascript\">function collapse(name){ obj = document.getElementById(name); if(\"none\" == obj.style.display){ obj.style.display = \"block\"; } else { obj.style.display = \"none\"; } }</script>");
		
		content.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script>");
		content.append("<script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script>");
		
		
		content.append("</head><body>");
		
		
		
		
		Hashtable<DocumentField, String> fieldDictionary = new Hashtable<DocumentField, String>();
		
		ArrayList<DocumentField> allFieldsOrder = new ArrayList<DocumentField>();
		
		ArrayList<DocumentField> fieldOrder = new ArrayList<DocumentField>();
		
		boolean monographHasContent = false;
		
		for(DrugToDrugSearchField field : fields)
		{
			if(field.getFieldTypeId() != 14)//don't display names field
			{
				StringBuilder fieldContent = new StringBuilder();
				boolean addFieldToDocument = false; //Don't add field to document if there's no content.
				int fieldTypeId = field.getFieldTypeId();
				// The section ids join doc id and field id. Doc 12 with field 27 gives anchor
				// "12_27", header "h12_27" and content "f12_27", so the same field from different
				// documents toggles on its own.
				fieldContent.append("<a id=\"" + fieldTypeId + "\">");
				fieldContent.append("<div class=\"title\">" + fieldIdNamePair.get(fieldTypeId) + "</div></a>");
				
				for(DrugToDrugDocument doc : drugToDrugDocuments)
				{
					int docId = doc.getDocId();
					if(fieldTypeId != 14 && doc.getFieldContent(fieldTypeId) != null) //don't display names
					{
						addFieldToDocument = true;
						fieldContent.append("<a id=\"" + docId +"_" + fieldTypeId + "\">");
						fieldContent.append(new StringBuilder()
							.append("<div id=\"h")
							.append(docId + "_" + fieldTypeId)
							.append("\" class=\"headerExpanded\" onclick=\"collapse('")
							.append("f" + docId + "_" + fieldTypeId)
							.append("'); toggleHeaderExpanded('h")
							.append(docId + "_" + fieldTypeId)
							.append("'); \"><span class=\"fieldname\">")
							.append(doc.getFieldContent(14).getFieldContent().replace("&", "&amp;"))
							.append("</span></div></a>")
							.toString());
						fieldContent.append("<div id=\"" + "f" + docId + "_" + fieldTypeId + "\" class=\"content\">" + doc.getFieldContent(fieldTypeId).getFieldContent() + "</div>");
					}
				}
				// Every requested field goes into allFieldsOrder. Only fields that at least one
				// document filled go into fieldOrder, the dictionary and the page.
				allFieldsOrder.add(new DocumentField(fieldTypeId, fieldIdNamePair.get(fieldTypeId)));
				if(addFieldToDocument)
				{
					monographHasContent = true;
					fieldOrder.add(new DocumentField(fieldTypeId, fieldIdNamePair.get(fieldTypeId)));
					fieldDictionary.put(new DocumentField(fieldTypeId, 
							fieldIdNamePair.get(fieldTypeId)), Integer.toString(fieldTypeId));
					content.append(fieldContent.toString());
				}
			}
		}
		docIn.setFieldDictionary(fieldDictionary);
		docIn.setCurrentFieldOrder(fieldOrder);
		// The current order and the view order are set to the same list object, while the user
		// order gets the full requested list.
		docIn.setViewFieldOrder(fieldOrder);
		docIn.setUserViewFieldOrder(allFieldsOrder);
		
		// If no requested field had content in any document, the page body shows only the
		// dtd_no_content resource text.
		if(!monographHasContent) {
			content.append(mApplication.getString(R.string.dtd_no_content));
		}
		
		content.append("</body></html>");

		return content.toString();
	}
		
}
