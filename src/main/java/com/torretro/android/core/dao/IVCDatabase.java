/*
 * Reads an encrypted SQLite database (opened through net.sqlcipher) that holds IV compatibility
 * content, and turns its rows into HTML pages, selection sections, item cursors and drug-pair
 * lists for the analysis screens. One instance per subscription code is kept in a static map. Each
 * query method locks the instance, opens the connection through the base class, runs raw SQL on
 * mDb, closes its cursors in finally blocks, and logs any SQLException while returning what it has
 * built so far. Document renderers merge the database's field order with the user's saved view
 * from the notes database, then store the merged order on the passed document or pair. Pair
 * methods filter by the selected sites and solutions by writing their row ids into SQL IN lists,
 * and the Trissels methods read a compatibility table and merge its rows per drug pair and method.
 */
package com.torretro.android.core.dao;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;

import com.torretro.android.core.R;
import com.torretro.android.core.model.DocumentField;
import com.torretro.android.core.model.Index;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AllergyItem;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisPair;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.model.analysis.DrugAllergyPair;
import com.torretro.android.core.model.analysis.DupTherapiesItem;
import com.torretro.android.core.model.analysis.IVCDrugDocument;
import com.torretro.android.core.model.analysis.IVCPair;
import com.torretro.android.core.model.analysis.IVCPairTrissels;
import com.torretro.android.core.model.analysis.IVCStudyTrissels;
import com.torretro.android.core.model.analysis.IVCTocItem;
import com.torretro.android.core.model.trissels.TrisselsStudyHeader;
import com.torretro.android.core.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import android.database.Cursor;
import android.database.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Specialises AnalysisDatabase for IV compatibility content. Most methods take the instance lock
 * before touching mDb, so calls on one instance run one at a time.
 */
public class IVCDatabase extends AnalysisDatabase
{
	/**
	 * Private so callers outside the class must go through getInstance or updateDatabaseName.
	 */
	private IVCDatabase(LexiApplication application, Context context, int productId, String subscriptionCode, String databaseName, String productTitle, Date expiration)
	{
		super(application, context, productId, subscriptionCode, databaseName, productTitle, expiration);
	}
	
	/**
	 * Cache of instances keyed by subscription code. Nothing in this class removes entries, so an
	 * instance lives as long as the class is loaded.
	 */
	private static Map<String, IVCDatabase> instances = new HashMap<String, IVCDatabase>();
	
	/**
	 * Static synchronized, so two threads cannot both create an instance for the same code. Once a
	 * code is cached, later calls return that first instance and ignore every other argument; for
	 * example, a call with a new databaseName still gets the old name.
	 */
	public static synchronized IVCDatabase getInstance(LexiApplication application, Context context, int productId, String subscriptionCode, String databaseName, String productTitle, Date expiration)
	{
		if(!instances.containsKey(subscriptionCode))
			instances.put(subscriptionCode, new IVCDatabase(application, context, productId, subscriptionCode, databaseName, productTitle, expiration));
		
		return instances.get(subscriptionCode);
	}
	
	@Override
	public IVCDatabase updateDatabaseName(String databaseName)
	{
		// Builds a new instance directly instead of through getInstance, so the cached map entry
		// for this subscription code still points at the old instance.
		return new IVCDatabase(mApplication, mContext, getProductId(), getProductCode(), databaseName, this.getTitle(), this.getExpiration());
	}
	
	/**
	 * Reports whether the database lacks a table named chapter. It returns false when the
	 * connection cannot be opened or the query throws, so a failure reads as "no update needed".
	 */
	public synchronized boolean updateRequiredBeforeUse()
	{
		boolean result = false;
		Cursor cursor = null;
		
		try
		{
			if (!openConnection())
				return false;
			
			// sqlite_master lists the schema. If no row matches, moveToFirst is false, the chapter
			// table is absent, and the result becomes true.
			cursor = mDb.rawQuery("select * from sqlite_master where type='table' and name='chapter';", null);
			result = !cursor.moveToFirst();
		} 
		catch (SQLException ex)
		{
			Log.e("Lexicomp", ex.getMessage());
		} 
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return result;
	}
	
	// builds the HTML for the pair's document, filtered by the pair's sites and solutions
	@Override
	public String getContentForPair(AnalysisPair pair)
	{
		// Reads the field list and view id, merges them with the user's saved view, and runs one
		// query for field content filtered by site and solution. For each content row it runs a
		// second query for that field's solution levels, then writes the HTML in the user's field
		// order. The field orders and dictionary are stored on the pair before returning.
		StringBuilder builder = new StringBuilder();
		
		List<AnalysisItem> sites = new ArrayList<AnalysisItem>();
		List<AnalysisItem> solutions = new ArrayList<AnalysisItem>();
		
		// Only IVCPair carries site and solution lists. Any other pair keeps both lists empty,
		// which skips every site and solution filter below.
		if(pair instanceof IVCPair)
		{
			IVCPair ivcDrugDocument = (IVCPair)pair;
			sites = ivcDrugDocument.getSiteList();
			solutions = ivcDrugDocument.getSolutionList();
		}
		
		// The header loads the notes database's CSS theme, then jQuery and monograph.js. The
		// inline onclick handlers and scripts written later call collapse, toggleHeaderExpanded
		// and collapseFieldContentThatShouldBeHidden, so these script tags must come first in the
		// page.
		builder.append("<html><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>");
		builder.append("<style type=\"text/css\">");
		NotesDatabase notesDb = ((LexiApplication)(mContext.getApplicationContext())).getAccountManager().getNotesDb();
		builder.append(notesDb.getCSSTheme());
		builder.append("</style>");
		builder.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script>");
		builder.append("<script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script>");
		builder.append("</head><body>");
		
		Cursor c = null;
		
		try
		{
			// Holds the instance lock for every query below, so other synchronized methods of this
			// object cannot use mDb in the middle of the rendering.
			synchronized(this)
			{
				openConnection();
				
				HashMap<DocumentField, String> dict = new HashMap<DocumentField, String>();
				HashMap<String, HashMap<String, Integer>> solutionDict = new HashMap<String, HashMap<String, Integer>>();
				
				List<DocumentField> fieldOrder = new ArrayList<DocumentField>();
				List<DocumentField> userViewOrder = new ArrayList<DocumentField>();
				
				String[] search = new String[]{
						String.valueOf(pair.getDocId())
				};
				
				// The SQL comes from a string resource and is bound to the pair's document id. The
				// loop reads its label, fieldtype_id and id columns by name.
				c = mDb.rawQuery(mContext.getString(R.string.Database_getAllFieldsForDocument), search);
				
				int viewId = -1;
				while(c.moveToNext())
				{
					String fieldName = c.getString(c.getColumnIndex("label"));
					int fieldId = c.getInt(c.getColumnIndex("fieldtype_id"));
					
					// Labels that split into exactly three parts on '-', such as "a-b-c", are left
					// out of fieldOrder, and so are field types 38 and 42. A label like "x-y"
					// splits into two parts and is kept.
					if(fieldName.split("-").length != 3 && fieldId != 38 && fieldId != 42)
					{
						DocumentField df = new DocumentField(fieldId, fieldName);
						fieldOrder.add(df);
					}
					
					// Only the first row's id is taken as the view id. viewId stays -1 when the
					// query returns no rows, and then the user-view merge is skipped.
					if(viewId < 0)
						viewId = c.getInt(c.getColumnIndex("id"));
				}
				
				c.close();
				
				if(viewId >= 0)
				{
					pair.setViewId(viewId);
					// Loads the user's saved field order for this view. The loop drops saved
					// fields that are no longer in fieldOrder and copies the current label onto
					// the rest; contains and indexOf match fields through DocumentField.equals.
					userViewOrder = mApplication.getAccountManager().getNotesDb().userViewForId(viewId);
					
					// remove any fields in the user's selected userview that are no longer present in the document
					Iterator<DocumentField> it = userViewOrder.iterator();
					
					while(it.hasNext())
					{
						DocumentField df = (DocumentField)it.next();
						
						if(!fieldOrder.contains(df))
							it.remove();
						else
							df.setFieldTitle(fieldOrder.get(fieldOrder.indexOf(df)).getFieldTitle());
					}
				}
				
				// add any fields that aren't currently in the user's selected user view but are now available in the document
				for(DocumentField df : fieldOrder)
				{
					// Fields the saved view does not know are appended in database order. The
					// merged list is the user's order for known fields followed by the new ones.
					if(!userViewOrder.contains(df))
						userViewOrder.add(df);
				}
				
				// Maps field type id to that field's HTML fragment. If the union returns two rows
				// with the same field type, the later row overwrites the earlier one.
				SparseArray<String> docDict = new SparseArray<String>();
				
				// The first half of a UNION reads ordinary field content; the second half reads
				// ivfield content. Both halves keep only rows that have content or a solution
				// link, and both leave out field types 38 and 42. Both ? placeholders take the
				// same document id.
				String unionSelect = "select vf.sequence, vf.label, f.content, vf.fieldtype_id from document d join chapter c on c.id = d.chapter_id join view v on v.id = c.view_id join viewfield vf on vf.view_id = v.id left join field f on f.document_id = d.id and vf.fieldtype_id = f.fieldtype_id left join fieldtypesite s on vf.fieldtype_id = s.fieldtype_id left join ivsolution l on d.id = l.document_id and vf.fieldtype_id = l.fieldtype_id where d.id = ? and (f.content is not null or l.solution_id is not null) and f.fieldtype_id != 38 and f.fieldtype_id != 42 ";
				
				if(sites.size() > 0)
				{
					// The site filter always admits site id 0 as well as the selected sites. For
					// selected row ids 4 and 7 this appends "and s.site_id in (0,4,7) ".
					unionSelect += "and s.site_id in (0,";
					
					int count = 0;
					
					// The counter puts a comma after every id but the last. For three sites with
					// row ids 1, 2 and 3 it writes "1,2,3".
					for(AnalysisItem site : sites)
					{
						count++;
						
						if(count < sites.size())
							unionSelect += site.getRowId() + ",";
						else
							unionSelect += site.getRowId();
					}
					
					unionSelect += ") ";
				}
				
				if(solutions.size() > 0)
				{
					// Rows with no solution link still pass, alongside those linked to a selected
					// solution. For one selected solution with row id 2 this appends "and
					// (l.solution_id is null or l.solution_id in (2)) ".
					unionSelect += "and (l.solution_id is null or l.solution_id in (";
					
					int count = 0;
					
					for(AnalysisItem solution : solutions)
					{
						count++;
						
						if(count < solutions.size())
							unionSelect += solution.getRowId() + ",";
						else
							unionSelect += solution.getRowId();
					}
					
					unionSelect += ")) ";
				}
				
				// The second half of the union gets the same site and solution clauses, written
				// against the ivfield alias iv.
				unionSelect += "union select vf.sequence, vf.label, iv.content, vf.fieldtype_id from document d join chapter c on c.id = d.chapter_id join view v on v.id = c.view_id join viewfield vf on vf.view_id = v.id left join ivfield iv on iv.document_id = d.id and vf.fieldtype_id = iv.fieldtype_id left join fieldtypesite s on vf.fieldtype_id = s.fieldtype_id left join ivsolution l on d.id = l.document_id and vf.fieldtype_id = l.fieldtype_id  where d.id = ? and (iv.content is not null or l.solution_id is not null) and iv.fieldtype_id != 38 and iv.fieldtype_id != 42 ";
				
				if(sites.size() > 0)
				{
					unionSelect += "and s.site_id in (0,";
					
					int count = 0;
					
					for(AnalysisItem site : sites)
					{
						count++;
						
						if(count < sites.size())
							unionSelect += site.getRowId() + ",";
						else
							unionSelect += site.getRowId();
					}
					
					unionSelect += ") ";
				}
				
				if(solutions.size() > 0)
				{
					unionSelect += "and (l.solution_id is null or l.solution_id in (";
					
					int count = 0;
					
					for(AnalysisItem solution : solutions)
					{
						count++;
						
						if(count < solutions.size())
							unionSelect += solution.getRowId() + ",";
						else
							unionSelect += solution.getRowId();
					}
					
					unionSelect += ")) ";
				}
				
				// ORDER BY after the last SELECT sorts the whole union by view sequence. That is
				// the order in which rows fill docDict and solutionDict.
				unionSelect += "order by vf.sequence";
				// Two values, because the union holds two d.id = ? placeholders.
				String[] docSearch = new String[]{
						String.valueOf(pair.getDocId()),
						String.valueOf(pair.getDocId())
				};
				
				c = mDb.rawQuery(unionSelect, docSearch);
				
				while(c.moveToNext())
				{
					// col1 is the field label, col2 the content and col3 the field type id. Column
					// 0, the sequence, is only used for ordering.
					String col1 = c.getString(1);
					String col2 = c.getString(2);
					int col3 = c.getInt(3);
					
					// Looks up solution names and their level for this document and field type.
					// Unlike the union, the solution clause here has no "is null" branch, so only
					// the selected solutions come back when a solution filter is set.
					String solutionQuery = "SELECT s.name,l.content from ivsolution l join fieldtypesite s on l.fieldtype_id = s.fieldtype_id join solution s on s.id = l.solution_id where l.document_id = ? and l.fieldtype_id = ? ";
					
					if(sites.size() > 0)
					{
						solutionQuery += "and s.site_id in (0,";
						
						int count = 0;
						
						for(AnalysisItem site : sites)
						{
							count++;
							
							if(count < sites.size())
								solutionQuery += site.getRowId() + ",";
							else
								solutionQuery += site.getRowId();
						}
						
						solutionQuery += ") ";
					}
					
					if(solutions.size() > 0)
					{
						solutionQuery += "and l.solution_id in (";
						
						int count = 0;
						
						for(AnalysisItem solution : solutions)
						{
							count++;
							
							if(count < solutions.size())
								solutionQuery += solution.getRowId() + ",";
							else
								solutionQuery += solution.getRowId();
						}
						
						solutionQuery += ") ";
					}
					
					String[] solutionSearch = new String[]{
							String.valueOf(pair.getDocId()),
							String.valueOf(col3)
					};
					
					Cursor s = mDb.rawQuery(solutionQuery, solutionSearch);
					
					while(s.moveToNext())
					{
						String solution = s.getString(0);
						int level = s.getInt(1);
						
						// Rows with a null solution name or level -1 are dropped. For each
						// solution name, the first level seen under a label is kept and later ones
						// are ignored.
						if(solution != null && level != -1)
						{
							// The outer key is the field label, not the field id, so two fields
							// that share a label also share one table of solutions.
							if(!solutionDict.containsKey(col1))
							{
								HashMap<String, Integer> tmp = new HashMap<String, Integer>();
								tmp.put(solution, level);
								solutionDict.put(col1, tmp);
							}
							else if(!solutionDict.get(col1).containsKey(solution))
							{
								solutionDict.get(col1).put(solution, level);
							}
						}
					}
					
					s.close();
					
					StringBuilder docBuilder = new StringBuilder();
					
					// Field type 14 becomes the page title block with no collapsible header. The
					// filter warning is added only when at least one site or solution filter is
					// active.
					if(col3 == 14)
					{
						String messageWarning2 = "";
						
						if((sites != null && sites.size() > 0) || (solutions != null && solutions.size() > 0))
						{
							messageWarning2 = String.format(Locale.US, "<div class=\"ivc_warning\">%s</div>", mContext.getString(R.string.ivc_filter_warning));
						}
						
						docBuilder.append(String.format(Locale.US, "<a name=\"f%d\"><div class=\"title\">%s</div>%s</a>", col3, col2, messageWarning2));
					}
					else
					{
						// Every other field gets an anchor and content div named f<id> and a
						// header h<id>. The onclick handler toggles these ids. The empty
						// placeholder div marks where a compatibility table may be inserted later.
						docBuilder.append(String.format(Locale.US, "<a name=\"f%d\"><div id=\"h%d\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('h%d')\"><span class=\"fieldname\">%s</span></div></a><div id=\"f%d\" class=\"content\"><div class=\"placeholder\"></div>%s</div>", col3, col3, col3, col3, col1, col3, col2));
					}
					
					docDict.put(col3, docBuilder.toString());
					// Records each rendered field against its id as a string. The map is stored on
					// the pair at the end.
					dict.put(new DocumentField(col3, col1), Integer.toString(col3));
				}
				
				// Output follows the merged user order. Fields in that order that produced no
				// union row have no docDict entry and are skipped.
				for(DocumentField value : userViewOrder)
				{
					String viewFieldString = docDict.get(value.getFieldId());
					
					if(viewFieldString != null)
					{
					    StringBuilder ivcTableHtml = new StringBuilder();
						
						// The title used here was copied from the current database label, so it
						// matches the label keys of solutionDict.
						if(solutionDict.containsKey(value.getFieldTitle()))
						{
							ivcTableHtml.append(String.format(Locale.US, "<div><div class=\"ivc_table_label\" >%s</div>", value.getFieldTitle()));							
							ivcTableHtml.append(getHtmlTableWithSolutionDict(solutionDict.get(value.getFieldTitle()), solutions));
							
							// The table replaces the placeholder, and the extra closing div ends
							// the wrapper div opened at the label line.
							viewFieldString = viewFieldString.replace("<div class=\"placeholder\"></div>", ivcTableHtml+"</div>");
						}
						
						builder.append(viewFieldString);
					}
				}
				
				// For each field saved as collapsed, a script hides its content div and switches
				// its header to the collapsed class.
				for(DocumentField df : userViewOrder)
				{
					if(!df.isExpanded())
						builder.append(String.format(Locale.US, "<script language=\"javascript\">document.getElementById(\"f%s\").style.display=\"none\";document.getElementById(\"h%d\").className=\"headerCollapsed\";</script>", df.getFieldId(), df.getFieldId()));
				}
				
				builder.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>");
				builder.append("</body></html>");
				
				// Stores the id dictionary, the merged user order and the database field order on
				// the pair for later use.
				pair.setFieldDictionary(dict);
				pair.setUserViewFieldOrder(userViewOrder);
				pair.setViewFieldOrder(fieldOrder);
			}
		}
		catch(SQLException ex)
		{
			// After an SQL error, the HTML built up to that point is returned as it is, possibly
			// without its closing body and html tags.
			Log.e("Lexicomp", ex.getMessage());
		}
		finally
		{
			if (c != null && !c.isClosed())
				c.close();
		}
		
		return builder.toString();
	}
	
