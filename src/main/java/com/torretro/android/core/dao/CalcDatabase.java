package com.torretro.android.core.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Debug;
import android.util.SparseArray;

import com.torretro.android.core.R;
import com.torretro.android.core.model.DocumentField;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders calculator documents as complete HTML pages. One instance is shared per product code.
 */
public class CalcDatabase extends LibraryDatabase {

    /**
     * Only read and written inside the synchronized getInstance. Entries are never removed.
     */
    private static Map<String, CalcDatabase> instances = new HashMap<>();
    /**
     * The lazy [\s\S]*? lets other attributes, including line breaks, sit before
     * type="text/javascript". Every match is rewritten to the plain SCRIPT_TAG_START.
     */
    private static final String SCRIPT_TAG_START_PATTERN = "<script[\\s\\S]*?type=\"text/javascript\">";
    private static final String SCRIPT_TAG_START = "<script type=\"text/javascript\">";
    private static final String SCRIPT_TAG_END = "</script>";
    /**
     * The markers carry their own line breaks, so wrapped text always sits on separate lines.
     */
    private static final String CDATA_START = "\n<![CDATA[\n";
    private static final String CDATA_END = "\n]]>\n";
    /**
     * Field types getContent handles itself instead of rendering them as ordinary collapsible
     * fields.
     */
    private static final int INCLUDE_FIELD_TYPE = 1452;
    private static final int SCRIPT_FIELD_TYPE = 1433;
    private static final int CSS_FIELD_TYPE = 1453;
    private static final int NO_HEADING_FIELD_TYPE = 1451;


    /**
     * @param application  - the application that this is going to run in
     * @param context      - this database is associated with
     * @param product_id   - the product ID for this database file
     * @param product_code - the product code for this database file
     * @param path         - the path to store your database file
     * @param title        - the title of this database
     * @param expiration   - the expiration date of this database
     * @return This database object
     * Protecting access to the single instance per product code, giving
     * us a single point for our Singleton class
     */
    public static synchronized CalcDatabase getInstance(
            LexiApplication application, Context context,
            int product_id, String product_code, String path,
            String title, Date expiration) {

        // The first call for a code wins. Later calls with a different path, title or expiration
        // still get the cached instance.
        if (!instances.containsKey(product_code)) {
            instances.put(
                    product_code,
                    new CalcDatabase(application, context, product_id, product_code, path, title, expiration));
        }

        return instances.get(product_code);

    }

    private CalcDatabase(LexiApplication application, Context context,
                         int product_id, String product_code, String productPath,
                         String title, Date expiration) {

        super(application, context, product_id, product_code, productPath, title, expiration);

    }

    @Override
    public CalcDatabase updateDatabaseName(String newPath) {
        // The new instance is not put in instances, so getInstance keeps returning the old one for
        // this code.
        return new CalcDatabase(mApplication, mContext, getProductId(), getProductCode(), newPath, getTitle(), getExpiration());
    }

