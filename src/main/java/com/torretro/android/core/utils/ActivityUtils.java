/*
 * Lets any activity read and write values stored on the application object, so a value set from
 * one screen can be read from another. Each state accessor first checks that the activity is
 * non-null and that its application is a LexiApplication. If either check fails, getters return
 * null and setters do nothing, with no error raised. The values themselves (pack params, selected
 * book and documents, book list, library documents, current library field) are held by
 * LexiApplication; this class only casts and forwards.
 */
package com.torretro.android.core.utils;

import android.app.Activity;

import com.torretro.android.core.FilteredTableDataSource;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.Document;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;

import java.util.List;

/**
 * Helpers for reaching the shared application state from an activity
 */
public class ActivityUtils {

    //set application params
    public static void setParams(Activity activity, Long pack_id, UpdatableDatabase database, FilteredTableDataSource dataSource) {
        // A null activity is tolerated; the parameters are then stored nowhere and the call has no
        // effect.
        if (null != activity) {
            // The instanceof guard keeps the cast from throwing ClassCastException when the
            // application is some other Application subclass.
            if (activity.getApplication() instanceof LexiApplication) {
                ((LexiApplication) activity.getApplication()).setParam(pack_id, database, dataSource);
            }
        }
    }

    //get application params
    public static LexiApplication.Params getParams(Activity activity, Long pack_id) {
        if (null != activity) {
            if (activity.getApplication() instanceof LexiApplication) {
                return ((LexiApplication) activity.getApplication()).getParams(pack_id);
            }
        }
        // Null here covers both a null activity and a non-LexiApplication application, so callers
        // must null-check the result.
        return null;
    }

    //get selected by user book
    public static UpdatableDatabase getSelectedBook(Activity activity) {
        if (null != activity) {
            if (activity.getApplication() instanceof LexiApplication) {
                return ((LexiApplication) activity.getApplication()).getSelectedBook();
            }
        }
        return null;
    }

    //get selected document
    public static Document getSelectedDocument(Activity activity, long doc_id) {
        if (null != activity) {
            if (activity.getApplication() instanceof LexiApplication) {
                // The document is looked up by doc_id, the same key setSelectedDocument stores it
                // under.
                return ((LexiApplication) activity.getApplication()).getSelectedDocument(doc_id);
            }
        }
        return null;
    }

    //set selected document
    public static void setSelectedDocument(Activity activity, long doc_id, Document doc) {
        if (null != activity) {
            if (activity.getApplication() instanceof LexiApplication) {
                ((LexiApplication) activity.getApplication()).setSelectedDocument(doc_id, doc);
            }
        }
    }

    //get books list
    public static List<UpdatableDatabase> getBookList(Activity activity) {
        if (null != activity) {
            if (activity.getApplication() instanceof LexiApplication) {
                return ((LexiApplication) activity.getApplication()).getBookList();
            }
        }
        return null;
    }

    //set books list
    public static void setBookList(Activity activity, List<UpdatableDatabase> bookList) {
        if (null != activity) {
            if (activity.getApplication() instanceof LexiApplication) {
                ((LexiApplication) activity.getApplication()).setBookList(bookList);
            }
        }
    }

    //get library documents by globalId
    public static List<LibraryDocument> getDocumentsByGlobalId(Activity activity) {
        if (null != activity) {
            if (activity.getApplication() instanceof LexiApplication) {
                return ((LexiApplication) activity.getApplication()).getDocumentsByGlobalId();
            }
        }
        return null;
    }

    //set library documents by globalId
    public static void setDocumentsByGlobalId(Activity activity, List<LibraryDocument> docList) {
        if (null != activity) {
            if (activity.getApplication() instanceof LexiApplication) {
                ((LexiApplication) activity.getApplication()).setDocumentsByGlobalId(docList);
            }
        }
    }

    //log errors
    public static void logError(Exception e) {

        // Log here is this package's Log class; its level filter lets error-level entries through,
        // so the message is written.
        if (e.getMessage() != null) {
            Log.e("Lexi-Comp", e.getMessage());
        } else {
            // printStackTrace writes to standard error rather than through Log, so the next line
            // records in the log that a trace was emitted, under a tag spelled differently from
            // the one above.
            e.printStackTrace();
            Log.e("Lexicomp", "logError: stack printed");
        }
    }

    //set current library field
    public static void setCurrentLibraryField(Activity activity, String currentLibraryField) {
        if (null != activity) {
            if (activity.getApplication() instanceof LexiApplication) {
                ((LexiApplication) activity.getApplication()).setCurrentLibraryField(currentLibraryField);
            }
        }
    }

    /**
     * Reads back the value stored by setCurrentLibraryField; null if the activity or application
     * check fails.
     */
    public static String getCurrentLibraryField(Activity activity) {
        if (null != activity) {
            if (activity.getApplication() instanceof LexiApplication) {
                return ((LexiApplication) activity.getApplication()).getCurrentLibraryField();
            }
        }
        return null;
    }


    /**
     * Return true if the application's files directory is available
     */
    public static boolean isSdPresent(Activity activity) {
        if (null != activity) {
            // Checks only that the app's private files directory resolves to a non-null path;
            // external storage is not inspected, and a null activity counts as absent.
            return activity.getApplicationContext().getFilesDir() != null;
        }
        return false;
    }


}