	/**
	 * Renders every field of the documents linked to the document's index item, with no site or
	 * solution filter. The HTML follows the database sequence. A second query then builds the view
	 * field order, which is merged with the user's view and only stored on the document, so it
	 * does not change the page built here.
	 */
	public String getContentForTrisselsPropertiesDocument(IVCDrugDocument document)
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append("<html><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>");
		builder.append("<style type=\"text/css\">");
		NotesDatabase notesDb = ((LexiApplication)(mContext.getApplicationContext())).getAccountManager().getNotesDb();
		builder.append(notesDb.getCSSTheme());
		builder.append("</style>");
		builder.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script>");
		builder.append("<script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script>");
		builder.append("</head><body>");
		Cursor c = null;
		
		HashMap<DocumentField, String> dict = new HashMap<DocumentField, String>();
		List<DocumentField> fieldOrder = new ArrayList<DocumentField>();
		List<DocumentField> userViewOrder = new ArrayList<DocumentField>();
		List<DocumentField> currentFieldOrder = new ArrayList<DocumentField>();
		
		try
		{
			synchronized(this)
			{
				// Holds the instance lock for the queries. The return value of openConnection is
				// not checked here.
				openConnection();
				
				String search[] = new String[]{
						String.valueOf(document.getItem().getRowId())
				};
				
				// Walks index item to its linked documents, then to the chapter's view fields and
				// field content. If the index item links to several documents, the fields of all
				// of them are written in one page.
				c = mDb.rawQuery("select distinct d.id, d.title, f.fieldtype_id, vf.label, f.content from indexitem i, indexitem_document id, document d, chapter c, viewfield vf, field f where i.id = ? and i.id = id.indexitem_id and id.document_id = d.id and d.chapter_id = c.id and c.view_id = vf.view_id and d.id = f.document_id and vf.fieldtype_id = f.fieldtype_id order by vf.sequence", search);
				
				while(c.moveToNext())
				{
					int fieldId = c.getInt(2);
					String fieldName = c.getString(3);
					String content = c.getString(4);
					
					// Field type 14 is the title. Header ids in this page are plain numbers, not
					// h-prefixed, and the onclick handler toggles those plain ids.
					if(fieldId == 14)   
					{
						builder.append(String.format(Locale.US, "<a name=\"%d\"><div id=\"%d\" class=\"title\">%s</div></a>", fieldId, fieldId, content));
					}
					else
					{
						builder.append(String.format(Locale.US, "<a name=\"%d\"><div id=\"%d\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('%d')\"><span class=\"fieldname\">%s</span></div></a><div id=\"f%d\" class=\"content\"><div class=\"placeholder\"></div>%s</div>", fieldId, fieldId, fieldId, fieldId, fieldName, fieldId, content));
					}
					
					// dict and currentFieldOrder list each rendered field in the order it was
					// written to the page.
					dict.put(new DocumentField(fieldId, fieldName), Integer.toString(fieldId));
					
					DocumentField df = new DocumentField(fieldId, fieldName);
					currentFieldOrder.add(df);
				}
				
				c.close();
				
				// The page is finished before the view query runs, so nothing below can add to the
				// returned HTML.
				builder.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>");
				builder.append("</body></html>");
				
				int viewId = -1;
				
				// Lists the view fields for the index item's documents in sequence order. The
				// first row's v.id becomes the view id.
				c = mDb.rawQuery("select vf.fieldtype_id, vf.label, vf.sequence, v.id from indexitem_document i join document d on i.document_id = d.id join chapter c on c.id = d.chapter_id join view v on v.id = c.view_id join viewfield vf on vf.view_id = v.id where i.indexitem_id = ? order by vf.sequence;", search);
				
				while(c.moveToNext())
				{
					String fieldName = c.getString(c.getColumnIndex("label"));
					int fieldId = c.getInt(c.getColumnIndex("fieldtype_id"));
					DocumentField df = new DocumentField(fieldId, fieldName);
					fieldOrder.add(df);
					
					if(viewId < 0)
						viewId = c.getInt(c.getColumnIndex("id"));
				}
				
				c.close();
				
				// The same merge as for pair documents: stale saved fields are dropped, current
				// labels are copied onto the rest, and new fields are appended.
				if(viewId >= 0)
				{
					document.setViewId(viewId);
					userViewOrder = mApplication.getAccountManager().getNotesDb().userViewForId(viewId);
					
					// remove any fields in the user's selected userview that are no longer present in the document
					Iterator<DocumentField> it = userViewOrder.iterator();
					
					while(it.hasNext())
					{
						DocumentField df = (DocumentField)it.next();
						
						if(!fieldOrder.contains(df))
							it.remove();
						else
							df.setFieldTitle(fieldOrder.get(fieldOrder.indexOf(df)).getFieldTitle());
					}
				}
				
				// add any fields that aren't currently in the user's selected user view but are now available in the document
				for(DocumentField df : fieldOrder)
				{
					if(!userViewOrder.contains(df))
						userViewOrder.add(df);
				}
				
				document.setFieldDictionary(dict);
				document.setUserViewFieldOrder(userViewOrder);
				// The view field order is built from HashMap keys, so its order is not the
				// sequence order of the page.
				document.setViewFieldOrder(new ArrayList<DocumentField>(dict.keySet()));
				document.setCurrentFieldOrder(currentFieldOrder);
			}
		}
		catch (SQLException ex)
		{
			Log.e("Lexicomp", ex.getMessage());
		}
		finally
		{
			if (c != null && !c.isClosed())
				c.close();
		}
		
