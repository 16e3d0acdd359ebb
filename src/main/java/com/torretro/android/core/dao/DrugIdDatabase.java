/*
 * Looks up drug products by imprint text, color, form and shape, or by identifier text or global
 * id, in an SQLite database, and renders what it finds as HTML. addWhereClauseToSQL turns each of
 * the three selection kinds into WHERE text, which is shared by the count, availability and result
 * queries. updateSelection refreshes which colors, forms and shapes are still available and the
 * result count. loadResultDocumentsForSelection then builds result → document → imprint-document
 * trees, and contentForResults renders them to a page. Most database work runs under
 * synchronized(this) after openConnection(), and instances are cached per product code.
 */
package com.torretro.android.core.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Debug;
import android.util.SparseArray;

import com.torretro.android.core.R;
import com.torretro.android.core.model.Index;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.drugid.Color;
import com.torretro.android.core.model.drugid.DrugIdBaseObject;
import com.torretro.android.core.model.drugid.DrugIdDescriptionSelection;
import com.torretro.android.core.model.drugid.DrugIdDocument;
import com.torretro.android.core.model.drugid.DrugIdGlobalIDSelection;
import com.torretro.android.core.model.drugid.DrugIdIdentifierSelection;
import com.torretro.android.core.model.drugid.DrugIdResult;
import com.torretro.android.core.model.drugid.DrugIdSelection;
import com.torretro.android.core.model.drugid.Form;
import com.torretro.android.core.model.drugid.ImprintDocument;
import com.torretro.android.core.model.drugid.Shape;
import com.torretro.android.core.utils.DialogUtils;
import com.torretro.android.core.utils.FirebaseAnalyticsManager;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.StringUtils;
import com.torretro.android.core.utils.parser.NDC9ParserDelegate;
import com.torretro.android.core.utils.parser.TagStripParsesrDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends UpdatableDatabase and relies on its mDb, mContext and mApplication fields and its
 * openConnection(), getDb() and exists() calls. getIndexes returns null for this type.
 */
public class DrugIdDatabase extends UpdatableDatabase {

    /**
     * Holds one instance per product code. The map is read and written only inside the
     * synchronized getInstance, so concurrent callers asking for the same code get the same
     * object.
     */
    private static Map<String, DrugIdDatabase> instances = new HashMap<>();
    private DrugIdDatabase(LexiApplication application, Context context, int productId, String productCode, String databaseName, String displayTitle, Date expirationDate) {
        super(application, context, productId, productCode, databaseName, displayTitle, expirationDate);
    }

    /**
     * Returns the cached instance for productCode and creates it on first use. Later calls with
     * the same code return that first object and ignore the other arguments. For example, a new
     * databaseName or expirationDate passed for an existing code has no effect here;
     * updateDatabaseName gives an instance for another file.
     */
    public static synchronized DrugIdDatabase getInstance(LexiApplication application, Context context, int productId, String productCode, String databaseName, String displayTitle, Date expirationDate) {
        if (!instances.containsKey(productCode)) {
            instances.put(productCode, new DrugIdDatabase(application, context, productId, productCode, databaseName, displayTitle, expirationDate));
        }
        return instances.get(productCode);
    }

    @Override
    public DrugIdDatabase updateDatabaseName(String name) {
        // Builds a new instance with the same product data but a different file name. It is not
        // put into the instances map, so getInstance keeps returning the earlier object for this
        // product code.
        return new DrugIdDatabase(mApplication, mContext, getProductId(), getProductCode(), name, getTitle(), getExpiration());
    }

    /**
     * Fills a new description selection with every color, form and shape in the database. Colors
     * are read first, then forms and shapes. If a query fails, that list comes back empty or
     * partial, because the retrieve methods log the SQLException and return whatever rows they had
     * already read.
     */
    public DrugIdDescriptionSelection createDrugIdDescriptionSelection() {
        List<Color> colors = retrieveColors();
        return DrugIdDescriptionSelection.createNewDrugIdDescriptionSelection(retrieveForms(),
                retrieveShapes(),
                colors);
    }

    public DrugIdIdentifierSelection createDrugIdIdentifierSelection() {
        // Created without any database access. Its identifier text is later used by
        // addWhereClauseToSQL as a LIKE pattern on dd.description.
        return new DrugIdIdentifierSelection();
    }

