/*
 * Serves one product's encrypted library database, reading documents, their fields, indexes and
 * index items, and turning document fields into HTML pages for display. getInstance keeps one
 * instance per product code, and updateDatabaseName makes a separate one for another file.
 * getContent runs two queries: one for the fields the document's view defines and one for the
 * field contents. It orders the sections by the user's saved view from the notes database, then
 * records the field orders on the document and stores the document in history. Methods that build
 * lists or values synchronize on this and close their cursors; methods returning a Cursor leave it
 * open for the caller to close.
 */
package com.torretro.android.core.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Debug;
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
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Builds on UpdatableDatabase, which supplies openConnection, getDb, the product id and code,
 * title, expiration and the mApplication and mContext fields used by every query here.
 */
public class LibraryDatabase extends UpdatableDatabase
{
    /**
     * Cache keyed only by product code. No method here removes an entry, so each code keeps the
     * first instance built for it for the life of the process.
     */
    private static Map<String, LibraryDatabase> instances = new HashMap<String, LibraryDatabase>();
    
    /**
     * Synchronized on the class so two threads asking for a new product code cannot both construct
     * and store an instance. A later call with a cached code returns the existing object and
     * ignores its other arguments, including a different database name, title or expiration.
     */
    public static synchronized LibraryDatabase getInstance(LexiApplication application, Context context, int productId, String productCode, String databaseName, String title, Date expiration)
    {
        if (!instances.containsKey(productCode))
            instances.put(productCode, new LibraryDatabase(application, context, productId, productCode, databaseName, title, expiration));
                
        return instances.get(productCode);
    }
    
    /**
     * Protected, so code outside the package and its subclasses gets instances only through
     * getInstance or updateDatabaseName.
     */
    protected LibraryDatabase(LexiApplication application, Context context, int productId, String productCode, String databaseName, String title, Date expiration)
    {
        super(application, context, productId, productCode, databaseName, title, expiration);
    }
    
    /**
     * Left empty, so opening the file under a newer schema version number changes nothing in it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    { 
    }
    
    /**
     * Product id alone decides the text direction: 672 and 673 give true and every other id gives
     * false. getContent reads this to wrap the body in an rtl div.
     */
    @Override
    public boolean displayRightToLeft()
    {
        switch (getProductId())
        {
        case 673:
        case 672:
        {
            return true;
        }
        default:
            return false;
        }
    }
    
    /**
     * Copies the application, context, product id, code, title and expiration into a fresh
     * instance that uses the new file name. The new object is not put in the instances map, so
     * getInstance for this product code still returns the old one.
     */
    @Override
    public LibraryDatabase updateDatabaseName(String databaseName)
    {
        return new LibraryDatabase(mApplication, mContext, getProductId(), getProductCode(), databaseName, getTitle(), getExpiration());
    }
    
    /**
     * Gives true only when the query returns a first row whose count column is above zero. A null
     * document, an empty result or an SQLException all give false, and the cursor is closed in
     * finally on every path, including the early return.
     */
    public boolean documentExists(LibraryDocument document)
    {
        if (document != null)
        {
            synchronized (this)
            {
                Cursor c = null;
    
                try
                {
                    boolean exists = false;
                    openConnection();
                    String selectionArg = String.valueOf(document.getDocId());
                    String   [] selectionArgs = { selectionArg };
    
                    // The SQL text is a string resource; its single positional argument is the
                    // document id as text.
                    c = getDb().rawQuery(mContext.getString(R.string.DocumentDatabase_documentExists), selectionArgs);
    
                    if (c.moveToFirst())
                    {
                        exists = ((c.getInt(c.getColumnIndex("count")) > 0) ? true : false);
                    }
    
                    return exists;
    
                }
                catch (SQLException e)
                {
                    Log.e("DrugRef", e.getMessage());
                }
                finally
                {
                    if (c != null && !c.isClosed())
                    {
                        c.close();
                    }
                }
            }
        }
        
        return false;
    }
    
    public String getContent(LibraryDocument document)
    {
        return getContent(document, false);
    }
    