		android.os.Debug.isDebuggerConnected();
		return builder.toString();
	}
	
	// builds the HTML for an IVC drug document, filtered by the document's sites and solutions
	public String getContentForKingDocument(IVCDrugDocument document)
	{
		StringBuilder builder = new StringBuilder();
		
		// Both lists are used with size(), so the document must return non-null site and solution
		// lists.
		List<AnalysisItem> sites = document.getSiteList();
		List<AnalysisItem> solutions = document.getSolutionList();
		
		builder.append("<html><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>");
		builder.append("<style type=\"text/css\">");
		NotesDatabase notesDb = ((LexiApplication)(mContext.getApplicationContext())).getAccountManager().getNotesDb();
		builder.append(notesDb.getCSSTheme());
		builder.append("</style>");
		builder.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script>");
		builder.append("<script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script>");
		builder.append("</head><body>");
		Cursor c = null;
		
		try
		{
			synchronized(this)
			{
				openConnection();
				
				HashMap<DocumentField, String> dict = new HashMap<DocumentField, String>();
				HashMap<String, HashMap<String, Integer>> solutionDict = new HashMap<String, HashMap<String, Integer>>();
				
				List<DocumentField> fieldOrder = new ArrayList<DocumentField>();
				List<DocumentField> userViewOrder = new ArrayList<DocumentField>();
				List<DocumentField> currentFieldOrder = new ArrayList<DocumentField>();
				
				// The field-list query is bound to the document's generic id, while the content
				// union further down is bound to getDocId.
				String[] search = new String[]{
						String.valueOf(document.getGenericId())
				};
				
				c = mDb.rawQuery(mContext.getString(R.string.Database_getAllFieldsForDocument), search);
				
				int viewId = -1;
				
				while(c.moveToNext())
				{
					String fieldName = c.getString(c.getColumnIndex("label"));
					int fieldId = c.getInt(c.getColumnIndex("fieldtype_id"));
					
					// The same label and field-type exclusions as in getContentForPair. Here the
					// kept fields go into currentFieldOrder.
					if(fieldName.split("-").length != 3 && fieldId != 38 && fieldId != 42)
					{
						DocumentField df = new DocumentField(fieldId, fieldName);
						currentFieldOrder.add(df);
					}
					
					if(viewId < 0)
						viewId = c.getInt(c.getColumnIndex("id"));
				}
				
				c.close();
				
				// A synthetic field with id -1 stands for the drug-drug compatibility section.
				// Adding it to currentFieldOrder lets the user's view order and collapse it like a
				// real field.
				DocumentField ivcinteractions = new DocumentField(-1, "Drug-Drug Compatibility");
				
				currentFieldOrder.add(ivcinteractions);
				
				if(viewId >= 0)
				{
					document.setViewId(viewId);
					
					userViewOrder = mApplication.getAccountManager().getNotesDb().userViewForId(viewId);
					
					// remove any fields in the user's selected userview that are no longer present in the document
					Iterator<DocumentField> it = userViewOrder.iterator();
					
					while(it.hasNext())
					{
						DocumentField df = (DocumentField)it.next();
						
						// Saved fields are kept only if they appear in currentFieldOrder, which
						// includes the synthetic -1 field.
						if(!currentFieldOrder.contains(df))
							it.remove();
						else
							df.setFieldTitle(currentFieldOrder.get(currentFieldOrder.indexOf(df)).getFieldTitle());
					}
				}
				
				// add any fields that aren't currently in the user's selected user view but are now available in the document
				for(DocumentField df : currentFieldOrder)
				{
					if(!userViewOrder.contains(df))
						userViewOrder.add(df);
				}
				
				// Maps field type id, or -1 for the compatibility section, to HTML. A later row
				// with the same field type replaces the earlier one.
				SparseArray<String> docDict = new SparseArray<String>();
				
				// Inner joins through generic and item tie the document to an item whose rowid is
				// bound to getDocId. Unlike getContentForPair, rows need no content-or-solution
				// test, and fieldtypesite is an inner join, so only fields with a site mapping
				// come back.
				String unionSelect = "select d.id, vf.sequence, vf.label, f.content, f.fieldtype_id from document d join field f on f.document_id = d.id join chapter c on c.id = d.chapter_id join view v on v.id = c.view_id join viewfield vf on vf.view_id = v.id and vf.fieldtype_id = f.fieldtype_id join fieldtypesite s on vf.fieldtype_id = s.fieldtype_id join generic g on d.globalid = g.global_id  join item i on i.generic_id = g.id left join ivsolution l on f.document_id = l.document_id and f.fieldtype_id = l.fieldtype_id where i.rowid = ? and f.fieldtype_id != 38 and f.fieldtype_id != 42 ";
				
				// The site filter always admits site id 0 as well as the selected sites, written
				// as a comma-separated IN list.
				if(sites.size() > 0)
				{
					unionSelect += "and s.site_id in (0,";
					
					int count = 0;
					
					for(AnalysisItem site : sites)
					{
						count++;
						
						if(count < sites.size())
							unionSelect += site.getRowId() + ",";
						else
							unionSelect += site.getRowId();
					}
					
					unionSelect += ") ";
				}
				
				// The solution filter keeps rows with no solution link plus those linked to a
				// selected solution.
				if(solutions.size() > 0)
				{
					unionSelect += "and (l.solution_id is null or l.solution_id in (";
					
					int count = 0;
					
					for(AnalysisItem solution : solutions)
					{
						count++;
						
						if(count < solutions.size())
							unionSelect += solution.getRowId() + ",";
						else
							unionSelect += solution.getRowId();
					}
					
					unionSelect += ")) ";
				}
				
				// The second union half does the same for ivfield rows and carries the same
				// filters.
				unionSelect += "union select d.id, vf.sequence, vf.label, iv.content, iv.fieldtype_id from document d join ivfield iv on iv.document_id = d.id join chapter c on c.id = d.chapter_id join view v on v.id = c.view_id join viewfield vf on vf.view_id = v.id and vf.fieldtype_id = iv.fieldtype_id join fieldtypesite s on vf.fieldtype_id = s.fieldtype_id join generic g on d.globalid = g.global_id join item i on i.generic_id = g.id  left join ivsolution l on iv.document_id = l.document_id and iv.fieldtype_id = l.fieldtype_id  left join solution sol on l.solution_id = sol.id  where i.rowid = ? and iv.fieldtype_id != 38 and iv.fieldtype_id != 42 ";
				
				if(sites.size() > 0)
				{
					unionSelect += "and s.site_id in (0,";
					
					int count = 0;
					
					for(AnalysisItem site : sites)
					{
						count++;
						
						if(count < sites.size())
							unionSelect += site.getRowId() + ",";
						else
							unionSelect += site.getRowId();
					}
					
					unionSelect += ") ";
				}
				
				if(solutions.size() > 0)
				{
					unionSelect += "and (l.solution_id is null or l.solution_id in (";
					
					int count = 0;
					
					for(AnalysisItem solution : solutions)
					{
						count++;
						
						if(count < solutions.size())
							unionSelect += solution.getRowId() + ",";
						else
							unionSelect += solution.getRowId();
					}
					
					unionSelect += ")) ";
				}
				
				unionSelect += "order by vf.sequence";
				// The same document value fills both i.rowid placeholders.
				String[] docSearch = new String[]{
						String.valueOf(document.getDocId()),
						String.valueOf(document.getDocId())
				};
				
				c = mDb.rawQuery(unionSelect, docSearch);
				
				while(c.moveToNext())
				{
					// col1 is the document id, col3 the field label and sol the field type id. The
					// solution query and docDict use these values.
					int col1 = c.getInt(0);
					String col3 = c.getString(2);
					int sol = c.getInt(4);
					
					String solutionQuery = "SELECT s.name,l.content from ivsolution l join fieldtypesite s on l.fieldtype_id = s.fieldtype_id join solution s on s.id = l.solution_id where l.document_id = ? and l.fieldtype_id = ? ";
					
					if(sites.size() > 0)
					{
						solutionQuery += "and s.site_id in (0,";
						
						int count = 0;
						
						for(AnalysisItem site : sites)
						{
							count++;
							
							if(count < sites.size())
								solutionQuery += site.getRowId() + ",";
							else
								solutionQuery += site.getRowId();
						}
						
						solutionQuery += ") ";
					}
					
					if(solutions.size() > 0)
					{
						solutionQuery += "and l.solution_id in (";
						
						int count = 0;
						
						for(AnalysisItem solution : solutions)
						{
							count++;
							
							if(count < solutions.size())
								solutionQuery += solution.getRowId() + ",";
							else
								solutionQuery += solution.getRowId();
						}
						
						solutionQuery += ") ";
					}
					
					// Solution levels are looked up by the row's own document id and field type.
					String[] solutionSearch = new String[]{
							String.valueOf(col1),
							String.valueOf(sol)
					};
					
					Cursor s = mDb.rawQuery(solutionQuery, solutionSearch);
					
					while(s.moveToNext())
					{
						String solution = s.getString(0);
						int level = s.getInt(1);
						
						// The same rule as in getContentForPair: names that are null and levels of
						// -1 are skipped, and the first level per solution name under a label
						// wins.
						if(solution != null && level != -1)
						{
							if(!solutionDict.containsKey(col3))
							{
								HashMap<String, Integer> tmp = new HashMap<String, Integer>();
								tmp.put(solution, level);
								solutionDict.put(col3, tmp);
							}
							else if(!solutionDict.get(col3).containsKey(solution))
							{
								solutionDict.get(col3).put(solution, level);
							}
						}
					}
					
					s.close();
					
					String content = c.getString(3);
					
					// Field type 14 becomes the title. No filter warning is added in this
					// renderer.
					if(sol == 14)
						docDict.put(sol, String.format(Locale.US, "<a name=\"f%d\"><div class=\"title\">%s</div></a>", sol, content));
					else
						docDict.put(sol, String.format(Locale.US, "<a name=\"f%d\"><div id=\"h%d\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('h%d')\"><span class=\"fieldname\">%s</span></div></a><div id=\"f%d\" class=\"content\"><div class=\"placeholder\"></div>%s</div>", sol, sol, sol, sol, col3, sol, content));
				}
				// The synthetic field maps to the element id used below. fieldOrder holds only
				// this field, and it is later stored as the current field order.
				dict.put(ivcinteractions, "fivcinteractions");
				fieldOrder.add(ivcinteractions);
				
				// Placeholder section for drug-drug compatibility, with header id hivcinteractions
				// and content id fivcinteractions, showing loading text. The loop below places it
				// by the user's order at key -1.
				docDict.put(-1, "<a id=\"ivcinteractions\"><div id=\"hivcinteractions\" class=\"headerExpanded\" onclick=\"collapse('fivcinteractions'); toggleHeaderExpanded('hivcinteractions')\"><span class=\"fieldname\">Drug-Drug Compatibility</span></div></a><div class=\"content\" id=\"fivcinteractions\">Loading Drug-Drug Compatibility...</div>");
				
				for(DocumentField value : userViewOrder)
				{
					String viewFieldString = docDict.get(value.getFieldId());
					
					if(viewFieldString != null)
					{
						StringBuilder ivcTableHtml = new StringBuilder();
						
						if(solutionDict.containsKey(value.getFieldTitle()))
						{
							ivcTableHtml.append(String.format(Locale.US, "<div><div class=\"ivc_table_label\" >%s</div>", value.getFieldTitle()));
							ivcTableHtml.append(getHtmlTableWithSolutionDict(solutionDict.get(value.getFieldTitle()), solutions));
							ivcTableHtml.append("</div>");
							
							// Unlike getContentForPair, the closing wrapper div is already inside
							// ivcTableHtml before it replaces the placeholder.
							viewFieldString = viewFieldString.replace("<div class=\"placeholder\"></div>", ivcTableHtml);
						}
						
						builder.append(viewFieldString);
					}
				}
				
				for(DocumentField df : userViewOrder)
				{
					if(!df.isExpanded())
					{
						String hName,fName;
						// The synthetic field uses named element ids, while real fields use h<id>
						// and f<id>, so the collapse script targets the right elements.
						if(df.getFieldId() == -1)
						{
							hName = "hivcinteractions";
							fName = "fivcinteractions";
						}
						else
						{
							hName = String.format(Locale.US, "h%d", df.getFieldId());
							fName = String.format(Locale.US, "f%d", df.getFieldId());
						}
						
						builder.append(String.format(Locale.US, "<script language=\"javascript\">document.getElementById(\"%s\").style.display=\"none\";document.getElementById(\"%s\").className=\"headerCollapsed\";</script>", fName, hName));
					}
				}
				
				builder.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>");
				builder.append("</body></html>");
				
				document.setFieldDictionary(dict);
				document.setUserViewFieldOrder(userViewOrder);
				// viewFieldOrder receives currentFieldOrder (the database fields plus the
				// synthetic field). currentFieldOrder receives fieldOrder, which holds only the
				// synthetic field.
				document.setViewFieldOrder(currentFieldOrder);
				document.setCurrentFieldOrder(fieldOrder);
			}
		}
		catch (SQLException ex)
		{
			Log.e("Lexicomp", ex.getMessage());
		}
		finally
		{
			if (c != null && !c.isClosed())
				c.close();
		}
		
		return builder.toString();
	}
	
	// builds the drug-drug compatibility section for an IVC drug document
	public String getInteractionFieldContentForIVCDrugDocument(IVCDrugDocument document)
	{
		// Lists every drug paired with the document's item under the document's site and solution
		// filters. Each drug gets a collapsible block of compatibility tables and a link that
		// encodes the ids and filters.
		StringBuilder builder = new StringBuilder();
		
		Boolean first = true;
		Boolean second = true;
		
		// Builds "sol" followed by name?rowid entries joined by commas. Solutions A (row 3) and B
		// (row 8) give "solA?3,B?8". With no solutions it stays "sol".
		String solutionStr = "sol";
		
		AnalysisItem selSolution = null;
		List<AnalysisItem> solutions = document.getSolutionList();
		if(solutions != null)
		{
			Iterator<AnalysisItem> solutionIterator =  document.getSolutionList().iterator();
			
			while(solutionIterator.hasNext())
			{
				selSolution = solutionIterator.next();
				
				if(!first)
					solutionStr += ",";
				else
					first = false;
				
				solutionStr += String.format(Locale.US, "%s?%d", selSolution.getName(), selSolution.getRowId());
			}
		}
		
		// Sites are encoded the same way after the prefix "sit". The separate flag keeps the first
		// site entry without a leading comma.
		String siteStr = "sit";
		AnalysisItem selSite = null;
		List<AnalysisItem> sites = document.getSiteList();
		if(sites != null)
		{
			Iterator<AnalysisItem> siteIterator =  sites.iterator();
			
			while(siteIterator.hasNext())
			{
				selSite = siteIterator.next();
				
				if(!second)
					siteStr += ",";
				else
					second = false;
				
				siteStr += String.format(Locale.US, "%s?%d", selSite.getName(), selSite.getRowId());
			}
		}
		
		// Its size() calls mean the document's site and solution lists must not be null, whatever
		// the checks above allowed.
		List<AnalysisPair> pairs = getPairsForIVCDocument(document);
		
		// Keys are the other drug of each pair, sorted by AnalysisItem.compareTo. If two pairs
		// share that other drug, the later pair replaces the earlier one.
		TreeMap<AnalysisItem, AnalysisPair> pairDict = new TreeMap<AnalysisItem, AnalysisPair>();
		Iterator<AnalysisPair> pairIterator = pairs.iterator();
		
		AnalysisPair p;
		while(pairIterator.hasNext())
		{
			p = pairIterator.next();
			
			// When the base item compares equal to the document's item, the interacting item is
			// the key; otherwise the base item is.
			if(p.getBaseItem().compareTo(document.getItem()) == 0)
				pairDict.put(p.getInteractingItem(), p);
			else
				pairDict.put(p.getBaseItem(), p);
		}
		
		AnalysisItem key;
		AnalysisPair value = null;
		
		builder.append("<div id=\"ivccontent\" class=\"block\">");
		
		for(Map.Entry<AnalysisItem, AnalysisPair> entry : pairDict.entrySet())
		{
			key = entry.getKey();
			value = entry.getValue();
			builder.append(String.format(Locale.US, "<div class=\"collapsible\"><span class=\"collapsible-title\">%s</span>", key.getName()));
			builder.append("<div class=\"collapsible-wrap\">");
			
			// The cast holds for pairs from getPairsForItemSiteSolution, which creates only
			// IVCPair objects.
			IVCPair ivcPair = (IVCPair)value;
			
			// Each key of the pair's solution dictionary is a field label. One labelled table is
			// written per label, using the pair's own solution list for the columns.
			for(String solution : ivcPair.getSolutionDict().keySet())
			{
				HashMap<String, Integer> solutionDicts = (HashMap<String, Integer>) ivcPair.getSolutionDict().get(solution);
				builder.append(String.format(Locale.US, "<div class=\"ivc_table_label\">%s</div><div>%s</div>", solution, getHtmlTableWithSolutionDict(solutionDicts, ivcPair.getSolutionList())));
			}
			
			// The link packs, separated by colons, the two row ids (ida, idb), the two generic ids
			// (gda, gdb), the level, the document id and the two filter strings. With no filters
			// it reads like "ivcpair:ida12:idb30:gda5:gdb9:lvl3:did77:sol:sit".
			builder.append(String.format(Locale.US, "<div class=\"ivc_more_info\"><a href=\"ivcpair:ida%d:idb%d:gda%d:gdb%d:lvl%d:did%d:%s:%s\">See more information</a></div></div></div>", document.getItem().getRowId(), key.getRowId(),document.getItem().getGenericId(), key.getGenericId(), value.getLevel(), value.getDocId(), solutionStr, siteStr));
		}
		
		builder.append("</div>");
		
		return builder.toString();
	}
	
	@Override
	public boolean containsGlobalId(int globalId)
	{
		boolean result = false;
		Cursor cursor = null;
		// The reference is read before the lock is taken. If mDb is null or closed, the method
		// returns false without trying to open it.
		SQLiteDatabase db = mDb;
		
		try
		{
			if(db == null || !db.isOpen())
				return false;
			
			synchronized(this)
			{
				openConnection();
				cursor = db.rawQuery("SELECT globalid FROM document WHERE globalid = ? LIMIT 1;", new String[]{String.valueOf(globalId)});
				
				// LIMIT 1 with moveToNext gives true as soon as one document carries the global
				// id.
				result = cursor.moveToNext();
			}
		} 
		catch (SQLException ex)
		{
			Log.e("Lexicomp", ex.getMessage());
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return result;
	}
	
	/**
	 * The table-of-contents entry whose document has this global id, or null when there is none or
	 * the database cannot be opened.
	 */
	public IVCTocItem getTocItemByDocumentGlobalId(String globalId)
	{
		IVCTocItem tocItem = null;
		Cursor cursor = null;
		
		try
		{
			synchronized(this)
			{
				if (!openConnection())
					return null;
				
				// Only the first row is used. Without ORDER BY, which index item comes first is up
				// to SQLite when several match.
				cursor = mDb.rawQuery("SELECT i.id, i.name, id.document_id, i.indextype_id FROM indexitem i JOIN indexitem_document id ON id.indexitem_id = i.id JOIN document d ON d.id = id.document_id WHERE d.globalid = ? LIMIT 1;", new String[]{globalId});
				
				if (cursor.moveToFirst())
				{
					// Columns map in order to index item id, name, document id and index type id.
					tocItem = new IVCTocItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
				}
			}
		}
		catch (SQLException ex)
		{
			Log.e("Lexicomp", ex.getMessage());
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return tocItem;
	}
	
	/**
	 * Builds a table of solution names over status icons, six columns per row pair. Returns an
	 * empty string when the dictionary is empty.
	 */
	private String getHtmlTableWithSolutionDict(HashMap<String, Integer> solutionDict, List<AnalysisItem> solutionList)
	{
		// if the solution dictionary is empty, return empty
		if(solutionDict.size() == 0)
			return "";
		
		List<AnalysisItem> solutionsToUse = solutionList;
		
		// An empty solution list means no solution filter, so every solution row from section 3 of
		// getItemCursorForSection becomes a column.
		if(solutionList.size() == 0)
		{
			solutionsToUse = new ArrayList<AnalysisItem>();
			
			// if there were no solutions to use, then we were filtering by all solutions, so get the list of all solutions
			Cursor c = getItemCursorForSection(null, 3);
			
			while(c.moveToNext())
			{
				// Column 1 is read as the row id and column 2 as the name, matching the select
				// order of the section 3 queries.
				int rowId = c.getInt(1);
				String name = c.getString(2);
				
				AnalysisItem item = new AnalysisItem(this, rowId, name, -1);
				solutionsToUse.add(item);
			}
			
			c.close();
		}
		
		StringBuilder topRowOfNames = new StringBuilder();
		StringBuilder bottomRowOfImages = new StringBuilder();
		StringBuilder combinedRowsOf6 = new StringBuilder();
		
		topRowOfNames.append("<tr>");
		bottomRowOfImages.append("<tr>");
		
		String solutionName;
		int col = 1;
		boolean isEvenColumn = true;
		
		// Icons are chosen by looking up the solution's name in the dictionary. A name with no
		// entry gets the no-info image.
		for(AnalysisItem solution : solutionsToUse) // iterate the list so every solution gets a column, not just those in the dict
		{
			solutionName = solution.getName();
			
			// Columns alternate between even and odd classes. The flag is reset at each new row so
			// every row starts even.
			String evenClass = isEvenColumn ? "ivc_compatibility_even_col" : "ivc_compatibility_odd_col";
			topRowOfNames.append(String.format(Locale.US, "<td class=\"ivc_compatibility_header %s\">%s</td>", evenClass, solutionName));
			
			String imgSrc = "";
			if(solutionDict.containsKey(solutionName))
			{
				int level = solutionDict.get(solutionName);
				
				// Compatible
				if(level == 5)
					imgSrc = "file:///android_asset/ivc_compatible.png";
				
				// Conflicting
				else if(level == 3)
					imgSrc = "file:///android_asset/ivc_conflict.png";
				
				// incompatible
				else if(level == 1)
					imgSrc = "file:///android_asset/ivc_incompatible.png";
				
				// anything that we don't have image info for
				else
					imgSrc = "file:///android_asset/ivc_no_info.png";
			}
			else
			{
				imgSrc = "file:///android_asset/ivc_no_info.png";
			}
			
			bottomRowOfImages.append(String.format(Locale.US, "<td class=\"ivc_compatibility_content %s\"><img src=\"%s\" /></td>", isEvenColumn ? "ivc_compatibility_even_col" : "ivc_compatibility_odd_col", imgSrc));
			
			// A row pair is flushed after every sixth column unless that column is the last. With
			// 14 solutions, rows are flushed at columns 6 and 12 and columns 13 and 14 stay open;
			// with exactly 6, nothing is flushed and the open row closes below.
			if ((col % 6 == 0) && (col > 0) && (col != solutionsToUse.size()))
			{
				topRowOfNames.append("</tr>");
				bottomRowOfImages.append("</tr>");
				combinedRowsOf6.append(String.format(Locale.US, "%s%s<tr><td colspan=\"6\" class=\"ivc_table_spacer\"></td></tr>", topRowOfNames, bottomRowOfImages));
				
				topRowOfNames.setLength(0);
				topRowOfNames.append("<tr>");
				bottomRowOfImages.setLength(0);
				bottomRowOfImages.append("<tr>");
				
				// each new row starts on an even column
				isEvenColumn = true;
			}
			else
			{
				isEvenColumn = !isEvenColumn;
			}
			
			col++;
		}
		
		// Closes the row still open, which holds the last one to six columns, and appends it after
		// the completed rows.
		topRowOfNames.append("</tr>");
		bottomRowOfImages.append("</tr>");
		
		return String.format(Locale.US, "<table class=\"ivc_compatibility\">%s%s%s</table>", combinedRowsOf6, topRowOfNames, bottomRowOfImages);
	}
	
	/**
	 * Creates the temp table temp_generic, holding rowid, generic id and name of the given items,
	 * which the multi-item pair query joins twice. CREATE fails if the table already exists, so
	 * callers drop it first; errors are logged and swallowed.
	 */
	private void createTemp(List<AnalysisItem> items){
		StringBuilder str = new StringBuilder();
		StringBuilder sql = new StringBuilder();
		try{
			boolean first = true;
			for(AnalysisItem i : items){
				if(first){
					first = false;
				}
				else{
					str.append(",");
				}
				
				// Row ids are joined with commas and no spaces. Items with row ids 3, 9 and 12
				// give "3,9,12".
				str.append(String.valueOf(i.getRowId()));
			}
			sql.append("create temp table temp_generic as ");
			sql.append("select i.rowid as rowid, i.generic_id as id, i.name as name from item i ");
			sql.append("where i.rowid in (").append(str).append(")");
			// Locks mDb rather than this. The shown caller already holds the instance lock when it
			// calls this method.
			synchronized(mDb){
				openConnection();
				mDb.execSQL(sql.toString());
			}
		}
		catch(SQLException sqle){
			ActivityUtils.logError(sqle);
		}
	}
	
	private void dropTemp(){
		try{
			synchronized(this){
				// IF EXISTS lets this run when no temp table is present. It does not open the
				// connection, so the caller must have done so.
				mDb.execSQL("drop table if exists temp_generic");
			}
		}
		catch(SQLException sqle){
			Log.e("Lexicomp",sqle.getMessage());
		}
	}
	
	@Override
	public Cursor getItemCursorForSection(String searchFilter,
			int sectionType) {
		// Delegates with -1 for both limit and offset, which adds no LIMIT or OFFSET clause.
		return getItemCursorForSection(searchFilter,-1,-1,sectionType);
	}
	
	@Override
	public Cursor getItemCursorForSection(String searchFilter, int sectionType,
			Boolean sortByOverallPosition) {
		// sortByOverallPosition is not passed on, so this behaves like the two-argument overload.
		return getItemCursorForSection(searchFilter,-1,-1,sectionType);
	}
	
	/**
	 * Section 0 lists drugs, 1 sites, and 3 or 4 solutions; any other section type returns null,
	 * as does an SQL error. Every query selects _id, a second id column, name and typeSol, which
	 * getIndexItem reads, and the caller must close the cursor.
	 */
	private Cursor getItemCursorForSection(String searchFilter, int limit,
			int offset, int sectionType)
	{
		Cursor cursor = null;
		
		// The branch is chosen by the product id of the IVC database held by the account manager,
		// not by this instance's own id. With 1504, rows come from the indexitem tables instead of
		// item and solution.
		int king = mApplication.getAccountManager().getIVCDatabase().getProductId();
		
		try
		{
			if (sectionType == 0)
			{
				// Drugs
				
				String[] args = null;
				String sql = "";
				
				if(searchFilter != null)
				{
					// The filter becomes a substring LIKE pattern. For example "cef" becomes
					// "%cef%" and matches any name containing it, ignoring ASCII case under
					// SQLite's default LIKE.
					args = new String[]{"%"+searchFilter+"%"};
					
					// sortorder puts names whose section is '#' after all other sections, then
					// sorts by name without case.
					if(king == 1504)
						sql = "select d.id as _id, id.document_id as generic_id, d.name, 0 as typeSol, section, case when section <> '#' then 1 else 2 end as sortorder from indexitem d, indexitem_document id where d.indextype_id = 1 and d.name like ? and d.id = id.indexitem_id order by sortorder, name collate nocase asc";
					else
						sql = "select rowid _id, generic_id id, name, 0 as typeSol, section, case when section <> '#' then 1 else 2 end as sortorder from item where name like ? order by sortorder, name collate nocase asc";
				}
				else
				{
					if(king == 1504)
						sql = "select d.id as _id, id.document_id as generic_id, d.name, 0 as typeSol, section, case when section <> '#' then 1 else 2 end as sortorder from indexitem d, indexitem_document id where d.indextype_id = 1 and d.id = id.indexitem_id order by sortorder, name collate nocase asc";
					else
						sql = "select rowid _id, generic_id id, name, 0 as typeSol, section, case when section <> '#' then 1 else 2 end as sortorder from item order by sortorder, name collate nocase asc";
				}
				
				// Limit and offset are appended as numbers, and only when not -1. The two public
				// overloads always pass -1.
				if(limit != -1)
					sql += " limit " + limit;
				
				if(offset != -1)
					sql += " offset " + offset;
				
				openConnection();
				cursor = mDb.rawQuery(sql, args);
			}
			else if (sectionType == 3 || sectionType == 4)
			{
				// Solutions
				String[] args = null;
				String query = "";
				
				if (searchFilter != null)
				{
					args = new String[]{"%"+searchFilter+"%"};
					
					// With product id 1504, solutions are index items of type 2, as drugs above
					// are type 1. Otherwise they come from the solution table with -2 as the
					// second column and typeSol 1.
					if(king == 1504)
						query = "select d.id _id, id.document_id generic_id, d.name, 1 as typeSol from indexitem d, indexitem_document id where d.indextype_id = 2 and d.name like ? and d.id = id.indexitem_id order by name";
					else
						query = "select id _id, -2, name, 1 as typeSol from solution where name like ? order by name";
				}
				else
				{
					if(king == 1504)
						query = "select d.id _id, id.document_id generic_id, d.name, 1 as typeSol from indexitem d, indexitem_document id where d.indextype_id = 2 and d.id = id.indexitem_id order by name";
					else
						query = "select id _id, -2, name, 1 as typeSol from solution order by name";
				}
				
				if(limit != -1)
					query += " limit "+limit;
				
				if(offset != -1)
					query += " offset "+offset;
				
				openConnection();
				cursor = mDb.rawQuery(query,args);
			}
			else if (sectionType == 1)
			{
				// Sites
				String[] args = null;
				String query = "";
				
				if (searchFilter != null)
				{
					args = new String[]{"%"+searchFilter+"%"};
					
					// Sites get -1 as their second column and typeSol 0, so getIndexItem marks
					// them as not solutions.
					query = "select id _id, -1, name, 0 as typeSol from site where name like ? order by name";
				}
				else
				{
					query = "select id _id, -1, name, 0 as typeSol from site order by name";
				}
				
				if(limit != -1)
					query += " limit "+limit;
				
				if(offset != -1)
					query += " offset "+offset;
				
				openConnection();
				cursor = mDb.rawQuery(query,args);
			}
		} 
		catch (SQLException ex)
		{
			ActivityUtils.logError(ex);
		}
		
		return cursor;
	}
	
	@Override
	public AnalysisItem getItemForGlobalID(int globalID) {
		
		// Returns null at once for product id 1504, without touching the database.
		int king = mApplication.getAccountManager().getIVCDatabase().getProductId();
		Cursor cursor = null;
		
		AnalysisItem item = null;
		
		if(king == 1504)
		{
			return null;
		}
		
		try
		{
			synchronized(this)
			{
				if (!openConnection()) 
					return item;
				
				// Picks the item whose generic has this global id and whose name equals that
				// generic's name. Both placeholders take the same global id.
				String query = "SELECT generic_id, rowid, name FROM item WHERE generic_id IN (SELECT id FROM generic WHERE global_id = ?) AND name IN (SELECT name FROM generic WHERE global_id = ?)";
				String[] args = new String[]{String.valueOf(globalID), String.valueOf(globalID)};
				cursor = mDb.rawQuery(query, args);
				
				if(cursor.moveToFirst())
				{
					int col0 = cursor.getInt(0);
					int col1 = cursor.getInt(1);
					String col2 = cursor.getString(2);
					
					// Only the first match is used, built from rowid, name and generic id.
					item = new AnalysisItem(this, col1, col2, col0);
				}
			}
		} 
		catch (SQLException ex)
		{
			Log.e("Lexicomp", ex.getMessage());
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return item;
	}
	
	@Override
	public List<AnalysisPair> getPairsForItem(AnalysisItem item) {
		// Wraps one item with no site or solution filters, so the single-item query branch runs.
		List<AnalysisItem> items = new ArrayList<AnalysisItem>();
		items.add(item);
		return getPairsForItemSiteSolution(items, new ArrayList<AnalysisItem>(), new ArrayList<AnalysisItem>());
	}
	
	private List<AnalysisPair> getPairsForIVCDocument(IVCDrugDocument document)
	{
		// The document's own site and solution lists are passed on as they are, so they must not
		// be null.
		List<AnalysisItem> items = new ArrayList<AnalysisItem>();
		
		items.add(document.getItem());
		List<AnalysisItem> sites = document.getSiteList();
		List<AnalysisItem> solutions = document.getSolutionList();
		return getPairsForItemSiteSolution(items, sites, solutions);
	}
	
	@Override
	public List<AnalysisPair> getPairsForSelection(AnalysisSelection selection)
	{
		// Drugs come from section 0 and sites from section 1, the ids used by getSelection.
		List<AnalysisItem> items = getSelectionByIVCSection(selection, 0);
		List<AnalysisItem> sites = getSelectionByIVCSection(selection, 1);
		List<AnalysisItem> solutions = new ArrayList<AnalysisItem>();
		
		for(AnalysisSection section : selection.getSections())
		{
			// Solutions from both solution sections are combined, so one selected in both appears
			// twice in the IN list.
			if(section.getSectionID() == 3 || section.getSectionID() == 4) // sections 3 and 4 both hold solutions
				solutions.addAll(section.getSelection());
		}

		return getPairsForItemSiteSolution(items, sites, solutions);
	}
	
	/**
	 * Reads compatibility rows in which the item's generic id appears as drug 1 or drug 2 and the
	 * method is set, grouped per method, type and names with a row count. mDb is used without
	 * calling openConnection, so the connection must already be open.
	 */
	public List<AnalysisPair> getTrisselsPairsForSingleProduct(AnalysisItem item)
	{
		List<AnalysisPair> pairs = new ArrayList<AnalysisPair>();
		
		// The database looked up by product id 1504 is handed to every pair built below.
		UpdatableDatabase trisselsDb = ((LexiApplication)(mContext.getApplicationContext())).getAccountManager().getUpdatableDatabaseByProductId(1504);
		
		Cursor cursor = null;
		
		try
		{
			synchronized(this)
			{
				int sqlItemId = item.getGenericId();
				String query = "select method, compat_type, drug_1_name, drug_1_document_id, drug_2_name, drug_2_document_id, soln_name, soln_document_id, document_id, count(document_id) ";
				query += "from compatibility where (((drug_1_document_id  = ? ) or (drug_2_document_id = ? )) and (method IS NOT NULL)) group by method, compat_type, drug_1_name, drug_2_name, soln_name order by drug_1_name, drug_2_name;";
				String[] args = new String[]{
						Integer.toString(sqlItemId),
						Integer.toString(sqlItemId)
				};
				
				cursor = mDb.rawQuery(query, args);
				
				while(cursor.moveToNext())
				{
					String method = cursor.getString(0);
					String compatType = cursor.getString(1);
					String drug1_name = cursor.getString(2);
					int drug1_id = cursor.getInt(3);
					String drug2_name = cursor.getString(4);
					int drug2_id = cursor.getInt(5);
					String soln_name = cursor.getString(6);
					int soln_id = cursor.getInt(7);
					int docId = cursor.getInt(8);
					int compatCount = cursor.getInt(9);
					
					int okRating = compatType.equals("I") ? 1 : compatType.equals("U") ? 3 : compatType.equals("C") ? 5 : -1;
					
					// Items built here use the document id both as row id and as generic id, which
					// later lookups rely on.
					AnalysisItem drug1 = new AnalysisItem(this, drug1_id, drug1_name, drug1_id);
					
					// Drug-drug rows are oriented so the queried item is the base: if drug 1 is
					// not the item, drug 2 goes first. Drug-solution rows always keep drug 1 as
					// base and the solution as the interacting item.
					if(drug2_name != null)
					{
						AnalysisItem drug2 = new AnalysisItem(this,drug2_id,drug2_name, drug2_id);
						drug2.setIsSolution(false);
						
						if(drug1_id != item.getGenericId()){
							pairs = addPairCombiningWhereNeeded(pairs,docId,trisselsDb, drug2, drug1, okRating,method,compatCount);
						}
						else
							pairs = addPairCombiningWhereNeeded(pairs,docId,trisselsDb, drug1, drug2, okRating,method,compatCount);
					}
					else if(soln_name != null)
					{
						AnalysisItem soln = new AnalysisItem(this, soln_id, soln_name, soln_id);
						soln.setIsSolution(true);
						
						pairs = addPairCombiningWhereNeeded(pairs,docId,trisselsDb, drug1, soln, okRating,method,compatCount);
					}
				}
			}
		} 
		catch (SQLException ex)
		{
			Log.e("Lexicomp", ex.getMessage());
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		android.os.Debug.isDebuggerConnected();
		return pairs;
	}
	
	public List<AnalysisPair> getTrisselsPairsForSelection(AnalysisSelection selection){
		// Drugs come from section 0 but solutions only from section 4, the selectable solution
		// section.
		List<AnalysisItem> drugs = getSelectionByIVCSection(selection, 0);
		List<AnalysisItem> solns = getSelectionByIVCSection(selection, 4);
		List<AnalysisPair> pairs = new ArrayList<AnalysisPair>();
		UpdatableDatabase trisselsDb = ((LexiApplication)(mContext.getApplicationContext())).getAccountManager().getUpdatableDatabaseByProductId(1504);
		Cursor c = null;
		
		try{
			synchronized(this){
				
				// Builds ", "-separated generic ids and trims the last separator. Ids 5 and 9 give
				// "5, 9"; with no drugs the list stays empty.
				StringBuilder verifyItems = new StringBuilder();
				for(AnalysisItem d : drugs)
					verifyItems.append("" + d.getGenericId() + ", ");

				if(drugs.size() > 0)
					verifyItems.setLength(verifyItems.length() - 2);
				
				StringBuilder solnIds = new StringBuilder();
				for(AnalysisItem d : solns)
					solnIds.append("" + d.getGenericId() + ", ");
				
				if(solns.size() > 0)
					solnIds.setLength(solnIds.length() -2);

				openConnection();
				
				// Drug-drug rows need both drugs among the selected ones. When solutions are
				// selected, drug-solution rows for the selected drugs and solutions are added with
				// OR.
				String query = "select method, compat_type, drug_1_name, drug_1_document_id, drug_2_name, drug_2_document_id, soln_name, soln_document_id, document_id, count(document_id)" +
						"from compatibility where (((drug_1_document_id in (" + verifyItems.toString() + ") and drug_2_document_id in (" + verifyItems.toString() + "))";
				
				if(solns.size() > 0)
					query += "or (drug_1_document_id in (" + verifyItems.toString() + ") and soln_document_id in (" + solnIds.toString() + "))";
				
				// Grouping by method, type and the three document ids collapses repeated studies
				// into one row with their count.
				query += ") and method is not null) group by method, compat_type, drug_1_document_id, drug_2_document_id, soln_document_id;";

				c = mDb.rawQuery(query, null);
				
				while(c.moveToNext()){
					String method = c.getString(0);
					String compatType = c.getString(1);
					String drug1_name = c.getString(2);
					int drug1_id = c.getInt(3);
					String drug2_name = c.getString(4);
					int drug2_id = c.getInt(5);
					String soln_name = c.getString(6);
					int soln_id = c.getInt(7);
					int docId = c.getInt(8);
					int count = c.getInt(9);
					
					int okRating = compatType.equals("I") ? 1 : compatType.equals("U") ? 3 : compatType.equals("C") ? 5 : -1;
					
					AnalysisItem drug1 = new AnalysisItem(this, drug1_id, drug1_name, drug1_id);
					
					if(drug2_name != null){

						// A drug-drug row is kept only if drug 2's generic id is one of the
						// selected drugs; otherwise the row is skipped.
						boolean pass = false;
						for(AnalysisItem d : drugs){
							if(d.getGenericId() == drug2_id){
								pass = true;
								break;
							}
						}
						
						if(!pass)
							continue;

						AnalysisItem drug2 = new AnalysisItem(this,drug2_id,drug2_name, drug2_id);
						drug2.setIsSolution(false);
						pairs = addPairCombiningWhereNeeded(pairs,docId,trisselsDb, drug1, drug2, okRating,method,count);
						
					}
					else{
						// Rows with neither a second drug nor a solution name are skipped.
						if(soln_name == null){
							continue;
						}
						
						AnalysisItem soln = new AnalysisItem(this, soln_id, soln_name, soln_id);
						soln.setIsSolution(true);
						pairs = addPairCombiningWhereNeeded(pairs,docId,trisselsDb, drug1, soln, okRating,method,count);
						
					}
				}
			}
		}
		catch(SQLException sqle){
			Log.e("Lexicomp", sqle.getMessage());
		}
		finally{
			if (c != null && !c.isClosed()) c.close();
		}
		
		if (!android.os.Debug.isDebuggerConnected()){
			String drugnames = "";
			String solnnames = "";
			for (AnalysisItem d : drugs){
				drugnames += d.getName() + ", ";
			}
			for (AnalysisItem d : solns){
				solnnames += d.getName() + ", ";
			}
		}			
		return pairs;
	}
	
	public List<IVCStudyTrissels> getTrisselsStudiesForSinglePair(AnalysisPair pair){
		List<IVCStudyTrissels> pairs = new ArrayList<IVCStudyTrissels>();
		// Row ids are used as compatibility document ids, matching the Trissels pair items built
		// with the same id twice.
		int docIdDrug1 = pair.getBaseItem().getRowId();
		int docIdDrug2 = pair.getInteractingItem().getRowId();
		// The cast requires an IVCPairTrissels, whose site holds the method that grouped the pair.
		String method = ((IVCPairTrissels)pair).getSite();
		UpdatableDatabase trissels = ((LexiApplication)(mContext.getApplicationContext())).getAccountManager().getUpdatableDatabaseByProductId(1504);
		
		Cursor c = null;
		
		try{
			synchronized(this){
				// Opens the connection only when mDb is null or closed. If the open fails, the
				// empty list is returned.
				if (mDb == null || !mDb.isOpen())
				{
					if (!openConnection())
						return pairs;
				}
				
				String query;
				
				// A solution pair is looked up with drug 1 as base and the solution as interacting
				// item, the order the Trissels pair methods create. A null takes the second
				// vehicle column's place.
				if(pair.getInteractingItem().isSolution() || pair.getBaseItem().isSolution())
				{
					query = "select document_id, drug_1_name, soln_name, drug_1_conc, soln_conc, drug_1_units, soln_units, drug_1_vehicle, null, compat_type from compatibility where drug_1_document_id= ? and soln_document_id = ? and drug_2_document_id ISNULL and method = ? order by compat_type DESC;";
					
					String[] args = new String[]{
							Integer.toString(docIdDrug1),
							Integer.toString(docIdDrug2),
							method
					};
					
					c = mDb.rawQuery(query, args);
				}
				else
				{
					// Drug-drug studies match either drug order, and each id and the method is
					// bound once per placeholder.
					query = "select document_id, drug_1_name, drug_2_name, drug_1_conc, drug_2_conc, drug_1_units, drug_2_units, drug_1_vehicle, drug_2_vehicle, compat_type from compatibility where ((drug_1_document_id= ? and drug_2_document_id = ?) or (drug_2_document_id= ? and drug_1_document_id = ?)) and method = ? order by compat_type DESC;";
					
					String[] args = new String[]{
							Integer.toString(docIdDrug1),
							Integer.toString(docIdDrug2),
							Integer.toString(docIdDrug1),
							Integer.toString(docIdDrug2),
							method
					};
					
					c = mDb.rawQuery(query, args);
				}
				
				while(c.moveToNext()){
					int okRating = c.getString(9).equals("I") ? 1 : 
						c.getString(9).equals("U") ? 3 : 
							c.getString(9).equals("C") ? 5 : -1;
					int docId = c.getInt(0);
					
					String drug1_name = c.getString(1);
					String drug2_name = c.getString(2);
					
					String drug1_conc = c.getString(3);
					String drug2_conc = c.getString(4);
					
					String drug1_units = c.getString(5);
					String drug2_units = c.getString(6);
					
					String drug1_vehicle = c.getString(7);
					String drug2_vehicle = c.getString(8);
					
					IVCStudyTrissels pairToAdd = new IVCStudyTrissels(docId, drug1_name, drug2_name, drug1_conc, drug2_conc, drug1_units, drug2_units, drug1_vehicle, drug2_vehicle, okRating, trissels);
					
					pairs.add(pairToAdd);
				}
			}
		}
		catch(SQLException sqle){
			Log.e("Lexicomp",sqle.getMessage());
		}
		finally{
			if (c != null && !c.isClosed()){
				c.close();
			}
		}
		
		android.os.Debug.isDebuggerConnected();
		
		// The final order comes from IVCStudyTrissels' natural ordering, which replaces the SQL
		// ordering by compat_type.
		Collections.sort(pairs);
		return pairs;
	}
	
	public String getContentForTrisselsStudy(IVCStudyTrissels pair)
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append("<html><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>");
		builder.append("<style type=\"text/css\">");
		NotesDatabase notesDb = ((LexiApplication)(mContext.getApplicationContext())).getAccountManager().getNotesDb();
		builder.append(notesDb.getCSSTheme());
		// Appends CSS for div-based tables with the rTable classes after the theme.
		builder.append(" div.rTable {display: table; width: 100%; margin: 10 0 10 -3;} div.rTableRow {display: table-row; } div.rTableHeading {display: table-header-group;} div.rTableCell, div.rTableHead { display: table-cell; \tpadding: 3px 10px; border: 1px solid #999999;} div.rTableHeading {display: table-header-group;\tfont-weight: bold; } div.rTableFoot { display: table-footer-group; font-weight: bold;} div.rTableBody {display: table-row-group;}");
		builder.append("</style>");
		builder.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script>");
		builder.append("<script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script>");
		builder.append("</head><body>");
		HashMap<DocumentField, String> dict = new HashMap<DocumentField, String>();
		List<DocumentField> fieldOrder = new ArrayList<DocumentField>();
		List<DocumentField> userViewOrder = new ArrayList<DocumentField>();
		List<DocumentField> currentFieldOrder = new ArrayList<DocumentField>();
		Cursor c = null;
		
		try
		{
			synchronized(this)
			{
				openConnection();
				
				String search[] = new String[]{
						String.valueOf(pair.getDocId())
				};
				
				// Reads every field of the study document in view sequence order.
				c = mDb.rawQuery("select distinct d.id, d.title, f.fieldtype_id, vf.label, f.content from document d, chapter c, viewfield vf, field f where d.id = ? and d.chapter_id = c.id and c.view_id = vf.view_id and d.id = f.document_id and vf.fieldtype_id = f.fieldtype_id order by vf.sequence;", search);
				
				// Collects the header values from the fields below and is written once, after the
				// rows are read.
				TrisselsStudyHeader header = new TrisselsStudyHeader();
				
				StringBuilder builder2 = new StringBuilder();
				
				DocumentField df;
				
				while(c.moveToNext())
				{
					int fieldId = c.getInt(2);
					String fieldName = c.getString(3);
					String content = c.getString(4);
					
					df = null;
					
					switch (fieldId)
					{
					// The title shows the study's two drug names instead of the field content.
					case 14:
						builder.append(String.format(Locale.US, "<a name=\"f%d\"><div id=\"%d\" class=\"title\"><div id=\"nam\" class=\"block\">%s / %s</div></div></a>", fieldId, fieldId, pair.getDrug1_name(), pair.getDrug2_name()));
						df = new DocumentField(fieldId, fieldName);
						break;
						
					// Header fields are turned from HTML into plain text with newlines removed and
					// given to the header object. They produce no section and no DocumentField.
					case 445: //Symbol
						content = Html.fromHtml(content).toString();
						header.setSymbolText(content.replace("\n", ""));
						break;
						
					case 625:
						content = Html.fromHtml(content).toString();
						header.setSolutionName(content.replace("\n", ""));
						break;
						
					case 2525:
						content = Html.fromHtml(content).toString();
						header.setDrug1Concentration(content.replace("\n", ""));
						break;
						
					case 2526:
						content = Html.fromHtml(content).toString();
						header.setDrug1ConcentrationUnits(content.replace("\n", ""));
						break;
						
					case 2523:
						content = Html.fromHtml(content).toString();
						header.setDrug1Vehicle(content.replace("\n", ""));
						break;
						
					case 2527:
						content = Html.fromHtml(content).toString();
						header.setDrug1Manufacturer(content.replace("\n", ""));
						break;
						
					case 2521:
						content = Html.fromHtml(content).toString();
						header.setDrug1Name(content.replace("\n", ""));
						break;
						
					case 2528:
						content = Html.fromHtml(content).toString();
						header.setDrug2Concentration(content.replace("\n", ""));
						break;
						
					case 2529:
						content = Html.fromHtml(content).toString();
						header.setDrug2ConcentrationUnits(content.replace("\n", ""));
						break;
						
					case 2524:
						content = Html.fromHtml(content).toString();
						header.setDrug2Vehicle(content.replace("\n", ""));
						break;
						
					case 2530:
						content = Html.fromHtml(content).toString();
						header.setDrug2Manufacturer(content.replace("\n", ""));
						break;
						
					case 2522:
						content = Html.fromHtml(content).toString();
						header.setDrug2Name(content.replace("\n", ""));
						break;
						
					case 2531:
						content = Html.fromHtml(content).toString();
						header.setSolutionConcentration(content.replace("\n", ""));
						break;
						
					case 2532:
						content = Html.fromHtml(content).toString();
						header.setSolutionConcentrationUnits(content.replace("\n", ""));
						break;
						
					case 2533:
						content = Html.fromHtml(content).toString();
						header.setSolutionManufacturer(content.replace("\n", ""));
						break;
						
					case 396: //Method
						content = Html.fromHtml(content).toString().replace("\n", "");
						// The method abbreviation is expanded, for example "Ysite" to "Y-Site".
						// Any other value is kept as it is and followed by " Compatibility Study".
						if (content.equals("Ysite")){
							content = "Y-Site";
						}
						else if (content.equals("Admix")){
							content = "Admixture";
						}
						else if (content.equals("Soln")){
							content = "Solution";
						}
						else if (content.equals("Syr")){
							content = "Syringe";
						}
						// Opens the method section in builder without closing it, so the header
						// appended later ends up inside this section.
						builder.append(String.format(Locale.US, "<a name=\"f%d\"><div id=\"%d\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('%d')\"><span class=\"fieldname\">%s</span></div></a><div id=\"f%d\" class=\"content\"><div class=\"placeholder\"></div>", fieldId, fieldId, fieldId, fieldId, content+" Compatibility Study", fieldId));
						df = new DocumentField(fieldId, content + " Compatibility Study");
						// The method section's closing div goes into builder2 at this point, so
						// default fields read before the method row fall inside the method section
						// and later ones follow it.
						builder2.append("</div>");
						break;
					
					// Fields without special handling become ordinary collapsible sections in
					// builder2, which is appended after the header.
					default:
						builder2.append(String.format(Locale.US, "<a name=\"f%d\"><div id=\"%d\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('%d')\"><span class=\"fieldname\">%s</span></div></a><div id=\"f%d\" class=\"content\"><div class=\"placeholder\"></div>%s</div>", fieldId, fieldId, fieldId, fieldId, fieldName, fieldId, content));
						df = new DocumentField(fieldId, fieldName);
						break;
					}
					
					// Only the title, method and default fields are recorded. Header fields are
					// left out of dict and currentFieldOrder.
					if(df != null)
					{
						dict.put(df, String.format(Locale.US, "%d", df.getFieldId()));
						currentFieldOrder.add(df);
					}
				}
				
				c.close();
				
				builder.append(header.toHtml());
				builder.append(builder2);
				builder.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>");
				builder.append("</body></html>");
				
				int viewId = -1;
				
				// Lists the view fields for the study document. The first row's v.id becomes the
				// view id, and the result is merged with the user's view as in the other
				// renderers.
				c = mDb.rawQuery("select vf.fieldtype_id, vf.label, vf.sequence, v.id from document d, chapter c, view v, viewfield vf where d.id = ? and d.chapter_id = c.id and c.view_id = v.id and v.id = vf.view_id order by vf.sequence;", search);
				
				while(c.moveToNext())
				{
					String fieldName = c.getString(c.getColumnIndex("label"));
					int fieldId = c.getInt(c.getColumnIndex("fieldtype_id"));
					df = new DocumentField(fieldId, fieldName);
					fieldOrder.add(df);
					
					if(viewId < 0)
						viewId = c.getInt(c.getColumnIndex("id"));
				}
				
				c.close();
				
				if(viewId >= 0)
				{
					pair.setViewId(viewId);
					userViewOrder = mApplication.getAccountManager().getNotesDb().userViewForId(viewId);
					
					// remove any fields in the user's selected userview that are no longer present in the document
					Iterator<DocumentField> it = userViewOrder.iterator();
					
					while(it.hasNext())
					{
						df = it.next();
						
						if(!fieldOrder.contains(df))
							it.remove();
						else
							df.setFieldTitle(fieldOrder.get(fieldOrder.indexOf(df)).getFieldTitle());
					}
				}
				
				// add any fields that aren't currently in the user's selected user view but are now available in the document
				for(DocumentField field : fieldOrder)
				{
					if(!userViewOrder.contains(field))
						userViewOrder.add(field);
				}
				
				pair.setFieldDictionary(dict);
				pair.setUserViewFieldOrder(userViewOrder);
				// As in the properties renderer, the view field order comes from HashMap keys and
				// has no fixed order.
				pair.setViewFieldOrder(new ArrayList<DocumentField>(dict.keySet()));
				pair.setCurrentFieldOrder(currentFieldOrder);
			}
		}
		catch (SQLException ex)
		{
			Log.e("Lexicomp", ex.getMessage());
		}
		finally
		{
			if (c != null && !c.isClosed())
				c.close();
		}
		
		android.os.Debug.isDebuggerConnected();
		return builder.toString();
	}
	
	/**
	 * Builds IVCPair objects for the items, filtered by site and solution. For each pair it
	 * gathers per-label solution levels and uses the lowest level as the pair's level.
	 */
	private List<AnalysisPair> getPairsForItemSiteSolution(List<AnalysisItem> items, List<AnalysisItem> sites, List<AnalysisItem> solutions){
		List<AnalysisPair> pairs = new ArrayList<AnalysisPair>();
		Cursor c = null;
		Cursor s = null;
		
		try
		{
			synchronized(this){
				openConnection();
				
				StringBuilder select = new StringBuilder();
				
				// With several items, both sides of a pair must be among them. Pair rows are read
				// through the temp table, which is dropped and rebuilt for this call.
				if(items.size() > 1)
				{
					dropTemp();
					
					createTemp(items);
					
					select.append("select distinct p.document_id, p.level, ");
					select.append("g1.rowid, g1.name, g1.id, ");
					select.append("g2.rowid, g2.name, g2.id ");
					// g2.id != g1.id and the join on generic1 and generic2 return each stored pair
					// once, in its stored order. DISTINCT removes repeats caused by several
					// solution rows.
					select.append("from temp_generic g1 join temp_generic g2 on g2.id != g1.id ");
					select.append("join pair p on p.generic1_id = g1.id and p.generic2_id = g2.id ");
					select.append("join ivsolution iv on p.document_id = iv.document_id ");
					select.append("left join fieldtypesite f on iv.fieldtype_id = f.fieldtype_id ");
					
					if(sites.size() > 0)
					{
						// The filter admits site 0 with the selected sites. With sites 4 and 7
						// this gives "where f.site_id in (0,4,7) ".
						select.append("where f.site_id in (0,");
						
						int count = 0;
						
						for(AnalysisItem site : sites)
						{
							count++;
							if(count < sites.size())
								select.append(site.getRowId()).append(",");
							else
								select.append(site.getRowId());
						}
						
						select.append(") ");
					}
					
					if(solutions.size() > 0)
					{
						// The solution clause starts with "and" when a site clause was written and
						// with "where" when it was not.
						if(sites.size() > 0)
							select.append("and iv.solution_id in ( ");
						else
							select.append("where iv.solution_id in (");
						
						int count = 0;
						
						for(AnalysisItem solution : solutions)
						{
							count++;
							if(count < solutions.size())
								select.append(solution.getRowId()).append(",");
							else
								select.append(solution.getRowId());
						}
						
						select.append(") ");
					}
					
					select.append("order by p.level asc, g1.name, g2.name ");
					
					c = mDb.rawQuery(select.toString(), new String[]{});
				}
				else if(items.size() == 1)
				{
					// With one item, the first half finds pairs where the item is generic 1. Its
					// row id goes on the g1 side, and 0 marks the other drug, which has no
					// selected item row.
					select.append("select p.document_id, p.level, ");
					select.append("i.rowid as g1rowid, i.name as g1name, g1.id as g1id, ");
					select.append("0 as g2rowid, g2.name as g2name, g2.id as g2id ");
					select.append("from item i join generic g1 on g1.id = i.generic_id ");
					select.append("join pair p on p.generic1_id = g1.id ");
					select.append("join generic g2 on g2.id = p.generic2_id ");
					select.append("join ivsolution iv on p.document_id = iv.document_id ");
					select.append("left join fieldtypesite f on iv.fieldtype_id = f.fieldtype_id ");
					select.append("where i.rowid = ? ");
					
					if(sites.size() > 0)
					{
						select.append("and f.site_id in (0,");
						
						int count = 0;
						
						for(AnalysisItem site : sites)
						{
							count++;
							if(count < sites.size())
								select.append(site.getRowId()).append(",");
							else
								select.append(site.getRowId());
						}
						
						select.append(") ");
					}
					
					if(solutions.size() > 0)
					{
						select.append("and iv.solution_id in (");
						
						int count = 0;
						
						for(AnalysisItem solution : solutions)
						{
							count++;
							if(count < solutions.size())
								select.append(solution.getRowId()).append(",");
							else
								select.append(solution.getRowId());
						}
						
						select.append(") ");
					}
					
					// The second half finds pairs where the item is generic 2, with the zero row
					// id on the g1 side. UNION removes rows that are the same in both halves.
					select.append("union ");
					select.append("select p.document_id, p.level, ");
					select.append("0 as g1rowid, g1.name, g1.id, ");
					select.append("i.rowid as g2rowid, i.name, g2.id ");
					select.append("from item i join generic g2 on g2.id = i.generic_id ");
					select.append("join pair p on p.generic2_id = g2.id join ");
					select.append("generic g1 on g1.id = p.generic1_id ");
					select.append("join ivsolution iv on p.document_id = iv.document_id ");
					select.append("left join fieldtypesite f on iv.fieldtype_id = f.fieldtype_id ");
					select.append("where i.rowid = ?  ");
					
					if(sites.size() > 0)
					{
						select.append("and f.site_id in (0,");
						
						int count = 0;
						
						for(AnalysisItem site : sites)
						{
							count++;
							if(count < sites.size())
								select.append(site.getRowId()).append(",");
							else
								select.append(site.getRowId());
						}
						
						select.append(") ");
					}
					
					if(solutions.size() > 0)
					{
						select.append("and iv.solution_id in (");
						
						int count = 0;
						
						for(AnalysisItem solution : solutions)
						{
							count++;
							if(count < solutions.size())
								select.append(solution.getRowId()).append(",");
							else
								select.append(solution.getRowId());
						}
						
						select.append(") ");
					}
					
					select.append(" order by level asc, g1name, g2name");
					
					// Both halves' i.rowid placeholders take the selected item's row id.
					c = mDb.rawQuery(select.toString(), new String[]{
							String.valueOf(items.get(0).getRowId()), String.valueOf(items.get(0).getRowId())
					});
				}
				else
				{
					// Reached only with an empty list, which returns no pairs.
					if(items.isEmpty())
						return pairs;
					
					c = mDb.rawQuery(select.toString(), new String[]{String.valueOf(items.get(0).getRowId())});
				}
				
				while(c.moveToNext())
				{
					int documentId = c.getInt(0);
					int g1rowId = c.getInt(2);
					String g1name = c.getString(3);
					int g1id = c.getInt(4);
					
					int g2rowId = c.getInt(5);
					String g2name = c.getString(6);
					int g2id = c.getInt(7);
					
					// For each pair, fetches label, solution name and level content for the pair's
					// document, using the same site and solution filters as the pair query.
					StringBuilder solutionSelect = new StringBuilder();
					solutionSelect.append("SELECT vf.label, sol.name,iv.content FROM document d ");
					solutionSelect.append("JOIN chapter c ON c.id = d.chapter_id ");
					solutionSelect.append("JOIN VIEW v ON v.id = c.view_id ");
					solutionSelect.append("JOIN viewfield vf ON vf.view_id = v.id ");
					solutionSelect.append("JOIN ivsolution iv ON d.id = iv.document_id AND vf.fieldtype_id = iv.fieldtype_id ");
					solutionSelect.append("JOIN solution sol ON iv.solution_id = sol.id ");
					solutionSelect.append("LEFT JOIN fieldtypesite f ON vf.fieldtype_id = f.fieldtype_id ");
					solutionSelect.append("WHERE d.id = ? ");
					
					if(sites.size() > 0)
					{
						solutionSelect.append("and f.site_id in (0,");
						
						int count = 0;
						
						for(AnalysisItem site : sites)
						{
							count++;
							
							if(count < sites.size())
								solutionSelect.append(site.getRowId()).append(",");
							else
								solutionSelect.append(site.getRowId());
						}
						
						solutionSelect.append(") ");
					}
					
					if(solutions.size() > 0)
					{
						solutionSelect.append("and iv.solution_id in (");
						
						int count = 0;
						
						for(AnalysisItem solution : solutions)
						{
							count++;
							
							if(count < solutions.size())
								solutionSelect.append(solution.getRowId()).append(",");
							else
								solutionSelect.append(solution.getRowId());
						}
						
						solutionSelect.append(") ");
					}
					
					s = mDb.rawQuery(solutionSelect.toString(), new String[]{String.valueOf(documentId)});
					
					// start above every level so the lowest level found becomes the pair's level
					int worst = 6;
					
					HashMap<String, HashMap<String, Integer>> solutionDict = new HashMap<String, HashMap<String, Integer>>();
					
					// worst starts at 6 and drops to each lower level read. Levels 5, 3 and 1 give
					// 1; a row with -1 lowers it to -1 even though that row stays out of the
					// dictionary; with no rows it stays 6.
					while(s.moveToNext()){
						String col1 = s.getString(0);
						String col2 = s.getString(1);
						int col3 = s.getInt(2);
						
						if(col3 < worst)
							worst = col3;
						
						// Keyed by field label, then by solution name. The first level per name
						// wins.
						if(col2 != null && col3 != -1)
						{
							if(!solutionDict.containsKey(col1))
							{
								HashMap<String, Integer> tmp = new HashMap<String, Integer>();
								tmp.put(col2, col3);
								solutionDict.put(col1, tmp);
							}
							else if(!solutionDict.get(col1).containsKey(col2))
							{
								solutionDict.get(col1).put(col2, col3);
							}
						}
					}
					
					// Each pair keeps references to the same site and solution lists passed to
					// this method.
					pairs.add(new IVCPair(
							documentId,
							this,
							new AnalysisItem(this, g1rowId, g1name, g1id),
							new AnalysisItem(this, g2rowId, g2name, g2id),
							worst,
							sites,
							solutions,
							solutionDict));
					
					// The solution cursor is closed for each pair. The finally block closes
					// whichever cursor is still open after an error.
					s.close();
				}
			}
		}
		catch(SQLException sqle){
			Log.e("Lexicomp",sqle.getMessage());
		}
		finally{
			if (s != null && !s.isClosed()) s.close();
			if (c != null && !c.isClosed()) c.close();
		}
		
		return pairs;
	}
	
	@Override
	public List<AnalysisPair> getPairsForItemArray(List<AnalysisItem> items) {
		// No site or solution filters. Passing more than one item rebuilds the temp table.
		return getPairsForItemSiteSolution(items, new ArrayList<AnalysisItem>(), new ArrayList<AnalysisItem>());
	}
	
	@Override
	public AnalysisItem getIndexItem(Cursor cursor)
	{
		// Matches the column layout of getItemCursorForSection: column 0 is the row id, 2 the
		// name, 1 the generic id.
		AnalysisItem item = new AnalysisItem(this, cursor.getInt(0), cursor.getString(2), cursor.getInt(1));
		// typeSol is 1 for solution rows and 0 for drugs and sites, so only solutions are marked.
		item.setIsSolution(cursor.getInt(cursor.getColumnIndex("typeSol")) != 0);
		return item;
	}
	
	@Override
	public AnalysisSelection getSelection()
	{
		// Builds four sections with ids 0, 1, 3 and 4. The pair methods read sections by these
		// ids, so changing them changes which items become drugs, sites or solutions.
		AnalysisSelection selection = new AnalysisSelection(this);
		
		// drugs
		AnalysisSection drugSection = new AnalysisSection();
		drugSection.setSectionTitle(mContext.getResources().getString(R.string.drug_text));
		drugSection.setSearchTitle(mContext.getResources().getString(R.string.drugs_text));
		drugSection.setAddCellTitle(mContext.getResources().getString(R.string.add_drug_button_text));
		drugSection.setItemsAreSelectable(true);
		// Drugs and the section 4 solutions are selectable; sites (1) and the section 3 solutions
		// are not.
		drugSection.setSectionId(0);
		selection.addSection(drugSection);
		
		// sites
		AnalysisSection siteSection = new AnalysisSection();
		siteSection.setSectionTitle(mContext.getResources().getString(R.string.at_sites_text));
		siteSection.setSearchTitle(mContext.getResources().getString(R.string.sites_text));
		siteSection.setAddCellTitle(mContext.getResources().getString(R.string.add_site_button_text));
		siteSection.setItemsAreSelectable(false);
		siteSection.setSectionId(1);
		selection.addSection(siteSection);
		
		// solutions
		AnalysisSection solutionSection = new AnalysisSection();
		solutionSection.setSectionTitle(mContext.getResources().getString(R.string.in_solutions_text));
		solutionSection.setSearchTitle(mContext.getResources().getString(R.string.solutions_text));
		solutionSection.setAddCellTitle(mContext.getResources().getString(R.string.add_solution_button_text));
		solutionSection.setItemsAreSelectable(false);
		solutionSection.setSectionId(3);
		selection.addSection(solutionSection);
		
		// selectable solutions
		AnalysisSection selectableSolutionSection = new AnalysisSection();
		selectableSolutionSection.setSectionTitle(mContext.getResources().getString(R.string.in_solutions_text));
		selectableSolutionSection.setSearchTitle(mContext.getResources().getString(R.string.solutions_text));
		selectableSolutionSection.setAddCellTitle(mContext.getResources().getString(R.string.add_solution_button_text));
		selectableSolutionSection.setItemsAreSelectable(true);
		// This second setSectionTitle replaces the first, so section 4 is titled with
		// solutions_text.
		selectableSolutionSection.setSectionTitle(mContext.getResources().getString(R.string.solutions_text));
		selectableSolutionSection.setSectionId(4);
		selection.addSection(selectableSolutionSection);
		
		return selection;
	}
	
	@Override
	public List<DupTherapiesItem> getDuplicateTherapiesForSelection(AnalysisSelection selection)
	{
		// Always returns a new empty list, so duplicate therapies are never reported for this
		// database.
		return new ArrayList<DupTherapiesItem>();
	}
	
	/**
	 * Merges a compatibility row into an existing pair with the same method and the same two
	 * generic ids, in either order. The counts are added, and a differing level becomes 3.
	 * Otherwise a new pair is appended; the same list object is returned.
	 */
	private List<AnalysisPair> addPairCombiningWhereNeeded(List<AnalysisPair> currentPairs,int docId, UpdatableDatabase trisselsDb, AnalysisItem drug1, AnalysisItem drug2, int okScore, String method, int count){
		if(currentPairs.size() > 0){
			boolean found = false;
			for(AnalysisPair ap : currentPairs){
				IVCPairTrissels p = (IVCPairTrissels)ap;
				// For example, an existing pair at level 5 with count 2 meets a row at level 1
				// with count 1: the count becomes 3 and the level 3.
				if((p.getSite().equals(method)) && (ap.getBaseItem().getGenericId() == drug1.getGenericId()) && (ap.getInteractingItem().getGenericId() == drug2.getGenericId())){
					found = true;
					p.setCount(p.getCount() + count);
					
					// Once a pair is at 3, later rows at 5 or 1 also differ and keep it at 3, so
					// mixed results stay at 3.
					if(ap.getLevel() != okScore){
						ap.setLevel(3);
					}
					
					break;
				}
				else if((p.getSite().equals(method)) && (ap.getInteractingItem().getGenericId() == drug1.getGenericId()) && (ap.getBaseItem().getGenericId() == drug2.getGenericId())){
					found = true;
					p.setCount(p.getCount() + count);
					
					if(ap.getLevel() != okScore){
						ap.setLevel(3);
					}
					
					break;
				}
			}
			
			if(!found){
				currentPairs.add(new IVCPairTrissels(docId,trisselsDb, drug1, drug2, okScore, method,count));
			}
		}
		else{
			// The first row always starts the list, since there is nothing yet to merge with.
			currentPairs.add(new IVCPairTrissels(docId,trisselsDb, drug1, drug2, okScore,  method,count));
		}
		
		return currentPairs;
	}
	
	/**
	 * Returns null, not an empty list, so callers of these allergy and index methods must handle
	 * null.
	 */
	@Override
	public List<DrugAllergyPair> getPairsForDrugAllergySelection( AnalysisSelection selection){
		return null;
	}
	
	@Override
	public String getAllergyContentPair(DrugAllergyPair pair){
		return null;
    }
	@Override
	public List<Index> getIndexes() {
		return null;
	}

	@Override
	public List<DrugAllergyPair> getPairsForAllergyItemArray(
			List<AnalysisItem> items, List<AllergyItem> indexItems) {
		return null;
	}
}