    /**
     * @param globalId - the database Id we are looking for
     * @return Boolean - if doc exists
     * look in the database and see if the Document exists
     */
    @Override
    public boolean containsGlobalId(int globalId) {
        // Returns false without querying when mDb is not already open. A SQLException is logged
        // and also yields false.
        boolean documentExists = false;
        if (mDb != null && mDb.isOpen()) {

            Cursor cursor = null;

            try {
                // Locks on this like getContent, so their queries on mDb do not interleave.
                synchronized(this) {
                    openConnection();
                    String qry = "SELECT globalid FROM document WHERE globalid = ? LIMIT 1;";
                    cursor = mDb.rawQuery(qry, new String[]{String.valueOf(globalId)});

                    if (cursor.moveToNext()) {
                        documentExists = true;
                    }
                }
            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            } finally {
                // cleanup
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return documentExists;

    }

    @Override
    public String getContent(LibraryDocument doc) {
        // The head (builderDoc), the body opening and title (builderBefore) and the field blocks
        // (builderAfter) are kept apart. That way CSS, include and script rows found while reading
        // fields can still go into the head. They are joined only at the end.
        StringBuilder builderBefore = new StringBuilder();
        StringBuilder builderAfter = new StringBuilder();
        StringBuilder builderDoc = new StringBuilder();

        Map<DocumentField, String> fields = new HashMap<>();

        // The following list object will hold an ordered list of
        // DocumentField objects.  This list will be used to reorder the
        // fields when imploding the actual content into a single html
        // document.
        //
        List<DocumentField> viewFields = new ArrayList<>();
        List<DocumentField> userViewFields = new ArrayList<>();

        //<editor-fold desc="Build opening head element">
        // Build the head element.  The content fragments stored in the
        // database require this information to be rendered as a complete
        // html document.
        builderDoc.append("<html>");
        builderDoc.append("<head>");
        builderDoc.append("<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; minimum-scale=1.0 user-scalable=0;\"/>");
        builderDoc.append("<style type=\"text/css\">");

        // The theme CSS is provided by the NotesDatabase.
        String css_theme = ((LexiApplication)mContext.getApplicationContext())
                .getAccountManager()
                .getNotesDb()
                .getCSSTheme();
        builderDoc.append(css_theme);

        builderDoc.append("</style>");

        // Platform specific style elements read from the database.
        appendPlatformCSSToString(builderDoc);

        builderDoc.append("<script language=\"javascript\">");
        // The header ids h<type> and content ids f<type> used here match the blocks written in the
        // default branch below.
        builderDoc.append("function toggleHeaderExpanded(name){ obj = document.getElementById(name); if(obj.className == \"headerExpanded\") { obj.className = \"headerCollapsed\"; } else if(obj.className == \"headerCollapsed\") { obj.className = \"headerExpanded\"; } }");
        builderDoc.append("</script>");

        builderDoc.append("<script language=\"javascript\">");
        builderDoc.append("function collapse(name){ obj = document.getElementById(name); if(\"none\" == obj.style.display){ obj.style.display = \"block\"; } else { obj.style.display = \"none\"; } }");
        builderDoc.append("</script>");

        // Import some third party libraries to work with.
        builderDoc.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script>");
        builderDoc.append("<script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script>");

        //</editor-fold>

        // The body is built separately; head content may still be added below.
        builderBefore.append("</head>");
        builderBefore.append("<body>");

        // Retrieve a list of Fields Types for this document and their ViewID's
        String docId = String.valueOf(doc.getDocId());
        String[] args = new String[]{docId};

        synchronized(this) {
            openConnection();

            Cursor fieldCursor = mDb.rawQuery(mContext.getString(R.string.Database_getAllFieldsForDocument), args);
            // -1 marks "no view yet". Only the first row's id is taken.
            int viewId = -1;
            while (fieldCursor.moveToNext()) {
                String fieldLabel = fieldCursor.getString(fieldCursor.getColumnIndex("label"));
                int fieldtypeId = fieldCursor.getInt(fieldCursor.getColumnIndex("fieldtype_id"));

                viewFields.add(new DocumentField(fieldtypeId, fieldLabel));

                // Get any view id that we defined for this document type.
                if (viewId < 0) {
                    viewId = fieldCursor.getInt(fieldCursor.getColumnIndex("id"));
                }
            }
            fieldCursor.close();

            NotesDatabase db = mApplication.getAccountManager().getNotesDb();

            // A view id of 0 is treated the same as no view.
            if (viewId > 0) {
                doc.setViewId(viewId);
                userViewFields = db.userViewForId(viewId);

                // Drop user view fields that the document does not contain
                // and take the source label for the remaining ones.
                Iterator<DocumentField> it = userViewFields.iterator();
                // Iterator.remove is required; removing through the list inside a for-each loop
                // would throw ConcurrentModificationException.
                while (it.hasNext()) {
                    DocumentField field = it.next();
                    if (!viewFields.contains(field)) {
                        it.remove();
                        continue;
                    }

                    // Set the label to match the correct label from the
                    // field.
                    DocumentField viewField = viewFields.get(
                            viewFields.indexOf(field));
                    field.setFieldTitle(viewField.getFieldTitle());
                }
            }

            // Script, CSS, include and no-heading fields are not rendered
            // as regular fields
            DocumentField scriptField = new DocumentField(SCRIPT_FIELD_TYPE);
            // List.remove(Object) drops only the first equal element.
            viewFields.remove(scriptField);
            userViewFields.remove(scriptField);

            DocumentField cssField = new DocumentField(CSS_FIELD_TYPE);
            viewFields.remove(cssField);
            userViewFields.remove(cssField);

            DocumentField includeField = new DocumentField(INCLUDE_FIELD_TYPE);
            viewFields.remove(includeField);
            userViewFields.remove(includeField);

            DocumentField nohdrField = new DocumentField(NO_HEADING_FIELD_TYPE);
            viewFields.remove(nohdrField);
            userViewFields.remove(nohdrField);

            // Add the document fields missing from the user view
            for (DocumentField f : viewFields) {
                if (!userViewFields.contains(f)) {
                    userViewFields.add(f);
                }
            }

            // The return dictionary will have a key of a DocumentField object and
            // object value as a String.  We will use the fieldId (String value) to
            // plug into the template string when we need content from the user view.
            Cursor contentCursor = mDb.rawQuery(mContext.getString(R.string.DocumentDatabase_getContent), args);

            // The first row holds the document title
            if (contentCursor.moveToNext()) {
                String label = contentCursor.getString(contentCursor.getColumnIndex("label"));
                String content = contentCursor.getString(contentCursor.getColumnIndex("content"));
                int fieldType = contentCursor.getInt(contentCursor.getColumnIndex("fieldtype_id"));

                builderBefore.append("<a id=\"").append(fieldType).append("\">");
                builderBefore.append("<div class=\"title\">").append(content).append("</div></a>");

                // Add the label -> fieldtype mapping to a dictionary.  This will
                // contain a key of a ViewField and a value of the fieldtype.
                fields.put(new DocumentField(fieldType, label), Integer.toString(fieldType));

            }

            // Every displayed field is wrapped in a block that can be hidden
            // and shown.  The blocks are collected by field type so they can be
            // written out in the order of the view.
            SparseArray<String> docContent = new SparseArray<>();
            String includeContent = null;
            String scriptContent = null;

            while (contentCursor.moveToNext()) {
                String label = contentCursor.getString(contentCursor.getColumnIndex("label"));
                String content = contentCursor.getString(contentCursor.getColumnIndex("content"));
                int fieldtypeId = contentCursor.getInt(contentCursor.getColumnIndex("fieldtype_id"));

                // NO_HEADING_FIELD_TYPE rows land in the default branch. Their block is stored but
                // never written, since that type was removed from userViewFields.
                switch (fieldtypeId) {
                    // Only the last script row is kept.
                    case SCRIPT_FIELD_TYPE:
                        scriptContent = content;
                        break;
                    case CSS_FIELD_TYPE:
                        // This type of data is styles only and should be
                        // appended to the head section. Let's just do
                        // that right now
                        if (content != null) {
                            // builderDoc is still inside the head here, because "</head>" lives in
                            // builderBefore and is joined later.
                            builderDoc.append(String.format(Locale.US, "<style>%s</style>", content));
                        } else {
                            Log.w("Lexicomp", String.format(Locale.US, "css field type is null for label %s and document_id %d", label, doc.getDocId()));
                        }
                        break;
                    case INCLUDE_FIELD_TYPE:
                        includeContent = content;
                        break;
                    default:
                        if (content != null) {
                            // Wrap the body of inline script tags in CDATA sections.
                            Pattern p = Pattern.compile(SCRIPT_TAG_START_PATTERN);
                            Matcher match = p.matcher(content);
                            // replaceAll treats '$' and '\' in the replacement as special. The
                            // constants contain neither, and they would need
                            // Matcher.quoteReplacement if they ever did.
                            String data = match.replaceAll(String.format(Locale.US, "%s%s", SCRIPT_TAG_START, CDATA_START));
                            // String.replace is literal, so every closing tag gets CDATA_END
                            // inserted before it.
                            data = data.replace(SCRIPT_TAG_END, String.format(Locale.US, "%s%s", CDATA_END, SCRIPT_TAG_END));

                            // Wrap the comparison entities in CDATA sections as well.
                            data = data
                                    .replace(
                                            "&ge;",
                                            String.format(Locale.US,
                                                    "%s&ge;%s",
                                                    CDATA_START,
                                                    CDATA_END))
                                    .replace(
                                            "&le;",
                                            String.format(Locale.US,
                                                    "%s&le;%s",
                                                    CDATA_START,
                                                    CDATA_END));

                            // For field type 7 this writes anchor id "7", header "h7" that toggles
                            // content "f7", then the content div "f7". The ids must stay in step
                            // with the collapse scripts written below.
                            docContent.put(
                                    fieldtypeId,
                                    String.format(
                                            Locale.US,
                                            "<a id=\"%d\"><div id=\"h%d\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('h%d');\"><span class=\"fieldname\">%s</span></div></a><div class=\"content\" id=\"f%d\">%s</div>",
                                            fieldtypeId,
                                            fieldtypeId,
                                            fieldtypeId,
                                            fieldtypeId,
                                            label,
                                            fieldtypeId,
                                            data));

                            // Add data to field dictionary
                            fields.put(
                                    new DocumentField(fieldtypeId, label),
                                    Integer.toString(fieldtypeId));
                        } else {
                            Log.w("Lexicomp",
                                    String.format(Locale.US,
                                            "field content is null for field label %s, field_type_id %d for document_id %d",
                                            label,
                                            fieldtypeId,
                                            doc.getDocId()));
                        }
                        break;
                }
            }
            contentCursor.close();

            // Now we plug the document content into the output buffer
            for (DocumentField viewField : userViewFields) {
                // User view order decides output order. Fields with no content row are skipped.
                String content = docContent.get(viewField.getFieldId());

                // There is no reason to write out null content.
                if (content != null) {
                    builderAfter.append(content);
                }
            }

            // These scripts come after all blocks so the elements they look up already exist when
            // they run.
            for (DocumentField viewField : userViewFields) {
                // Collapse fields that are not expanded
                if (!viewField.isExpanded()) {
                    String toggleTagId = String.format(Locale.US, "h%d", viewField.getFieldId());

                    builderAfter.append(String.format(Locale.US,
                            "<script language=\"javascript\">document.getElementById(\"f%d\").style.display=\"none\";document.getElementById(\"%s\").className=\"headerCollapsed\";</script>",
                            viewField.getFieldId(), toggleTagId));
                }
            }

            builderAfter.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>");
            builderAfter.append("</body>");
            builderAfter.append("</html>");

            // Includes are appended before the document's own script, so their scripts run first.
            if (includeContent != null) {
                appendIncludes(includeContent, builderDoc);
            }


            // The document script goes into the head.
            builderDoc.append(
                    String.format(
                            Locale.US, "<script>%s%s%s</script>",
                            CDATA_START,
                            scriptContent,
                            CDATA_END));

            // Final order: head, then "</head><body>" and title, then field blocks and closing
            // tags.
            builderDoc.append(builderBefore.toString());
            builderDoc.append(builderAfter.toString());

            // Save the fieldIDs in a dictionary
            doc.setFieldDictionary(fields);

            // Set the Field order to the view
            doc.setUserViewFieldOrder(userViewFields);
            // viewFields here excludes the script, CSS, include and no-heading types.
            doc.setViewFieldOrder(viewFields);
        }
        Debug.isDebuggerConnected();

        return builderDoc.toString();
    }

    /**
     * Only called from inside getContent's synchronized block, which covers its queries. The
     * builder passed is the head builder.
     */
    private void appendIncludes(String includeContent, StringBuilder builderBefore) {
        // The include content is a list of document ids separated by
        // non-digit characters.
        Scanner sc = new Scanner(includeContent);
        // Every run of non-digits separates ids. For "12, 34;-56" this yields 12, 34 and 56, since
        // the minus sign is a separator. Leading separators are skipped. A digit run too large for
        // an int makes hasNextInt false and stops the loop.
        sc.useDelimiter(Pattern.compile("[^0-9]+"));

        while (sc.hasNextInt()) {
            int document_id = sc.nextInt();

            // Get the script content of the included document
            String[] args = new String[]{
                    String.valueOf(document_id),
                    String.valueOf(SCRIPT_FIELD_TYPE)
            };

            openConnection();
            Cursor scriptCursor = mDb.rawQuery(mContext.getString(R.string.CalcDatabase_getIncludeStatements), args);

            // Only the first row's first column is used per included document.
            if (scriptCursor.moveToNext()) {
                String scriptContent = scriptCursor.getString(0);

                builderBefore.append(String.format(Locale.US, "<script>%s%s%s</script>", CDATA_START, scriptContent, CDATA_END));
            }

            scriptCursor.close();
        }
    }

    private void appendPlatformCSSToString(StringBuilder builderBefore) {
        Cursor cursor = null;
        openConnection();
        try {
            cursor = mDb.rawQuery(mContext.getString(R.string.CalcDatabase_getPlatformCSS), null);
            while (cursor.moveToNext()) {
                String data = cursor.getString(0);
                // Each row becomes its own style element, kept in query order.
                builderBefore.append(String.format(Locale.US, "<style>%s</style>", data));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