    /**
     * Reports the file as old when it still has a document_color table. While an update is being
     * applied (isApplyUpdating), no query runs and false is returned. A SQLException also yields
     * true, so a corrupt file takes the same path as an old one.
     */
    public boolean isOldDrugIdDatabase() {
        Cursor cursor = null;
        boolean isOldDatabase = false;
        if (!isApplyUpdating()) {
            try {
                cursor = getDb().rawQuery("select count(*) from sqlite_master where type='table' and name='document_color';", new String[0]);
                // count(*) yields exactly one row, which is read once before the loop stops. For
                // example, a count of 1 gives true and a count of 0 gives false.
                while (cursor.moveToNext()) {
                    Integer count = cursor.getInt(0);
                    isOldDatabase = (count != 0);
                    break;
                }
            } catch (SQLException ex) {
                // Bad database file corruption. Just remove the database and let it re-download/update
                Log.e("Lexicomp", String.format(Locale.US, "Error checking for old drugid database. Removing database since it's corrupt: %s", ex.getMessage()));
                isOldDatabase = true;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return isOldDatabase;
    }

    /**
     * Does nothing when the database file does not exist. For a description selection the three
     * availability lists are refreshed first and the count after them. Identifier and global-id
     * selections go straight to the count. Any other subtype throws IllegalArgumentException
     * before the count is touched.
     */
    public void updateSelection(DrugIdSelection selection) {
        if (this.exists()) {
            if (selection instanceof DrugIdDescriptionSelection) {
                DrugIdDescriptionSelection descriptionSelection = (DrugIdDescriptionSelection)selection;
                // All three refreshes use the same WHERE builder with different flags. Forms skip
                // the chosen form and shapes skip the chosen shape, so each list shows every
                // option that fits the other filters, not just the one already picked. Colors
                // apply every filter, including the chosen colors.
                updateAvailableColorsForSelection(descriptionSelection);
                updateAvailableFormsForSelection(descriptionSelection);
                updateAvailableShapesForSelection(descriptionSelection);
            }
            else if (selection instanceof DrugIdGlobalIDSelection || selection instanceof DrugIdIdentifierSelection) {
                // Do nothing here.
            }
            else {
                Log.e("Lexicomp", "Unknown instanceof class!");
                throw new IllegalArgumentException("selection isn't of type DrugIdDescriptionSelection, DrugIdGlobalIDSelection, or DrugIdDescriptionSelection");
            }
            // Runs for each accepted selection type. Besides setting the count, it clears any full
            // and partial result lists loaded before.
            updateResultCountForSelection(selection);
        }
    }

    @Override
    public boolean containsGlobalId(int globalId) {
        Cursor cursor = null;
        boolean containsGId = false;
        try {
            synchronized (this) {
                openConnection();
                cursor = mDb.rawQuery(mApplication.getString(R.string.DrugId_containsGlobalId), new String[]{Integer.toString(globalId)});
                containsGId = cursor.moveToNext();
            }
        }
        catch (SQLException ex) {
            Log.e("Lexicomp", ex.getMessage());
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return containsGId;
    }

    /**
     * Renders one imprint document as an HTML fragment, and the field rows go two ways. Type 14
     * writes a heading, image and library link straight into stringBuilder. Other rows, except
     * 1698, become table rows in builder. Because the table is appended only after the loop, the
     * heading block always comes before the table, whatever order the rows arrive in. On
     * SQLException the table is not appended, and only what stringBuilder already holds is
     * returned.
     */
    private String contentForImprintDocument(ImprintDocument imprintDocument, Integer globalId) {
        StringBuilder stringBuilder = new StringBuilder();
        NDC9ParserDelegate ndc9ParserDelegate = new NDC9ParserDelegate();
        TagStripParsesrDelegate tagStripParsesrDelegate = new TagStripParsesrDelegate();
        synchronized (this) {
            Cursor cursor = null;
            try {
                openConnection();
                Integer fieldType;
                String fieldDescription;
                String fieldContent;
                // Table rows alternate classes, starting with drug_id_result_odd_row: the first
                // row is odd, the second even, the third odd. Only rows that reach the default
                // branch are counted.
                Boolean alternateRow = false;
                StringBuilder builder = new StringBuilder("<table class=\"drug_id_result\">");
                // Column 0 of this query is not read. Column 1 is the field label, 2 its content
                // and 3 its type.
                cursor = mDb.rawQuery(mContext.getString(R.string.DrugId_contentForDocument), new String[]{Integer.toString(imprintDocument.getDocId())});
                while (cursor.moveToNext()) {
                    fieldDescription = cursor.getString(1);
                    fieldContent = cursor.getString(2);
                    fieldType = cursor.getInt(3);
                    switch(fieldType) {
                        case 14:
                            // The anchor name embeds the type, so here it is always f14. The
                            // content goes through the NDC9 parser before it is shown.
                            stringBuilder.append(String.format(Locale.US, "<a name=\"f%d\"><div class=\"title\">%s: %s</div></a>", fieldType, fieldDescription, ndc9ParserDelegate.parseData(fieldContent)));

                            // Always asks for the large image. imageForDocument returns null when
                            // no usable file name exists, and in that case no img tag is written.
                            String fileName = imageForDocument(imprintDocument, true);
                            if (fileName != null) {
                                fileName = String.format("file://%s", cacheMedia(fileName));
                                stringBuilder.append(String.format(Locale.US, "<div id=\"fimage\"><img class=\"drugid_image\" src=\"%s\"/></div>", fileName));
                            }

                            // The library link is written only for a non-null, non-zero globalId.
                            // A missing generic name becomes an empty name parameter instead of
                            // the text null that String.format would insert. For example, global
                            // id 42 with generic name abc gives href library:g42?name=abc.
                            if (globalId != null && globalId != 0) {
                                String genericName = imprintDocument.getGenericName();
                                if (genericName == null) {
                                    genericName = "";
                                }
                                stringBuilder.append(String.format(Locale.US, "<div class=\"drug_id_library_link\"><a href=\"library:g%d?name=%s\" style=\"text-decoration:none;display:inline-block;\">%s</a></div>", globalId, genericName, mContext.getResources().getString(R.string.search_library_hint)));
                            }
                            break;
                        case 1698: {// Field 1698 is left out of the resulting HTML
                            break;
                        }
                        default: {
                            // Content goes through the tag-strip parser and then
                            // StringUtils.stringByEncodingHTMLEntities before it is placed in the
                            // content cell. The label cell receives fieldDescription exactly as
                            // read.
                            fieldContent = StringUtils.stringByEncodingHTMLEntities(tagStripParsesrDelegate.parseData(fieldContent));
                            builder.append(String.format(Locale.US, "<tr class=\"%s\"><td class=\"drug_id_result_label\">%s</td><td class=\"drug_id_result_content\">%s</td></tr>",alternateRow ? "drug_id_result_even_row" : "drug_id_result_odd_row", fieldDescription, fieldContent));
                            alternateRow = !alternateRow;
                            break;
                        }
                    }
                }
                // The table is closed even when no row reached the default branch. A document with
                // only type-14 and 1698 fields therefore still ends with an empty table element.
                stringBuilder.append(builder.append("</table>"));
            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds a whole HTML page for one result. The head holds a viewport tag, the theme CSS,
     * jQuery and monograph.js. The body then gets one fragment per imprint document, taken
     * document by document, and each fragment receives its document's global id for the library
     * link. The collapse script is called in the head and called again at the end of the body.
     */
    public String contentForResults(DrugIdResult result) {
        // A context whose application object is not a LexiApplication would throw
        // ClassCastException here.
        LexiApplication application = (LexiApplication)mContext.getApplicationContext();

        StringBuilder webviewContent = new StringBuilder();
        webviewContent.append("<html><head>");
        webviewContent.append("<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>");
        webviewContent.append("<style type=\"text/css\">");
        // The theme CSS is fetched from the account manager's notes database on every call.
        webviewContent.append(application.getAccountManager().getNotesDb().getCSSTheme());
        webviewContent.append("</style>");
        webviewContent.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script>");
        webviewContent.append("<script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script>");
        webviewContent.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>");
        webviewContent.append("</head><body>");
        // The result must already hold its documents and their imprint documents, as attached by
        // loadResultDocumentsForSelection. Further queries happen only inside
        // contentForImprintDocument and imageForDocument.
        List<DrugIdDocument> documents = result.getDrugIdDocuments();
        for (DrugIdDocument document : documents) {
            for (ImprintDocument imprint : document.getImprintDocuments()) {
                webviewContent.append(contentForImprintDocument(imprint, document.getGlobalId()));
            }
        }
        webviewContent.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>");
        webviewContent.append("</body></html>");
        return webviewContent.toString();
    }

    /**
     * Fills an ImprintDocument from its field rows, keyed by field type. Types 707, 709, 921,
     * 1373, 1374, 1376 and 1425 go to their setters after tag stripping. Types 1694 and 1695 are
     * kept as the two imprint sides, and any other type is logged. This method does not lock on
     * this, and loadDocumentDescription calls it while its own cursor is still open.
     */
    public void loadImprintDocumentDescription(ImprintDocument document) {
        Cursor test = null;
        Integer fieldType;
        String fieldContent;
        TagStripParsesrDelegate tagStripParsesrDelegate = new TagStripParsesrDelegate();
        try {
            openConnection();
            // Both sides start empty, so a missing field counts the same as an empty one in the
            // length checks below.
            String imprint1 = "";
            String imprint2 = "";
            test = mDb.rawQuery(mContext.getString(R.string.DrugId_loadImprintDocumentDescription), new String[]{Integer.toString(document.getDocId())});
            while (test.moveToNext()) {
                fieldType = test.getInt(0);
                fieldContent = test.getString(1);
                switch (fieldType) {
                    case 707:
                        document.setGenericName(tagStripParsesrDelegate.parseData(fieldContent));
                        break;
                    case 709:
                        document.setLabeler(tagStripParsesrDelegate.parseData(fieldContent));
                        break;
                    case 921:
                        document.setBrandName(tagStripParsesrDelegate.parseData(fieldContent));
                        break;
                    case 1373:
                        document.setColor(tagStripParsesrDelegate.parseData(fieldContent));
                        break;
                    case 1374:
                        document.setDosageForm(tagStripParsesrDelegate.parseData(fieldContent));
                        break;
                    case 1376:
                        document.setShape(tagStripParsesrDelegate.parseData(fieldContent));
                        break;
                    case 1425:
                        document.setStrength(tagStripParsesrDelegate.parseData(fieldContent));
                        break;
                    case 1694:
                        imprint1 = tagStripParsesrDelegate.parseData(fieldContent);
                        break;
                    case 1695:
                        imprint2 = tagStripParsesrDelegate.parseData(fieldContent);
                        break;
                    default: {
                        String parsedData = tagStripParsesrDelegate.parseData(fieldContent);
                        Log.w("Lexicomp", String.format(Locale.US, "Unknown fieldtype: %d %s",fieldType,parsedData));
                        break;
                    }
                }
            }

            // Joins the sides with one space. For example, AB and 12 give "AB 12", only side 2 set
            // to 12 gives "12", and neither side gives null rather than an empty string.
            boolean hasSide1 = imprint1.length() > 0;
            boolean hasSide2 = imprint2.length() > 0;
            if (hasSide1 && hasSide2) {
                document.setImprint(String.format(Locale.US, "%s %s", imprint1, imprint2));
            }
            else if (hasSide1) {
                document.setImprint(imprint1);
            }
            else if (hasSide2) {
                document.setImprint(imprint2);
            }
            else {
                document.setImprint(null);
            }
        } catch (SQLException ex) {
            Log.e("Lexicomp", ex.getMessage());
        } finally {
            if (test != null && !test.isClosed()) {
                test.close();
            }
        }
    }

    /**
     * Each row links the document to one imprint document. setNDC11 runs on every row, so the
     * value from the last row is the one kept. Each imprint document is created, filled by a
     * nested query and added in row order. An empty result leaves the document without imprint
     * documents and with its NDC11 unchanged.
     */
    public void loadDocumentDescription(DrugIdDocument document) {
        Cursor cursor = null;
        try {
            openConnection();
            cursor = mDb.rawQuery(mContext.getString(R.string.DrugId_loadDocumentDescription), new String[]{Integer.toString(document.getDocId())});
            while (cursor.moveToNext()) {
                String ndc11 = cursor.getString(0);
                Integer imprintDocumentId = cursor.getInt(1);
                document.setNDC11(ndc11);
                ImprintDocument imprintDocument = new ImprintDocument(this, imprintDocumentId);
                loadImprintDocumentDescription(imprintDocument);
                document.addImprintDocument(imprintDocument);
            }
        } catch (SQLException ex) {
            Log.e("Lexicomp", ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the full result query for a selection and builds a three-level tree: one DrugIdResult
     * per ddi.id, one DrugIdDocument per ddim.drugid_document_id and one ImprintDocument per
     * ddm.document_id. Each row carries a single field of one member document, so ids repeat
     * across rows, and the SparseArrays keep the first object made for each id. Results are split
     * into full and partial lists, each sorted by generic name, and stored on the selection with
     * the total count. A selection of any other type ends with two empty lists and a count of 0.
     */
    public void loadResultDocumentsForSelection(DrugIdSelection selection) {
        TagStripParsesrDelegate tagStripParsesrDelegate = new TagStripParsesrDelegate();
        List<DrugIdResult> fullDocuments = new ArrayList<>();
        List<DrugIdResult> partialDocuments = new ArrayList<>();
        if (selection instanceof DrugIdDescriptionSelection) {
            // results, documents and imprintDocuments own the objects by id. resultsWithDocuments
            // maps a result id to its document ids. resultsWithImprintDocuments maps a document
            // id, not a result id, to its imprint-document ids. Each list keeps first-seen order
            // and holds no duplicates.
            SparseArray<DrugIdResult> results = new SparseArray<>();
            SparseArray<DrugIdDocument> documents = new SparseArray<>();
            SparseArray<ImprintDocument> imprintDocuments = new SparseArray<>();
            SparseArray<ArrayList<Integer>> resultsWithImprintDocuments = new SparseArray<>();
            SparseArray<ArrayList<Integer>> resultsWithDocuments = new SparseArray<>();
            synchronized (this) {
                Cursor cursor = null;
                try {
                    openConnection();
                    StringBuilder stringBuilder = new StringBuilder();
                    // group_concat joins, with commas, the color names of the entry's color group
                    // into one string. Every other selected column is in the GROUP BY, so each row
                    // stays one field of one member document. The column order here must match the
                    // cursor.getX indexes used below.
                    stringBuilder.append("select ddi.id as _id, group_concat(c.name,','), f.name, s.name, ddi.side1_clean, ddi.side2_clean, ddim.drugid_document_id, dd.generic_global_id, dd.description, ddm.document_id, df.fieldtype_id, df.content ");

                    StringBuilder sql = new StringBuilder();
                    String rawSide1 = ((DrugIdDescriptionSelection) selection).getImprintSide1();
                    String rawSide2 = ((DrugIdDescriptionSelection) selection).getImprintSide2();
                    boolean hasSide1 = rawSide1 != null && rawSide1.length() > 0;
                    boolean hasSide2 = rawSide2 != null && rawSide2.length() > 0;
                    // The extra column 12 is is_exact_match. It is null when neither imprint side
                    // is given and 1 or 0 otherwise.
                    if (!hasSide1 && !hasSide2) {
                        stringBuilder.append(", null is_exact_match ");
                    } else {
                        // Both builders start as the same empty builder, so an absent side adds
                        // nothing when appended. Cleaning lowercases the text, removes spaces,
                        // hyphens and slashes, then doubles single quotes so the value stays
                        // inside the quoted SQL literal. For example, AB-12 becomes ab12 and O'X
                        // becomes o''x.
                        StringBuilder side1Clean = sql, side2Clean = sql;
                        // Clean the query strings
                        if (hasSide1) {
                            side1Clean = new StringBuilder(((DrugIdDescriptionSelection) selection).getImprintSide1().toLowerCase(Locale.getDefault()));
                            side1Clean.replace(0, side1Clean.length(), side1Clean.toString().replaceAll("[ \\-/]", ""));
                            side1Clean.replace(0, side1Clean.length(), side1Clean.toString().replaceAll("'", "''"));
                        }
                        if (hasSide2) {
                            side2Clean = new StringBuilder(((DrugIdDescriptionSelection) selection).getImprintSide2().toLowerCase(Locale.getDefault()));
                            side2Clean.replace(0, side2Clean.length(), side2Clean.toString().replaceAll("[ \\-/]", ""));
                            side2Clean.replace(0, side2Clean.length(), side2Clean.toString().replaceAll("'", "''"));
                        }
                        // An exact match means the stored sides, lowercased and concatenated,
                        // equal the typed sides concatenated in either order. For example, typed
                        // ab and 12 match stored ab/12 (ab12) or 12/ab (12ab), but not stored
                        // ab/12x.
                        stringBuilder.append(", case when ((ifnull(lower(ddi.side1_clean), '') || ifnull(lower(ddi.side2_clean), '')) = '");
                        stringBuilder.append(side1Clean).append(side2Clean);
                        stringBuilder.append("' or (ifnull(lower(ddi.side1_clean), '') || ifnull(lower(ddi.side2_clean), '')) = '");
                        stringBuilder.append(side2Clean).append(side1Clean);
                        stringBuilder.append("') THEN 1 ELSE 0 END is_exact_match ");
                    }
                    // The inner joins keep only index entries that reach a member document with a
                    // field of one of the listed types. The left joins keep entries that lack a
                    // color group, form or shape; their names come back null and are turned into
                    // empty strings below.
                    stringBuilder.append(" from drugid_document_index ddi ").append("inner join drugid_document_index_map ddim on ddim.drugid_document_index_id = ddi.id ").append("inner join drugid_document dd on ddim.drugid_document_id = dd.id ").append("inner join drugid_document_member ddm on dd.id = ddm.drugid_document_id ").append("inner join field df on ddm.document_id = df.document_id and df.fieldtype_id in (707,709,921,1373,1374,1376,1425,1694,1695, 1698) ").append("left join color_group cg on ddi.color_group_id = cg.id ").append("left join color c on cg.color_id = c.id ").append("left join form f on ddi.form_id = f.id ").append("left join shape s on ddi.shape_id = s.id ");
                    // Both flags are false, so the imprint, form, shape and color filters all
                    // apply.
                    addWhereClauseToSQL(stringBuilder, (DrugIdDescriptionSelection) selection, false, false);
                    stringBuilder.append(" group by ddi.id, f.name, s.name, ddi.side1_clean, ddi.side2_clean,ddim.drugid_document_id,dd.generic_global_id, dd.description, ddm.document_id, df.fieldtype_id, df.content;");
                    cursor = mDb.rawQuery(stringBuilder.toString(), new String[0]);
                    // The outer while(true) runs once: the inner loop reads every row, the attach
                    // loop runs, and then break ends it.
                    while (true) {
                        while (cursor.moveToNext()) {
                            // This is ddi.id. The result is built from the first row seen for it,
                            // so later rows with the same id do not change its color, form, shape
                            // or imprint values.
                            Integer resultId = cursor.getInt(0);
                            String color = cursor.getString(1);
                            if (color == null) {
                                color = "";
                            }
                            String form = cursor.getString(2);
                            if (form == null) {
                                form = "";
                            }
                            String shape = cursor.getString(3);
                            if (shape == null) {
                                shape = "";
                            }
                            String imprint1 = cursor.getString(4);
                            if (imprint1 == null) {
                                imprint1 = "";
                            }
                            String imprint2 = cursor.getString(5);
                            if (imprint2 == null) {
                                imprint2 = "";
                            }
                            Integer imprintDocumentId = cursor.getInt(6);
                            Integer globalId = cursor.getInt(7);
                            String genericName = cursor.getString(8);
                            if (genericName == null) {
                                genericName = "";
                            }
                            Integer documentId = cursor.getInt(9);
                            Integer fieldType = cursor.getInt(10);
                            String fieldContent = cursor.getString(11);
                            // Column 12 is the is_exact_match expression. Its value is passed as
                            // the last DrugIdResult constructor argument.
                            Integer NDC11 = cursor.getInt(12);

                            DrugIdResult nextResult = results.get(resultId);
                            if (nextResult == null) {
                                nextResult = new DrugIdResult(this, resultId, color, form, shape, imprint1, imprint2, NDC11);
                                results.put(resultId, nextResult);
                            }
                            // Keyed by ddim.drugid_document_id. The first row seen sets the global
                            // id and passes the dd.description column to setNDC11.
                            DrugIdDocument nextDocument = documents.get(imprintDocumentId);
                            if (nextDocument == null) {
                                nextDocument = new DrugIdDocument(imprintDocumentId, globalId, this);
                                nextDocument.setNDC11(genericName);
                                documents.put(imprintDocumentId, nextDocument);
                            }
                            // A result can reach several documents, and each document appears once
                            // per field row. The contains() check therefore keeps each document id
                            // once per result.
                            ArrayList<Integer> resultDocs = resultsWithDocuments.get(resultId);
                            if (resultDocs != null) {
                                if (!resultDocs.contains(imprintDocumentId)) {
                                    resultDocs.add(imprintDocumentId);
                                }
                            } else {
                                // Collections.singletonList is copied into an ArrayList, so later
                                // ids can still be added to the list.
                                resultsWithDocuments.put(resultId, new ArrayList<Integer>(Collections.singletonList(imprintDocumentId)));
                            }
                            // Keyed by ddm.document_id. Field values from all of its rows collect
                            // on this one object through the switch below.
                            ImprintDocument nextImprint = imprintDocuments.get(documentId);
                            if (nextImprint == null) {
                                nextImprint = new ImprintDocument(this, documentId);
                                imprintDocuments.put(documentId, nextImprint);
                            }
                            // Uses the same type mapping as loadImprintDocumentDescription, except
                            // that 1694 and 1695 go to setImprint1 and setImprint2 for joining
                            // later, and 1698 sets the file name. imageForDocument reads
                            // getFileName() first and queries only when it is null. Every type in
                            // the SQL IN list has a case here, so rows from this query do not
                            // reach the default branch.
                            switch (fieldType) {
                                case 707:
                                    nextImprint.setGenericName(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 709:
                                    nextImprint.setLabeler(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 921:
                                    nextImprint.setBrandName(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1373:
                                    nextImprint.setColor(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1374:
                                    nextImprint.setDosageForm(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1376:
                                    nextImprint.setShape(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1425:
                                    nextImprint.setStrength(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1694:
                                    nextImprint.setImprint1(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1695:
                                    nextImprint.setImprint2(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1698:
                                    nextImprint.setFileName(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                default: {
                                    String parsedData = tagStripParsesrDelegate.parseData(fieldContent);
                                    Log.w("Lexicomp", String.format(Locale.US, "Unknown fieldtype: %d %s", fieldType, parsedData));
                                    break;
                                }
                            }
                            // Keyed by document id, this lists the imprint documents of each
                            // DrugIdDocument, each id only once.
                            ArrayList<Integer> resultImprintDocuments = resultsWithImprintDocuments.get(imprintDocumentId);
                            if (resultImprintDocuments != null) {
                                if (!resultImprintDocuments.contains(documentId)) {
                                    resultImprintDocuments.add(documentId);
                                }
                            } else {
                                resultsWithImprintDocuments.put(imprintDocumentId, new ArrayList<Integer>(Collections.singletonList(documentId)));
                            }
                        }
                        // Attach the imprint documents to their documents and the documents to their results.
                        for (int i = 0; i < results.size(); i++) {
                            // SparseArray keys are sorted, so results are walked in ascending id
                            // order. Every key has an entry in resultsWithDocuments, and every
                            // listed document has one in resultsWithImprintDocuments, because all
                            // three were filled from the same rows.
                            Integer key = results.keyAt(i);
                            DrugIdResult incompleteDrugIdResult = results.get(key);

                            ArrayList<Integer> documentIds = resultsWithDocuments.get(key);
                            Iterator<Integer> iterator = documentIds.iterator();
                            while (iterator.hasNext()) {
                                Integer documentKey = iterator.next();
                                DrugIdDocument completedDocument = documents.get(documentKey);

                                ArrayList<Integer> imprintDocumentIds = resultsWithImprintDocuments.get(documentKey);
                                Iterator<Integer> imprintIterator = imprintDocumentIds.iterator();
                                while (imprintIterator.hasNext()) {
                                    Integer imprintDocumentKey = imprintIterator.next();
                                    ImprintDocument completedImprint = imprintDocuments.get(imprintDocumentKey);
                                    // Uses the same side-joining rule as
                                    // loadImprintDocumentDescription, but here a null side also
                                    // counts as absent. For example, imprint1 AB with imprint2
                                    // null gives "AB".
                                    String imprint1 = completedImprint.getImprint1();
                                    String imprint2 = completedImprint.getImprint2();
                                    boolean hasImprint1 = imprint1 != null && imprint1.length() > 0;
                                    boolean hasImprint2 = imprint2 != null && imprint2.length() > 0;
                                    if (hasImprint1 && hasImprint2) {
                                        completedImprint.setImprint(String.format(Locale.US, "%s %s", completedImprint.getImprint1(), completedImprint.getImprint2()));
                                    } else if (hasImprint1) {
                                        completedImprint.setImprint(completedImprint.getImprint1());
                                    } else if (hasImprint2) {
                                        completedImprint.setImprint(completedImprint.getImprint2());
                                    } else {
                                        completedImprint.setImprint(null);
                                    }
                                    // enabledLoaded(true) is called only after every field and the
                                    // joined imprint have been set.
                                    completedImprint.enabledLoaded(true);
                                    completedDocument.addImprintDocument(completedImprint);
                                }
                                incompleteDrugIdResult.addDrugIdDocument(completedDocument);
                            }
                            // Results whose getFullMatch() returns 1 go to the full list; any
                            // other value sends them to the partial list.
                            if (incompleteDrugIdResult.getFullMatch() == 1) {
                                fullDocuments.add(incompleteDrugIdResult);
                            } else {
                                partialDocuments.add(incompleteDrugIdResult);
                            }
                        }
                        break;
                    }
                } catch (SQLiteDatabaseCorruptException ex) {
                    // Only SQLiteDatabaseCorruptException is caught in this branch. It is logged,
                    // a redownload event is recorded with the selection text, and the error dialog
                    // is shown. The method then returns before the selection is changed, so its
                    // earlier count and lists stay as they were.
                    Log.e("DrugIdDatabase", "SQLException encountered: " + ex.getMessage());
                    FirebaseAnalyticsManager.INSTANCE.logRedownloadDataTriggeredEvent(selection.toString(), ex.getMessage());
                    DialogUtils.showErrorDialog(mApplication);
                    return;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            Debug.isDebuggerConnected();
        } else if (selection instanceof DrugIdIdentifierSelection || selection instanceof DrugIdGlobalIDSelection) {
            // Identifier and global-id selections use the same grouping as the description branch.
            // The only difference in the query is that it always selects null as is_exact_match,
            // since no imprint text is compared.
            SparseArray<DrugIdResult> results = new SparseArray<>();
            SparseArray<DrugIdDocument> documents = new SparseArray<>();
            SparseArray<ImprintDocument> imprintDocuments = new SparseArray<>();
            SparseArray<ArrayList<Integer>> resultsWithImprintDocuments = new SparseArray<>();
            SparseArray<ArrayList<Integer>> resultsWithDocuments = new SparseArray<>();
            synchronized (this) {
                Cursor cursor = null;
                try {
                    openConnection();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("select ddi.id, group_concat(c.name,','), f.name, s.name, ddi.side1_clean, ddi.side2_clean, ddim.drugid_document_id, dd.generic_global_id, dd.description, ddm.document_id, df.fieldtype_id, df.content, null is_exact_match ").append("from drugid_document_index ddi ").append("inner join drugid_document_index_map ddim on ddim.drugid_document_index_id = ddi.id ").append("inner join drugid_document dd on ddim.drugid_document_id = dd.id ").append("inner join drugid_document_member ddm on dd.id = ddm.drugid_document_id ").append("inner join field df on ddm.document_id = df.document_id and df.fieldtype_id in (707,709,921,1373,1374,1376,1425,1694,1695, 1698) ").append("left join color_group cg on ddi.color_group_id = cg.id ").append("left join color c on cg.color_id = c.id ").append("left join form f on ddi.form_id = f.id ").append("left join shape s on ddi.shape_id = s.id ");
                    // For an identifier this adds a LIKE on dd.description; for a global id it
                    // adds an equality on dd.generic_global_id.
                    addWhereClauseToSQL(stringBuilder, selection, false, false);
                    stringBuilder.append(" group by ddi.id, f.name, s.name, ddi.side1_clean, ddi.side2_clean,ddim.drugid_document_id, dd.generic_global_id, dd.description, ddm.document_id, df.fieldtype_id, df.content;");
                    cursor = mDb.rawQuery(stringBuilder.toString(), new String[0]);
                    while (true) {
                        while (cursor.moveToNext()) {
                            Integer resultId = cursor.getInt(0);
                            String color = cursor.getString(1);
                            if (color == null) {
                                color = "";
                            }
                            String form = cursor.getString(2);
                            if (form == null) {
                                form = "";
                            }
                            String shape = cursor.getString(3);
                            if (shape == null) {
                                shape = "";
                            }
                            String imprint1 = cursor.getString(4);
                            if (imprint1 == null) {
                                imprint1 = "";
                            }
                            String imprint2 = cursor.getString(5);
                            if (imprint2 == null) {
                                imprint2 = "";
                            }
                            Integer imprintDocumentId = cursor.getInt(6);
                            Integer globalId = cursor.getInt(7);
                            String genericName = cursor.getString(8);
                            if (genericName == null) {
                                genericName = "";
                            }
                            Integer documentId = cursor.getInt(9);
                            Integer fieldType = cursor.getInt(10);
                            String fieldContent = cursor.getString(11);
                            // As in the description branch, column 12 is the is_exact_match column
                            // and is passed on to DrugIdResult.
                            Integer NDC11 = cursor.getInt(12);

                            DrugIdResult nextResult = results.get(resultId);
                            if (nextResult == null) {
                                nextResult = new DrugIdResult(this, resultId, color, form, shape, imprint1, imprint2, NDC11);
                                results.put(resultId, nextResult);
                            }
                            DrugIdDocument nextDocument = documents.get(imprintDocumentId);
                            if (nextDocument == null) {
                                nextDocument = new DrugIdDocument(imprintDocumentId, globalId, this);
                                nextDocument.setNDC11(genericName);
                                documents.put(imprintDocumentId, nextDocument);
                            }
                            ArrayList<Integer> resultDocs = resultsWithDocuments.get(resultId);
                            if (resultDocs != null) {
                                if (!resultDocs.contains(imprintDocumentId)) {
                                    resultDocs.add(imprintDocumentId);
                                }
                            } else {
                                resultsWithDocuments.put(resultId, new ArrayList<Integer>(Collections.singletonList(imprintDocumentId)));
                            }
                            ImprintDocument nextImprint = imprintDocuments.get(documentId);
                            if (nextImprint == null) {
                                nextImprint = new ImprintDocument(this, documentId);
                                imprintDocuments.put(documentId, nextImprint);
                            }
                            switch (fieldType) {
                                case 707:
                                    nextImprint.setGenericName(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 709:
                                    nextImprint.setLabeler(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 921:
                                    nextImprint.setBrandName(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1373:
                                    nextImprint.setColor(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1374:
                                    nextImprint.setDosageForm(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1376:
                                    nextImprint.setShape(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1425:
                                    nextImprint.setStrength(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1694:
                                    nextImprint.setImprint1(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1695:
                                    nextImprint.setImprint2(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                case 1698:
                                    nextImprint.setFileName(tagStripParsesrDelegate.parseData(fieldContent));
                                    break;
                                default: {
                                    String parsedData = tagStripParsesrDelegate.parseData(fieldContent);
                                    Log.w("Lexicomp", String.format(Locale.US, "Unknown fieldtype: %d %s", fieldType, parsedData));
                                    break;
                                }
                            }
                            ArrayList<Integer> resultImprintDocuments = resultsWithImprintDocuments.get(imprintDocumentId);
                            if (resultImprintDocuments != null) {
                                if (!resultImprintDocuments.contains(documentId)) {
                                    resultImprintDocuments.add(documentId);
                                }
                            } else {
                                resultsWithImprintDocuments.put(imprintDocumentId, new ArrayList<Integer>(Collections.singletonList(documentId)));
                            }
                        }
                        // Attach the imprint documents to their documents and the documents to their results.
                        for (int i = 0; i < results.size(); i++) {
                            Integer key = results.keyAt(i);
                            DrugIdResult incompleteDrugIdResult = results.get(key);

                            ArrayList<Integer> documentIds = resultsWithDocuments.get(key);
                            Iterator<Integer> iterator = documentIds.iterator();
                            while (iterator.hasNext()) {
                                Integer documentKey = iterator.next();
                                DrugIdDocument completedDocument = documents.get(documentKey);

                                ArrayList<Integer> imprintDocumentIds = resultsWithImprintDocuments.get(documentKey);
                                Iterator<Integer> imprintIterator = imprintDocumentIds.iterator();
                                while (imprintIterator.hasNext()) {
                                    Integer imprintDocumentKey = imprintIterator.next();
                                    ImprintDocument completedImprint = imprintDocuments.get(imprintDocumentKey);
                                    String imprint1 = completedImprint.getImprint1();
                                    String imprint2 = completedImprint.getImprint2();
                                    boolean hasImprint1 = imprint1 != null && imprint1.length() > 0;
                                    boolean hasImprint2 = imprint2 != null && imprint2.length() > 0;
                                    if (hasImprint1 && hasImprint2) {
                                        completedImprint.setImprint(String.format(Locale.US, "%s %s", completedImprint.getImprint1(), completedImprint.getImprint2()));
                                    } else if (hasImprint1) {
                                        completedImprint.setImprint(completedImprint.getImprint1());
                                    } else if (hasImprint2) {
                                        completedImprint.setImprint(completedImprint.getImprint2());
                                    } else {
                                        completedImprint.setImprint(null);
                                    }
                                    completedImprint.enabledLoaded(true);
                                    completedDocument.addImprintDocument(completedImprint);
                                }
                                incompleteDrugIdResult.addDrugIdDocument(completedDocument);
                            }
                            if (incompleteDrugIdResult.getFullMatch() == 1) {
                                fullDocuments.add(incompleteDrugIdResult);
                            } else {
                                partialDocuments.add(incompleteDrugIdResult);
                            }
                        }
                        break;
                    }
                } catch (SQLException ex1) {
                    // Any SQLException is logged and the method goes on to sort and store the
                    // lists as built so far. If the query itself fails, both lists stay empty and
                    // the count becomes 0.
                    Log.e("Lexicomp", ex1.getMessage());
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }

        // Sorting ignores case; for example, abc sorts before ABD. Collections.sort is stable, so
        // equal names keep their ascending-id order.
        Collections.sort(fullDocuments, new Comparator<DrugIdResult>() {
            @Override
            public int compare(DrugIdResult lhs, DrugIdResult rhs) {
                return lhs.getGenericName().compareToIgnoreCase(rhs.getGenericName());
            }
        });
        Collections.sort(partialDocuments, new Comparator<DrugIdResult>() {
            @Override
            public int compare(DrugIdResult lhs, DrugIdResult rhs) {
                return lhs.getGenericName().compareToIgnoreCase(rhs.getGenericName());
            }
        });

        // Replaces the count from updateResultCountForSelection with the number of results
        // actually assembled, full plus partial.
        selection.setResultCount(fullDocuments.size() + partialDocuments.size());
        selection.setFullMatchResultDocuments(fullDocuments);
        selection.setPartialMatchResultDocuments(partialDocuments);
    }

    /**
     * Takes the file name from the imprint document, or else from the first row of the image query
     * (column 1, tag-stripped, ignored when empty). A name of four characters or fewer yields
     * null. Otherwise a trailing upper-case .JPG is dropped and .webp is appended. For example,
     * A1.JPG gives A1.webp, A1.jpg gives A1.jpg.webp and A1.png gives A1.png.webp.
     */
    public String imageForDocument(ImprintDocument imprintDocument, boolean m_isLarge) {
        TagStripParsesrDelegate tagStripParsesrDelegate = new TagStripParsesrDelegate();
        String fileName = imprintDocument.getFileName();
        if (fileName == null) {
            Cursor cursor = null;
            try {
                openConnection();
                cursor = mDb.rawQuery(mContext.getString(R.string.DrugId_imageForDocument), new String[]{Integer.toString(imprintDocument.getDocId())});
                // Only the first row is read. A null or empty name in that row leaves fileName
                // null, and later rows are not tried.
                while (cursor.moveToNext()) {
                    String loadedFileName = cursor.getString(1);
                    if (loadedFileName != null && loadedFileName.length() > 0) {
                        fileName = tagStripParsesrDelegate.parseData(loadedFileName);
                    }
                    break;
                }
            } catch (SQLException ex) {
                Log.w("Lexicomp", String.format(Locale.US, "Failed to get Image name from database. Reason: %s", ex.getMessage()));
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (fileName == null || fileName.length() <= 0) {
            return null;
        }
        // Names of exactly four characters are rejected too. For example, .JPG alone returns null
        // rather than an empty name.
        if (fileName.length() > 4) {
            // A .JPG extension is dropped; the image is looked up as .webp
            if (fileName.substring(fileName.length() - 4).equals(".JPG")) {
                fileName = fileName.substring(0, fileName.length() - 4);
            }
            fileName = String.format("%s.webp", fileName);
        } else {
            Log.w("Lexicomp", String.format(Locale.US, "title is wrong length: %s", fileName));
            return null;
        }
        return fileName;
    }

    /**
     * Reads every color row in query order. Each color's float array gets column 5 at index 0 and
     * columns 2 to 4 at indexes 1 to 3; this is the order the Color constructor receives. On
     * SQLException the colors read before the failure are returned.
     */
    private List<Color> retrieveColors() {
        List<Color> colors = new ArrayList<>();
        synchronized (this) {
            Cursor cursor = null;
            try {
                openConnection();
                cursor = mDb.rawQuery(mContext.getString(R.string.DrugId_loadColors), new String[0]);
                while (cursor.moveToNext()) {
                    int colorId = cursor.getInt(0);
                    String title = cursor.getString(1);
                    float rgb[] = new float[4];
                    rgb[1] = cursor.getFloat(2);
                    rgb[2] = cursor.getFloat(3);
                    rgb[3] = cursor.getFloat(4);
                    rgb[0] = cursor.getFloat(5);
                    colors.add(new Color(colorId, rgb, title));
                }
            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return colors;
        }
    }

    /**
     * setAvailabilityForList later walks this list in step with a query ordered by f.name collate
     * nocase. The query behind R.string.DrugId_loadForms therefore needs the same order, or
     * availability is marked on the wrong items.
     */
    private List<Form> retrieveForms() {
        List<Form> forms = new ArrayList<>();
        synchronized (this) {
            Cursor cursor = null;
            try {
                openConnection();
                cursor = mDb.rawQuery(mContext.getString(R.string.DrugId_loadForms), new String[0]);
                while (cursor.moveToNext()) {
                    int formId = cursor.getInt(0);
                    String title = cursor.getString(1);
                    forms.add(new Form(formId, title));
                }
            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return forms;
        }
    }

    /**
     * The same ordering rule applies as for forms: the availability query sorts by s.name collate
     * nocase, and this list must follow that order.
     */
    private List<Shape> retrieveShapes() {
        List<Shape> shapes = new ArrayList<>();
        synchronized (this) {
            Cursor cursor = null;
            try {
                openConnection();
                cursor = mDb.rawQuery(mContext.getString(R.string.DrugId_loadShapes), new String[0]);
                while (cursor.moveToNext()) {
                    int shapeId = cursor.getInt(0);
                    String title = cursor.getString(1);
                    shapes.add(new Shape(shapeId, title));
                }
            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return shapes;
        }
    }

    /**
     * Sets the count with a count(distinct ddi.id) query and clears both result lists, so results
     * have to be reloaded after a count. Description selections count only entries that reach a
     * field of the listed types, the same joins the result query uses. Identifier and global-id
     * selections use a shorter join without the field table. A SQLException sets the count to 0,
     * and other selection types run no query and leave the count unchanged.
     */
    public void updateResultCountForSelection(DrugIdSelection selection) {
        // A description selection with nothing selected has no results
        if (selection instanceof DrugIdDescriptionSelection) {
            DrugIdDescriptionSelection descriptionSelection = (DrugIdDescriptionSelection) selection;
            if (!descriptionSelection.isSomethingSelected()) {
                selection.setResultCount(0);
                selection.setFullMatchResultDocuments(null);
                selection.setPartialMatchResultDocuments(null);
                return;
            }
        }

        synchronized (this) {
            Cursor cursor = null;
            try {
                openConnection();
                if (selection instanceof DrugIdDescriptionSelection) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("select count(distinct ddi.id) from drugid_document_index ddi ").append("inner join drugid_document_index_map ddim on ddim.drugid_document_index_id = ddi.id ").append("inner join drugid_document dd on ddim.drugid_document_id = dd.id ").append("inner join drugid_document_member ddm on dd.id = ddm.drugid_document_id ").append("inner join field df on ddm.document_id = df.document_id and df.fieldtype_id in (707,709,921,1373,1374,1376,1425,1694,1695, 1698) ");
                    addWhereClauseToSQL(stringBuilder, selection, false, false);
                    cursor = mDb.rawQuery(stringBuilder.toString(), new String[0]);
                    // The count query returns exactly one row, which is read once before the loop
                    // stops.
                    while (cursor.moveToNext()) {
                        Integer resultCount = cursor.getInt(0);
                        selection.setResultCount(resultCount);
                        selection.setFullMatchResultDocuments(null);
                        selection.setPartialMatchResultDocuments(null);
                        break;
                    }
                } else if (selection instanceof DrugIdIdentifierSelection || selection instanceof DrugIdGlobalIDSelection) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("select count(distinct ddi.id) from drugid_document_index ddi ").append("join drugid_document_index_map ddim on ddi.id = ddim.drugid_document_index_id ").append("join drugid_document dd on ddim.drugid_document_id = dd.id ");
                    addWhereClauseToSQL(stringBuilder, selection, false, false);
                    cursor = mDb.rawQuery(stringBuilder.toString(), new String[0]);
                    while (cursor.moveToNext()) {
                        Integer resultCount = cursor.getInt(0);
                        selection.setResultCount(resultCount);
                        selection.setFullMatchResultDocuments(null);
                        selection.setPartialMatchResultDocuments(null);
                        break;
                    }
                }
            } catch (SQLException ex) {
                selection.setResultCount(0);
                selection.setFullMatchResultDocuments(null);
                selection.setPartialMatchResultDocuments(null);
                Log.e("Lexicomp", ex.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Marks a form available when some index entry that passes the other filters uses it; the
     * selected form is skipped because continueWithoutForm is true. addWhereClauseToSQL returns
     * true when it wrote a WHERE, and then the form join is added with and; otherwise the join
     * opens the WHERE itself. For example, with only shape 3 chosen, the subquery ends in where
     * ddi.shape_id = 3 and ddi.form_id = f.id.
     */
    private void updateAvailableFormsForSelection(DrugIdDescriptionSelection descriptionSelection) {
        synchronized (this) {
            Cursor cursor = null;
            try {
                openConnection();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("SELECT f.id, f.name ").append("FROM form f ").append("WHERE EXISTS ( ").append("SELECT 1 ").append("FROM drugid_document_index ddi");
                boolean needsAnd = addWhereClauseToSQL(stringBuilder, descriptionSelection, true, false);
                if (needsAnd) {
                    stringBuilder.append(" and ");
                } else {
                    stringBuilder.append(" where ");
                }
                stringBuilder.append("ddi.form_id = f.id) ORDER BY f.name collate nocase ASC;");
                cursor = mDb.rawQuery(stringBuilder.toString(), new String[0]);
                setAvailabilityForList(cursor, descriptionSelection.getForms());
            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Follows the same pattern for shapes. The selected shape is skipped (continueWithoutShape is
     * true), while the form, imprint and color filters still apply.
     */
    private void updateAvailableShapesForSelection(DrugIdDescriptionSelection descriptionSelection) {
        synchronized (this) {
            Cursor cursor = null;
            try {
                openConnection();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("SELECT s.id, s.name ").append("FROM shape s ").append("WHERE EXISTS ( ").append("SELECT 1 ").append("FROM drugid_document_index ddi ").append("inner join drugid_document_index_map ddim on ddi.id = ddim.drugid_document_index_id  ");
                boolean needsAnd = addWhereClauseToSQL(stringBuilder, descriptionSelection, false, true);
                if (needsAnd) {
                    stringBuilder.append(" and ");
                } else {
                    stringBuilder.append(" where ");
                }
                stringBuilder.append(" ddi.shape_id = s.id) ORDER BY s.name collate nocase ASC;");
                cursor = mDb.rawQuery(stringBuilder.toString(), new String[0]);
                setAvailabilityForList(cursor, descriptionSelection.getShapes());
            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * A color is available when it belongs to a color group used by an index entry that passes
     * every filter, including the chosen form, shape and colors. With no filters the subquery has
     * no WHERE, and every color in a used group is marked available. distinct removes colors that
     * belong to several groups.
     */
    private void updateAvailableColorsForSelection(DrugIdDescriptionSelection descriptionSelection) {
        synchronized (this) {
            Cursor cursor = null;
            try {
                openConnection();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("SELECT distinct c.id, c.name ").append("FROM color c ").append("inner join color_group cg on c.id = cg.color_id ").append("WHERE cg.id in ( ").append("SELECT ddi.color_group_id ").append("FROM drugid_document_index ddi ");
                addWhereClauseToSQL(stringBuilder, descriptionSelection, false, false);
                stringBuilder.append(" ) order by c.name collate nocase asc;");
                cursor = mDb.rawQuery(stringBuilder.toString(), new String[0]);
                setAvailabilityForList(cursor, descriptionSelection.getColors());
            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The cursor rows and the list must be sorted the same way for this merge to work. A cursor id
     * that is not in the list makes the inner loop mark every remaining item false. Items left
     * over after the last row are marked false by the final loop.
     */
    private void setAvailabilityForList(Cursor cursor, List<? extends DrugIdBaseObject> list) {
        // Walks the list alongside the cursor rows: items up to a matching id are
        // marked unavailable, the matching item available.
        int listOffset = 0;
        while (cursor.moveToNext()) {
            int itemId = cursor.getInt(0);
            // Worked example: list ids [1,2,3,4] with cursor ids [2,4] give 1 false, 2 true, 3
            // false and 4 true, and listOffset ends at 4.
            while (listOffset < list.size()) {
                if (list.get(listOffset).getItemId() == itemId) {
                    list.get(listOffset).setAvailable(true);
                    listOffset++;
                    break;
                } else {
                    list.get(listOffset).setAvailable(false);
                }
                listOffset++;
            }
        }

        while (listOffset < list.size()) {
            list.get(listOffset).setAvailable(false);
            listOffset++;
        }
    }

    /**
     * Appends the WHERE clause for a selection and returns true when it wrote one, which tells
     * callers to add further conditions with and. Description selections can add an imprint
     * clause, form and shape equalities unless the matching continueWithout flag is set, and one
     * exists clause per selected color. If none of these applies, nothing is written and false is
     * returned. Identifier and global-id selections always write a WHERE and return true.
     */
    private boolean addWhereClauseToSQL(StringBuilder stringBuilder, DrugIdSelection selection, boolean continueWithoutForm, boolean continueWithoutShape) {
        boolean needsAnd = false;
        if (selection instanceof DrugIdDescriptionSelection) {
            DrugIdDescriptionSelection descriptionSelection = (DrugIdDescriptionSelection)selection;
            // The imprint clause accepts an entry when the typed sides, in either order, occur
            // inside the concatenated stored sides, or when each typed side occurs inside one
            // stored side. For example, typed ab and 12 match stored ab12x/null through the
            // concatenation and stored 12/xab through the side pairing. SQLite LIKE ignores case
            // for ASCII letters.
            StringBuilder subBuilder = new StringBuilder("((ifnull(ddi.side1_clean, '') || ifnull(ddi.side2_clean, '')) like '%");
            StringBuilder side1Clean = new StringBuilder();
            StringBuilder side2Clean = new StringBuilder();
            List<String> whereClauses = new ArrayList<>();
            String side1 = descriptionSelection.getImprintSide1();
            String side2 = descriptionSelection.getImprintSide2();
            boolean hasSide1 = side1 != null && side1.length() > 0;
            boolean hasSide2 = side2 != null && side2.length() > 0;
            if (hasSide1 || hasSide2) {
                if (hasSide1) {
                    // Besides removing spaces, hyphens and slashes and doubling quotes, cleaning
                    // here turns % into \% so that a typed percent sign matches literally under
                    // escape '\'. For example, 10%-A becomes 10\%a.
                    side1Clean = new StringBuilder(descriptionSelection.getImprintSide1().toLowerCase(Locale.getDefault()));
                    side1Clean.replace(0, side1Clean.length(), side1Clean.toString().replaceAll("[ \\-/]", ""));
                    side1Clean.replace(0, side1Clean.length(), side1Clean.toString().replace("%", "\\%"));
                    side1Clean.replace(0, side1Clean.length(), side1Clean.toString().replaceAll("'", "''"));
                }
                if (hasSide2) {
                    side2Clean = new StringBuilder(descriptionSelection.getImprintSide2().toLowerCase(Locale.getDefault()));
                    side2Clean.replace(0, side2Clean.length(), side2Clean.toString().replaceAll("[ \\-/]", ""));
                    side2Clean.replace(0, side2Clean.length(), side2Clean.toString().replace("%", "\\%"));
                    side2Clean.replace(0, side2Clean.length(), side2Clean.toString().replaceAll("'", "''"));
                }
                subBuilder.append(side1Clean).append(side2Clean).append("%' escape '\\' ");
                subBuilder.append("or (ifnull(ddi.side1_clean, '') || ifnull(ddi.side2_clean, '')) like '%").append(side2Clean).append(side1Clean).append("%' escape '\\' ");
                // When one side is empty its pattern is %%, which matches any text. A single typed
                // side therefore matches an entry whenever either stored side contains it.
                subBuilder.append("or (ifnull(ddi.side1_clean, '') like '%").append(side1Clean).append("%' escape '\\' and ifnull(ddi.side2_clean, '') like '%").append(side2Clean).append("%' escape '\\') ");
                subBuilder.append("or (ifnull(ddi.side1_clean, '') like '%").append(side2Clean).append("%' escape '\\' and ifnull(ddi.side2_clean, '') like '%").append(side1Clean).append("%' escape '\\')) ");
                whereClauses.add(subBuilder.toString());
            }
            // Ids are written with %d and Locale.US, so the SQL always gets plain ASCII digits.
            if (continueWithoutForm == false && descriptionSelection.getSelectedForm() != null) {
                whereClauses.add(String.format(Locale.US, " ddi.form_id = %d ", descriptionSelection.getSelectedForm().getFormId()));
            }
            if (continueWithoutShape == false && descriptionSelection.getSelectedShape() != null) {
                whereClauses.add(String.format(Locale.US, " ddi.shape_id = %d ", descriptionSelection.getSelectedShape().getShapeId()));
            }
            // Each selected color adds its own exists clause. With two colors chosen, an entry's
            // color group must contain both.
            for (Color color : descriptionSelection.getColors()) {
                if (color.isSelected()) {
                    whereClauses.add(String.format(Locale.US, "exists (select 1 from color_group inner_cg where inner_cg.color_id = %d and inner_cg.id = ddi.color_group_id) ", color.getColorId()));
                }
            }
            // The clauses follow a single where and are joined with and. For example, an imprint
            // plus form 3 gives where (imprint…) and ddi.form_id = 3.
            if (whereClauses.size() > 0) {
                needsAnd = true;
                stringBuilder.append(" where ");
                String addString = "";
                for (String clause : whereClauses) {
                    stringBuilder.append(addString);
                    stringBuilder.append(clause);
                    addString = " and ";
                }
            }
        } else if (selection instanceof DrugIdIdentifierSelection) {
            needsAnd = true;
            DrugIdIdentifierSelection identifierSelection = (DrugIdIdentifierSelection) selection;

            // The identifier is cleaned the same way as imprint text and matched anywhere inside
            // dd.description. For example, 12-34 56 becomes the pattern %123456%. A null
            // identifier throws NullPointerException at toLowerCase.
            StringBuilder identifierClean = new StringBuilder(identifierSelection.getIdentifier().toLowerCase(Locale.getDefault()));
            identifierClean.replace(0, identifierClean.length(), identifierClean.toString().replaceAll("[ \\-/]", ""));
            identifierClean.replace(0, identifierClean.length(), identifierClean.toString().replace("%", "\\%"));
            identifierClean.replace(0, identifierClean.length(), identifierClean.toString().replaceAll("'", "''"));

            stringBuilder.append(" WHERE " + "dd.description like '%" + identifierClean + "%' " + " escape '\\' ");
        } else if (selection instanceof DrugIdGlobalIDSelection) {
            needsAnd = true;
            DrugIdGlobalIDSelection globalIDSelection = (DrugIdGlobalIDSelection) selection;
            // The global id is written inline as a decimal integer. No imprint, form, shape or
            // color filter applies to this kind of selection.
            stringBuilder.append(String.format(Locale.US, " WHERE dd.generic_global_id = %d ", globalIDSelection.getGlobalId()));
        }

        return needsAnd;
    }

    @Override
    public List<Index> getIndexes() {
        // Returns null rather than an empty list, so callers have to check for null.
        return null;
    }
}