    /**
     * Renders the document as one HTML page. Sections follow the user's saved field order for the
     * document's view, and view fields the user has not placed come after them. As side effects it
     * sets the document's view id and four field collections and stores the document in the
     * history database. With a null document it returns only the head, the optional rtl div
     * opening, the optional disclaimer and the opening body tag.
     */
    public String getContent(LibraryDocument document, boolean isMonograph)
    {
        StringBuilder content = new StringBuilder();
    
        content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html><head>");
        content.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
        content.append("<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>");
    
        content.append("<style type=\"text/css\">");
        // Maps each rendered field to its id as text; handed to the document at the end.
        Map<DocumentField, String> fieldDictionary = new HashMap<DocumentField, String>();
        // Fields actually rendered, in the order the content query returns them.
        List<DocumentField> currentFields = new ArrayList<DocumentField>();
        // Every field the document's view defines, in the order the first query returns them.
        List<DocumentField> viewFields = new ArrayList<DocumentField>();
        NotesDatabase notesDatabase =  mApplication.getAccountManager().getNotesDb();
        // Rendered HTML per field type id, so the page can be assembled in the user's order rather
        // than in query order.
        SparseArray<String> fieldsHTML = new SparseArray<String>();
    
        // Starts empty. It is replaced by the saved user view when a view id is found, then topped
        // up with view fields it lacks.
        List<DocumentField> userViewFields = new ArrayList<DocumentField>();
        
        // put in the theme css
        content.append(((LexiApplication)mContext.getApplicationContext()).getAccountManager().getNotesDb().getCSSTheme());
    
        content.append("</style>");
        // Only non-monograph pages load jQuery and monograph.js from the app assets.
        if (!isMonograph)
        {
            content.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script>");
            content.append("<script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script>");
        }
    
        content.append("</head><body>");
        if (this.displayRightToLeft())
        {
            content.append("<div class=\"rtl\">");
        }
    
        if (isMonograph && getProductId().intValue() != 205 && getProductId().intValue() != 227 && getProductId().intValue() != 259 && getProductId().intValue() != 261)
        {   
            content.append("<div class=\"monograph_disclaimer\">");
            content.append("<span class=\"monograph_disclaimer_header\">Disclaimer:</span> ");
            content.append("<span class=\"monograph_disclaimer_content\">While great care has been taken to ensure the accuracy of the information presented, " +
                    "the user is advised that the authors, editors, reviewers, contributors, and publishers cannot be responsible for the continued currency of the information " +
                    "or for any errors, omissions, or the application of this information, or for any consequences arising therefrom. Therefore, the author(s) and/or the " +
                    "publisher shall have no liability to any person or entity with regard to claims, loss, or damage caused, or alleged to be caused, directly or indirectly, " +
                    "by the use of information contained herein. Because of the dynamic nature of drug information, readers are advised that decisions regarding drug therapy " +
                    "must be based on the independent judgment of the clinician, changing information about a drug (eg, as reflected in the literature and manufacturer's most " +
                    "current product information), and changing medical practices. The editors are not responsible for any inaccuracy of quotation or for any false or " +
                    "misleading implication that may arise due to the text or formulas as used or due to the quotation of revisions no longer official.</span>");   
            content.append("</div>");                 
        }
        if (document != null)
        {
            String selectionArg = String.valueOf(document.getDocId());
            String  [] selectionArgs = { selectionArg };
    
            Cursor c = null;
            synchronized(this)
            {
                try
                {
                    openConnection();
                    // The first query lists the view's field definitions. Only the first row's id
                    // column is taken as the view id.
                    c = getDb().rawQuery(mContext.getString(R.string.Database_getAllFieldsForDocument), selectionArgs);
                    // -1 means no row has been seen. It stays negative when the document has no
                    // view fields, which skips the saved-view lookup.
                    int viewId = -1;
    
                    // Make a list of all of the field types in the current view
                    while (c.moveToNext())
                    {
                        String fieldTitle = c.getString(c.getColumnIndex("label"));
                        int fieldId = c.getInt(c.getColumnIndex("fieldtype_id"));
    
                        if (viewId < 0)
                        {
                            viewId = c.getInt(c.getColumnIndex("id"));
                        }
    
                        DocumentField field = new DocumentField(fieldId, fieldTitle);
                        viewFields.add(field);
                    }
                    // Closed here because c is reassigned to the content cursor below, and the
                    // finally block only sees that last cursor.
                    c.close();
    
                    if (viewId >= 0)
                    {
                        document.setViewId(viewId);
                        // The user's saved ordering and expand state for this view, read from the
                        // notes database.
                        userViewFields =  notesDatabase.userViewForId(viewId);
    
                        // Removes saved fields that are no longer in the view and refreshes the
                        // titles of the rest from the view rows. Matching uses
                        // DocumentField.equals through contains and indexOf. For example, a saved
                        // order [A, X, B] with view fields [A, B, C] becomes [A, B].
                        Iterator<DocumentField> field =  userViewFields.iterator();
                        while (field.hasNext())
                        {
                            DocumentField f = field.next();
                            if (!viewFields.contains(f))
                            {
                                field.remove();
                            }
                            else
                            {
                                f.setFieldTitle(viewFields.get(viewFields.indexOf(f)).getFieldTitle());
                            }
                        }
                    }
    
                    // Appends, in view order, the view fields the user order lacks; in the example
                    // above, [A, B] becomes [A, B, C]. When no view id was found, this copies the
                    // whole view list.
                    Iterator<DocumentField> field = viewFields.iterator();
                    while (field.hasNext())
                    {
                        DocumentField f = field.next();
                        if (!userViewFields.contains(f))
                        {
                            userViewFields.add(f);
                        }
                    }
    
                    // The second query returns label, content and field type id for each field.
                    // selectionArgs is reused because both queries take only the document id.
                    c = getDb().rawQuery(mContext.getString(R.string.DocumentDatabase_getContent), selectionArgs);
    
                    // Populate the view.
                    while (c.moveToNext())
                    {
                        StringBuilder fieldData = new StringBuilder();
                        String fieldTitle = c.getString(c.getColumnIndex("label"));
                        String fieldData_content = c.getString(c.getColumnIndex("content"));
    
                        int fieldId = c.getInt(c.getColumnIndex("fieldtype_id"));
                        String actualFieldId = "f" + fieldId;
    
                        // Fields without content are skipped, except field 1563
                        if (fieldData_content == null || fieldData_content.length() < 0)
                        {
                            // A row whose content is null is dropped unless its field type is
                            // 1563, which is kept with null content.
                            if (fieldId != 1563)
                            {
                                continue;
                            }
                        }
    
                        if (isMonograph && fieldId == 1563) // Field 1563 is left out of monographs.
                            continue;
    
                        // The first content row is rendered as the title row with no collapsible
                        // header. Every later row gets a clickable header that toggles its content
                        // div.
                        if (!c.isFirst())
                        {
                            // The anchor id is the bare field type id, so the page can jump to a
                            // section. The header div is h plus the id and the content div is f
                            // plus the id; these are the ids the closing collapse scripts target.
                            // For field 42 they are 42, h42 and f42.
                            fieldData.append("<a id=\"").append(fieldId).append("\">");
    
                            fieldData.append("<div id=\"h").append(fieldId).append("\" class=\"headerExpanded\" onclick=\"collapse('")
                            .append(actualFieldId).append("'); toggleHeaderExpanded('h")
                            .append(fieldId).append("'); \"><span class=\"fieldname\">");
                            // Only the label is HTML-escaped. The field content is inserted as
                            // stored markup.
                            fieldData.append(fieldTitle.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</span></div></a>");
                            fieldData.append("<div id=\"").append(actualFieldId).append("\" class=\"content\">").append(fieldData_content).append("</div>");
                            fieldDictionary.put(new DocumentField(fieldId, fieldTitle), Integer.toString(fieldId));
    
                        }
                        else
                        {   
                            // Title Row
                            fieldData.append("<a id=\"").append(fieldId).append("\">");
                            // The title row's content also goes in unescaped, and the empty
                            // toolbar div follows straight after it.
                            fieldData.append("<div class=\"title\">").append(fieldData_content).append("</div></a>");
                            fieldDictionary.put(new DocumentField(fieldId, fieldTitle), Integer.toString(fieldId));
                            //Generate toolbar placeholder
                            fieldData.append("<div id=\"toolbar\"> </div>");
                        }
    
                        // Both records are made for every row that passes the skips. If a field id
                        // repeated, fieldsHTML would keep the last HTML while currentFields listed
                        // the id twice.
                        currentFields.add(new DocumentField(fieldId, fieldTitle));
                        fieldsHTML.put(fieldId, fieldData.toString());
                    }
                }
                catch (SQLException e)
                {
                    // On failure the fields collected so far remain, and the page below is still
                    // assembled from them and stored in history.
                    Log.e("DrugRef", e.getMessage());
                }
                finally
                {
                    if (c != null && !c.isClosed())
                    {
                        c.close();
                    }
                }
            }
    
            // Output follows the user order. User-order fields with no rendered HTML, such as
            // empty ones that were skipped, are left out.
            for (DocumentField f : userViewFields)
            {
                String toWrite = fieldsHTML.get(f.getFieldId());
                if (toWrite != null && toWrite.length() > 0)
                {
                    content.append(toWrite);
                }
            }
    
            if (!isMonograph) //only sections from non-monograph documents can be collapsed
            {
                // For each user-order field that is collapsed and was actually rendered, emits an
                // inline script that hides its f content div and sets its h header to
                // headerCollapsed. Expanded fields, and fields absent from currentFields whose
                // elements do not exist, get no script.
                for (DocumentField f : userViewFields)
                {
                    String name = null;
    
                    if (f.isExpanded())
                    {
                        continue;
                    }
    
                    if (currentFields.contains(f))
                    {
                        // Locale.US keeps the digits ASCII whatever the device locale, so the ids
                        // match the ones written with append above.
                        name = String.format(Locale.US, "h%d", f.getFieldId());
                        content.append(String.format(Locale.US, "<script language=\"javascript\">document.getElementById(\"f%d\").style.display=\"none\";document.getElementById(\"%s\").className=\"headerCollapsed\";</script>", f.getFieldId(), name));
                    }
                }
            }
    
            if (isMonograph && getProductId().intValue() != 205 && getProductId().intValue() != 227 && getProductId().intValue() != 259 && getProductId().intValue() != 261)
            {
                // The arguments are the current year from the device calendar and the user_agent
                // string resource, filling the two placeholders in order.
                Object[] copyrightYear = { String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                                           mContext.getResources().getString(R.string.user_agent) };
                content.append(String.format(Locale.US, "<div class=\"copyright\">All content copyright \u00a9 1978-%s %s or its respective owners.  All Rights Reserved.</div>", copyrightYear));
            }
    
            // Placed after every section and per-field script, so the whole DOM exists when it
            // runs.
            content.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>");
            // Closes the rtl div opened before the disclaimer.
            if (this.displayRightToLeft())
            {
                content.append("</div>");
            }
            
            content.append("</body></html>");
    
            // The document keeps four views of the fields: the dictionary, the rendered order, the
            // effective user order and the raw view order.
            document.setFieldDictionary(fieldDictionary);
            document.setCurrentFieldOrder(currentFields);
            document.setUserViewFieldOrder(userViewFields);
            document.setViewFieldOrder(viewFields);
    
            // Every render of a non-null document is stored, even when a query failed part-way.
            mApplication.getHistoryDb().storeDocument(document);
    
            Debug.isDebuggerConnected();
        }
    
        return content.toString();
    }
    
    /**
     * Looks up one document by id. Columns are read by position as id, global id and name, so the
     * resource query must keep that order. Returns null when no row matches or the query fails.
     * The document keeps a reference to this database through setDAO.
     */
    public LibraryDocument getDocument(int docId)
    {
        synchronized(this)
        {
            Cursor c = null;
            LibraryDocument document = null;
            try
            {
                String selectionArg = String.valueOf(docId);
                String []selectionArgs = { selectionArg };
                openConnection();
    
                c = getDb().rawQuery(mContext.getString(R.string.DocumentDatabase_getDocument), selectionArgs );
                
                if (c.moveToFirst())
                {
                    document = new LibraryDocument();
                    document.setDocId(c.getInt(0));
                    document.setGlobalId(c.getInt(1));
                    document.setName(c.getString(2));
                    document.setDAO(this);
                }
            }
            catch (SQLException e)
            {
                Log.e("DrugRef", e.getMessage());
            }
            finally
            {
                if (c != null && !c.isClosed())
                {
                   c.close();
                }
            }
    
            if (document != null)
            {
                Debug.isDebuggerConnected();
            }
    
            return document;
        }
    }

    /**
     * Binds the argument to the documents-for-global-id query and builds a LibraryDocument from
     * each row by column position. No match gives an empty list. If openConnection or rawQuery
     * throws, the list is never created and null is returned.
     */
    public ArrayList<LibraryDocument> getDocuments(int docId)
    {
        synchronized(this)
        {
            Cursor c = null;
            LibraryDocument doc = null;
            ArrayList<LibraryDocument> docs = null;
            try
            {
                String selectionArg = String.valueOf(docId);
                String []selectionArgs = { selectionArg };
                openConnection();
    
                c = getDb().rawQuery(mContext.getString(R.string.DocumentDatabase_documentsForGlobalID), selectionArgs);
                docs = new ArrayList<LibraryDocument>();
    
                while (c.moveToNext())
                {
                    doc = new LibraryDocument();
                    doc.setDocId(c.getInt(0));
                    doc.setGlobalId(c.getInt(1));
                    doc.setName(c.getString(2));
                    doc.setDAO(this);
                    docs.add(doc);
                }
            }
            catch (SQLException e)
            {
                Log.e("DrugRef", e.getMessage());
            }
            finally
            {
                if (c != null && !c.isClosed())
                {
                   c.close();
                }
            }
    
            return docs;
        }
    }
    
    /**
     * Unpaged: -1 for both limit and offset means neither clause is appended.
     */
    public Cursor getIndexItemsCursor(IndexItem item, String filterStr)
    {
      return getIndexItemsCursor(item, filterStr, -1, -1);
    }
    
    /**
     * Returns an open cursor that the caller must close, or null when the query fails. A null or
     * whitespace-only filter uses the unfiltered query with one argument. Otherwise the filter is
     * wrapped as %filter% for a LIKE match and bound as a second argument. Limit and offset are
     * appended as text: limit 50 with offset 100 adds " limit 50 offset 100". Not synchronized,
     * unlike the list-building methods.
     */
    public Cursor getIndexItemsCursor(IndexItem item, String filterStr, int limit, int offset)
    {
      Cursor c = null;
      int indexTypeId = item.getItemId();
      try
      {
        String selectionArgs[];
        String query;
        if (filterStr == null || filterStr.trim().equals(""))
        {
          selectionArgs = new String[] {String.valueOf(indexTypeId)};
          query = mContext.getString(R.string.DocumentDatabase_documentsForIndexItem);
        }
        else
        {
          selectionArgs = new String[] {String.valueOf(indexTypeId), "%" + filterStr + "%"};
          query = mContext.getString(R.string.DocumentDatabase_documentsForIndexItem_filtered);
        }
    
        if (limit != -1)
        {
          query += " limit " + limit;
        }
        if (offset != -1)
        {
          query += " offset " + offset;
        }
    
        openConnection();
        c = getDb().rawQuery(query, selectionArgs);
      }
      catch (SQLException e)
      {
        Log.e("DrugRef", e.getMessage());
      }
    
      return c;
    }
    
    /**
     * Same unfiltered query as getIndexItemsCursor, but the rows become LibraryDocument objects by
     * column position and the cursor is closed. A failure before the list exists returns null. A
     * failure while reading rows returns the documents read so far.
     */
    public ArrayList<LibraryDocument> getDocumentsForIndexItem(IndexItem item)
    {
        synchronized(this)
        {
            Cursor c = null;
            LibraryDocument doc = null;
            ArrayList<LibraryDocument> docs = null;
            try
            {
                String selectionArg = String.valueOf(item.getItemId());
                String []selectionArgs = { selectionArg };
                openConnection();
    
                c = getDb().rawQuery(mContext.getString(R.string.DocumentDatabase_documentsForIndexItem), selectionArgs);
                docs = new ArrayList<LibraryDocument>();
    
                while (c.moveToNext())
                {
                    doc = new LibraryDocument();
                    doc.setDocId(c.getInt(0));
                    doc.setGlobalId(c.getInt(1));
                    doc.setName(c.getString(2));
                    doc.setDAO(this);
                    docs.add(doc);
                }
            }
            catch (SQLException e)
            {
                // The log line names the item id and the database file, to tell products apart.
                Log.e("DrugRef", "Error with getDocumentsForIndexItem(" + item.getItemId() + ") for " + getDatabaseName(), e);
            }
            finally
            {
                if (c != null && !c.isClosed())
                {
                   c.close();
                }
            }
    
            return docs;
        }
    }
    
    /**
     * Lists every index as id and name by position, each linked back to this database through
     * setDb. An empty table gives an empty list; a failure in openConnection or rawQuery gives
     * null.
     */
    @Override
    public List<Index> getIndexes()
    {
        synchronized(this)
        {
            Cursor c = null;
            DocumentIndex ind = null;
            List<Index> inds = null;
            try
            {
                openConnection();
    
                c = getDb().rawQuery(mContext.getString(R.string.DocumentDatabase_getIndexes), null);
    
                inds = new ArrayList<Index>();
    
                while (c.moveToNext())
                {
                    ind = new DocumentIndex();
                    ind.setIndexId(c.getInt(0));
                    ind.setName(c.getString(1));
                    ind.setDb(this);
                    inds.add(ind);
                }
            }
            catch (SQLException e)
            {
                Log.e("DrugRef", "Error getting list of indexes in " + getDatabaseName(), e);
            }
            finally
            {
                if(c != null && !c.isClosed())
                {
                    c.close();
                }
            }
    
            return inds;
        }
    }
    
    /**
     * Ids of zero or below skip the query and return null, as do a missing row and an
     * SQLException. The id on the result is the argument itself; only the name comes from the row.
     */
    @Override
    public Index getIndex(int id)
    {
        synchronized(this)
        {
            Cursor c = null;
            DocumentIndex ind = null;
    
            try
            {
                String selectionArg = String.valueOf(id);
                String[] selectionArgs = { selectionArg };
                if (id > 0)
                {
                    openConnection();
                    c = getDb().rawQuery(mContext.getString(R.string.DocumentDatabase_getIndex), selectionArgs);
    
                    if (c.moveToFirst())
                    {
                        ind = new DocumentIndex();
                        ind.setIndexId(id);
                        ind.setName(c.getString(0));
                        ind.setDb(this);
                    }
                }
            }
            catch (SQLException e)
            {
                ActivityUtils.logError(e);
            }
            finally
            {
                if(c != null && !c.isClosed())
                {
                    c.close();
                }
            }

            return ind;
        }
    }

    /**
     * Same filtering and paging rules as the IndexItem overload, but it takes the index type id
     * directly and runs the getItemArray resources instead. The caller owns the returned cursor.
     */
    public Cursor getIndexItemsCursor(int indexTypeId, String filterStr, int limit, int offset)
    {
        Cursor c = null;
        try
        {
          String selectionArgs[];
          String query;
          if (filterStr == null || filterStr.trim().equals(""))
          {
            selectionArgs = new String[] { String.valueOf(indexTypeId) };
            query = mContext.getString(R.string.DocumentDatabase_getItemArray);
          }
          else
          {
            selectionArgs = new String[] { String.valueOf(indexTypeId), "%" + filterStr + "%" };
            query = mContext.getString(R.string.DocumentDatabase_getItemArray_filtered);               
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
          c = getDb().rawQuery(query, selectionArgs);
        }
        catch (SQLException e)
        {
          Log.e("DrugRef", e.getMessage());
        } 
    
        return c;
    }
    
    /**
     * Binds one LIKE pattern built from the filter; a null filterStr becomes the text %null%
     * through string concatenation. The caller owns the returned cursor, which is null on failure.
     */
    public Cursor getSearchItemsCursor(String filterStr)
    {
        Cursor c = null;
        try
        {
          String selectionArgs[] = new String[] { "%" + filterStr + "%" };
          String query = mContext.getString(R.string.DocumentDatabase_getSearchArray_filtered);
          openConnection();
          c = getDb().rawQuery(query, selectionArgs);
        }
        catch (SQLException e)
        {
          Log.e("DrugRef", e.getMessage());
        } 
    
        return c;
    }
    
    /**
     * Builds a provider-style query over one document's fields joined to its view definition. Any
     * non-null columns, where, whereArgs or orderBy replaces the default. The defaults select
     * label, content and field type id for d.id = ?, ordered by view sequence. When whereArgs is
     * null the document id is the only argument. A docId of zero or below returns null without
     * querying.
     */
    public Cursor getProviderContent(int docId, String[] columns, String where, String[] whereArgs, String orderBy)
    {
        Cursor cursor = null;
        if (docId > 0)
        {
            StringBuilder mQuery = new StringBuilder();
            mQuery.append("select ");
    
            if (columns != null)
            {
               mQuery.append(StringUtils.convertArrayToDelimitedString(columns, ","));
            }
            else
            {
              mQuery.append("vf.label, f.content, f.fieldtype_id ");
            }
    
            // Joining viewfield on both the view id and the field type id keeps only fields that
            // the document's view defines.
            mQuery.append(" from document d join field f on f.document_id = d.id join chapter c on c.id = d.chapter_id join view v on v.id = c.view_id join viewfield vf on vf.view_id = v.id and vf.fieldtype_id = f.fieldtype_id ");
        
    
            mQuery.append(" where ");
            if (where != null)
            {
               mQuery.append(where);
            }
            else
            {
               mQuery.append("d.id = ? ");
            }
    
            if (orderBy != null)
            {
               mQuery.append(" order by ").append(orderBy);
            }
            else
            {
               mQuery.append("order by vf.sequence");
            }
    
            // A custom where that uses placeholders needs matching whereArgs, because otherwise
            // only the document id is bound.
            String []params;
            if (whereArgs == null)
            {
              params = new String[] {String.valueOf(docId)};
            }
            else
            {
              params = whereArgs;
            }
            try
            {
               openConnection();
               cursor = getDb().rawQuery(mQuery.toString(), params);
            }
            catch (SQLException e)
            {
               ActivityUtils.logError(e);
            }
        }
    
        return cursor;
    }
    
    /**
     * Provider query for the documents linked to an index item through the indexitem_document
     * table. The defaults return _id, globalid and title for i.id = ?, sorted by title ignoring
     * case. The _id alias is the column name that Android cursor adapters require. A non-positive
     * id returns null.
     */
    public Cursor getProviderDocumentsForIndexItem(int indexItemId, String[] columns, String where, String[] whereArgs, String orderBy)
    {
        Cursor cursor = null;
        if (indexItemId > 0)
        {
            StringBuilder mQuery = new StringBuilder();
            mQuery.append("select ");
    
            if (columns != null)
            {
                mQuery.append(StringUtils.convertArrayToDelimitedString(columns, ","));
            } 
            else
            {
                mQuery.append("d.id as _id, d.globalid, d.title");
            }
    
            mQuery.append(" from indexitem i join indexitem_document id on id.indexitem_id = i.id join document d on d.id = id.document_id ");
            
           
            mQuery.append(" where ");
            if (where != null)
            {
                mQuery.append(where);
            }
            else
            {
                mQuery.append("i.id = ? ");
            }
    
            if (orderBy != null)
            {
                mQuery.append(" order by ").append(orderBy);
            }
            else
            {
                mQuery.append(" order by d.title collate nocase asc");
            }
    
            String []params;
            if (whereArgs == null)    
            {
                params = new String[] {String.valueOf(indexItemId)};   
            }
            else 
            {
                params = whereArgs;
            }
            try
            {
                openConnection();
                cursor = getDb().rawQuery(mQuery.toString(), params);
            }
            catch (SQLException e)
            {
                ActivityUtils.logError(e);
            }
        }
    
        return cursor;
    }
    
    /**
     * Lists index types. Unlike the other provider methods it has no id guard and no default
     * condition: a null where returns every row, and whereArgs is passed through as given, null
     * included.
     */
    public Cursor getProviderIndexes(String[] columns, String where, String[] whereArgs, String orderBy)
    {
        Cursor cursor = null;
        StringBuilder mQuery = new StringBuilder();
        mQuery.append("select ");
        try
        {
            if (columns != null)
            {
                mQuery.append(StringUtils.convertArrayToDelimitedString(columns, ","));
            }
            else
            {
                mQuery.append("id as _id, name ");
            }
    
            mQuery.append(" from indextype ");
            
            if (where != null) 
            {
                mQuery.append(" where ").append(where);
            }
    
            if (orderBy != null)
            {
                mQuery.append(" order by ").append(orderBy);
            }
            else
            {
                mQuery.append(" order by _id"); 
            }
            
            openConnection();
    
            cursor =  getDb().rawQuery(mQuery.toString(), whereArgs);   
        }
        catch (SQLException e)
        {
            ActivityUtils.logError(e);
        }
    
        return cursor;
    }
    
    /**
     * Provider query for the items of one index type. The default columns compute sortorder as 2
     * for section '#' and 1 for any other section, so the default sort puts every other section
     * first and '#' last, then orders by section and by name ignoring case. An empty orderBy
     * counts as null here, unlike the other provider methods.
     */
    public Cursor getProviderItemArray(int indexTypeId, String[] columns, String where, String[] whereArgs, String orderBy)
    {
        Cursor cursor = null;
        if (indexTypeId > 0)
        {
            StringBuilder mQuery = new StringBuilder();
            mQuery.append("select ");
            if (columns != null)
            {
                mQuery.append(StringUtils.convertArrayToDelimitedString(columns, ","));
            }
            else 
            {
               mQuery.append("id as _id, name, case when section <> '#' then 1 else 2 end as sortorder ");
            }
                        
            mQuery.append(" from indexitem i ");
            mQuery.append(" where ");
            if (where != null)
            {
                mQuery.append(where);
            }
            else
            {
                mQuery.append("indextype_id = ? ");
            }
    
            if (orderBy != null && !orderBy.equals(""))
            {
                mQuery.append(" order by ").append(orderBy);
            }
            else
            {
                mQuery.append(" order by sortorder, section asc, name collate nocase asc");
            }
    
            String []params;
            if (whereArgs == null)    
            {  
                params = new String[] {String.valueOf(indexTypeId)};
            } 
            else 
            {
                params = whereArgs;
            }
            try
            {
                openConnection();
                cursor = getDb().rawQuery(mQuery.toString(), params);
            }
            catch (SQLException e)
            {
                ActivityUtils.logError(e);
            }
        }
    
        return cursor;
    }
    
    /**
     * Returns the name column of the first row, or null when no row matches or the query fails.
     */
    public String getText(int docId)
    {
        synchronized(this)
        {
            Cursor c = null;
            String resp = null;
    
            try
            {
                String selectionArg = String.valueOf(docId);
                String []selectionArgs = { selectionArg };
                openConnection();
                c = getDb().rawQuery(mContext.getString(R.string.DocumentDatabase_getText), selectionArgs);
    
                if (c.moveToFirst())
                {
                    resp = c.getString(c.getColumnIndex("name"));
                }
            }
            catch (SQLException e)
            {
                Log.e("Error in getText(" + docId + ") in " + getDatabaseName(), e.getMessage());
            }
            finally
            {
                if (c != null && !c.isClosed())
                {
                    c.close();
                }
            }
    
      return resp;
      }
    }
    
    /**
     * Loads one document's content for each requested field type plus field type 14, keyed by
     * field type id. The ids are written into the SQL as numbers: fields 5 and 9 give
     * "(f.fieldtype_id = 5 or f.fieldtype_id = 9 or f.fieldtype_id = 14 ) ". An empty list still
     * gives the clause for 14 alone.
     */
    public Hashtable<Integer, DocumentField> getContentForDrugToDrugCompare(int docId, ArrayList<DrugToDrugSearchField> fields)
    {
        Hashtable<Integer, DocumentField> table = new Hashtable<Integer, DocumentField>();
        String selectionArg = String.valueOf(docId);
        String[] selectionArgs = { selectionArg };
    
        Cursor c = null;
    
        synchronized(this)
        {
            try
            {
                openConnection();
    
                StringBuilder builder = new StringBuilder();
                builder.append("(");
                Iterator<DrugToDrugSearchField> i = fields.iterator();
                while (i.hasNext())
                {
                    DrugToDrugSearchField field = i.next();
                    builder.append("f.fieldtype_id = ");
                    builder.append(field.getFieldTypeId());
                    builder.append(" or ");
                }
    
                builder.append("f.fieldtype_id = 14 ) ");
                // The left join keeps view fields that have no field row. However, the where
                // condition on f.fieldtype_id is null for those rows and drops them, so only
                // stored fields reach the table.
                String query = "select v.id, vf.sequence as sequence, vf.label as label, f.content as content, vf.fieldtype_id as fieldtype_id from document d join chapter c on c.id = d.chapter_id join view v on v.id = c.view_id join viewfield vf on vf.view_id = v.id left join field f on f.document_id = d.id and vf.fieldtype_id = f.fieldtype_id where d.id = ? and " +
                        builder.toString() + "order by vf.sequence";
    
                c = getDb().rawQuery(query, selectionArgs);
    
                while (c.moveToNext())
                {
                    String label = c.getString(c.getColumnIndex("label"));
                    String fieldData_content = c.getString(c.getColumnIndex("content"));
                    int fieldId = c.getInt(c.getColumnIndex("fieldtype_id"));
                    c.isFirst();
    
                    // A later row with the same field type id replaces an earlier one in the
                    // table.
                    table.put(fieldId, new DocumentField(fieldId, label, fieldData_content));
                }
            }
    
            catch (SQLException e)
            {
                Log.e("DrugRef", e.getMessage());
            }
            finally
            {
                if (c != null && !c.isClosed())
                {
                    c.close();
                }
            }
        }
    
        return table;
    }
    
    /**
     * Builds a field type id to label map across every view. The nested groupings reduce viewfield
     * rows to one row per field type, and SQLite fills the bare label column of each max(total)
     * group from the row that holds the max. On failure the stack trace is printed and an empty or
     * partial map is returned.
     */
    public Hashtable<Integer, String> getFieldIdNamePairs()
    {
        Hashtable<Integer, String> fieldPairs = new Hashtable<Integer, String>();
    
        Cursor c = null;
        synchronized(this)
        {
            try
            {
                openConnection();
                String query = "select label, fieldtype_id, max(total) from (select label, fieldtype_id, max(total) as total from (select distinct label, fieldtype_id, count(label) as total from viewfield group by fieldtype_id) subq1 group by label) subq2 group by fieldtype_id";
    
                c = getDb().rawQuery(query, null);
                while (c.moveToNext())
                {
                    fieldPairs.put(c.getInt(c.getColumnIndex("fieldtype_id")), c.getString(c.getColumnIndex("label")));
                }
    
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (c != null && !c.isClosed())
                {
                    c.close();
                }
            }
        }
    
        return fieldPairs;
    }
    
    /**
     * Returns a cursor of comparison fields, one per field type, with the type id aliased to _id
     * and rows sorted by label. A null or blank keyword lists them all; otherwise labels are
     * matched with LIKE %keyword%. A non-empty selectionArg is inserted as raw SQL between subq2
     * and the outer group by, so only a where clause fits there. A null selectionArg throws
     * NullPointerException, which is logged as the database not being on the device, and null is
     * returned.
     */
    public Cursor getDrugToDrugComparisonFields(String keyword, String selectionArg)
    {
        String query;
        Cursor c = null;
        try
        {
            if (keyword == null || keyword.trim().equals(""))
            {
                if (selectionArg.length() != 0)
                {
                    query = "select label, fieldtype_id as _id, max(total) from (select label, fieldtype_id, max(total) as total from (select distinct label, fieldtype_id, count(label) as total from viewfield group by fieldtype_id) subq1 group by label) subq2  " + selectionArg + " group by fieldtype_id order by label";
                }
                else
                {
                    query = "select label, fieldtype_id as _id, max(total) from (select label, fieldtype_id, max(total) as total from (select distinct label, fieldtype_id, count(label) as total from viewfield group by fieldtype_id) subq1 group by label) subq2  group by fieldtype_id order by label";
                }
    
                c = getDb().rawQuery(query, null);
            }
            else
            {
                if (selectionArg.length() != 0)
                {
                    query = "select label, fieldtype_id as _id, max(total) from (select label, fieldtype_id, max(total) as total from (select distinct label, fieldtype_id, count(label) as total from viewfield  where label like ? group by fieldtype_id) subq1 group by label) subq2  " + selectionArg + " group by fieldtype_id order by label";
                }
                else
                {
                    query = "select label, fieldtype_id as _id, max(total) from (select label, fieldtype_id, max(total) as total from (select distinct label, fieldtype_id, count(label) as total from viewfield  where label like ? group by fieldtype_id) subq1 group by label) subq2 group by fieldtype_id order by label";
                }
    
                openConnection();
                c = getDb().rawQuery(query, new String[] { "%" + keyword + "%" });
            }
        }
        catch (SQLException e)
        {
            Log.e("DrugRef", e.getMessage());
        } 
        catch (NullPointerException e)
        {
            Log.e("DrugRef", "Database " + this.getTitle() + " not on device");
        }
    
        return c;
    }
    
    /**
     * Renders a comparison page. For each chosen field type except 14 it writes a title from the
     * id-to-label map, then one collapsible section per drug document that has content for that
     * field, headed by the drug's field 14 content. A field type with content in no drug is left
     * off the page but still added to the user order. The page's own inline scripts define
     * showAddFavorites, showRemoveFavorites, toggleHeaderExpanded and collapse. When nothing is
     * written, the dtd_no_content string is shown.
     */
    public String getDrugCompareDocumentContent(DrugToDrugCompareDocument document, ArrayList<DrugToDrugSearchField> drugToDrugSearchFields, ArrayList<DrugToDrugDocument> drugToDrugDocuments)
    {
    
        // The id-to-label map is read once per page. An id missing from it appends the text null
        // as the title.
        Hashtable<Integer, String> fieldNamePairs = this.getFieldIdNamePairs();
    
        StringBuilder html = new StringBuilder();
    
        html.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/><style type=\"text/css\">");
    
        html.append(((LexiApplication)mContext.getApplicationContext()).getAccountManager().getNotesDb().getCSSTheme());
    
        html.append("</style>");
        html.append("<script type=\"text/javascript\"> function showAddFavorites() { document.getElementById(\"remFav\").style.display = 'none'; document.getElementById(\"addFav\").style.display = ''; } </script>");
        html.append("<script type=\"text/javascript\"> function showRemoveFavorites() { document.getElementById(\"addFav\").style.display = 'none'; document.getElementById(\"remFav\").style.display = ''; } </script>");
        html.append("<script language=\"javascript\">function toggleHeaderExpanded(name){ obj = document.getElementById(name); if(obj.className == \"headerExpanded\") { obj.className = \"headerCollapsed\"; } else if(obj.className == \"headerCollapsed\") { obj.className = \"headerExpanded\"; } }</script>");
        html.append("<script language=\"javascript\">function collapse(name){ obj = document.getElementById(name); if(\"none\" == obj.style.display){ obj.style.display = \"block\"; } else { obj.style.display = \"none\"; } }</script>");
        html.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script><script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script></head>");
    
    
    
        html.append("<body>");
    
        boolean wroteContent = false;
        Iterator<DrugToDrugSearchField> i = drugToDrugSearchFields.iterator();
        Hashtable<DocumentField, String> fieldDictionary = new Hashtable<DocumentField, String>();
        ArrayList<DocumentField> userViewFieldOrder = new ArrayList<DocumentField>();
        ArrayList<DocumentField> viewFieldOrder = new ArrayList<DocumentField>();
    
        while (i.hasNext())
        {
            DrugToDrugSearchField field = i.next();
            if (field.getFieldTypeId() == 14) // drugname
            {
                continue;
            }
            StringBuilder fieldBuffer = new StringBuilder();
    
            fieldBuffer.append("<a id=\"");
            int fieldTypeId = field.getFieldTypeId();
            // Element ids combine the document id and the field type id: document 7 with field 30
            // gives anchor 7_30, header h7_30 and content f7_30, so the same field from different
            // drugs never shares an id.
            fieldBuffer.append(fieldTypeId).append("\"><div class=\"title\">");
            fieldBuffer.append(fieldNamePairs.get(Integer.valueOf(fieldTypeId))).append("</div></a>");
    
            boolean appendFieldBuffer = false;
    
            Iterator<DrugToDrugDocument> j = drugToDrugDocuments.iterator();
            while (j.hasNext())
            {
                DrugToDrugDocument drugDocument = j.next();
                int docId = drugDocument.getDocId();
    
                // The fieldTypeId != 14 test is always true here because field 14 was skipped
                // above. A drug contributes a section only when it has content for this field.
                if (fieldTypeId != 14 && drugDocument.getFieldContent(fieldTypeId) != null)
                {
                    // Title Row
                    fieldBuffer.append("<a id=\"").append(docId).append("_").append(fieldTypeId).append("\">");
                    fieldBuffer.append("<div id=\"h").append(docId).append("_").append(fieldTypeId).append("\" class=\"headerExpanded\" onclick=\"collapse('f")
                    .append(docId).append("_").append(fieldTypeId).append("'); toggleHeaderExpanded('h").append(docId).append("_").append(fieldTypeId).append("'); \"><span class=\"fieldname\">");
                    // Only & is escaped in the header. Each drug that has content for this field
                    // must also have a field 14 entry, or this line throws.
                    fieldBuffer.append(drugDocument.getFieldContent(14).getFieldContent().replace("&", "&amp;")).append("</span></div></a>");
                    fieldBuffer.append("<div id=\"f").append(docId).append("_").append(fieldTypeId).append("\" class=\"content\">")
                    .append(drugDocument.getFieldContent(fieldTypeId).getFieldContent()).append("</div>");
    
                    appendFieldBuffer = true;
                }
            }
    
            // Every non-14 field goes into the user order. The view order and the dictionary only
            // get fields that produced at least one section.
            userViewFieldOrder.add(new DocumentField(fieldTypeId, fieldNamePairs.get(Integer.valueOf(fieldTypeId))));
    
            if (appendFieldBuffer)
            {
                viewFieldOrder.add(new DocumentField(fieldTypeId, fieldNamePairs.get(Integer.valueOf(fieldTypeId))));
                fieldDictionary.put(new DocumentField(fieldTypeId, fieldNamePairs.get(Integer.valueOf(fieldTypeId))), Integer.toString(fieldTypeId));
                wroteContent = true;
                html.append(fieldBuffer.toString());
            }
        }
    
        document.setFieldDictionary(fieldDictionary);
        // The current order and the view order are set to the same list instance.
        document.setCurrentFieldOrder(viewFieldOrder);
        document.setViewFieldOrder(viewFieldOrder);
        document.setUserViewFieldOrder(userViewFieldOrder);
    
        // if this is empty let them know
        if (!wroteContent)
        {
            // Appended as raw markup inside the body, after any sections.
            html.append(mApplication.getString(R.string.dtd_no_content));
        }
    
        html.append("</body></html>");
    
        return html.toString();
    }
}
