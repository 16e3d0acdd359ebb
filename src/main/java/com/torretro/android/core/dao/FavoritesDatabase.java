/*
 * Keeps a list of favorite documents in an encrypted SQLite database; each row holds a doc id, a
 * global id, a name and the title of the library the document belongs to. One shared instance is
 * created on the first getInstance call, and each write opens the connection on demand and runs
 * inside a transaction that its finally block hands to endTransaction. storeDocument first removes
 * any earlier row for the same document, inserts a fresh row stamped with the current time, then
 * trims the table to the size held in preferences, all in one transaction. Reads rebuild
 * LibraryDocument objects and attach each one to the library database found through the account
 * manager.
 */
package com.torretro.android.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Debug;
import android.preference.PreferenceManager;

import com.torretro.android.core.R;
import com.torretro.android.core.managers.DatabaseEncryptionManager;
import com.torretro.android.core.model.Index;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.DAOUtils;
import com.torretro.android.core.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Wrapper for the favorites database
 *
 */
public class FavoritesDatabase extends UpdatableDatabase {
	private static final int FAVORITES_DATABASE_ID = 90000;
	private static FavoritesDatabase instance;	
	
	private FavoritesDatabase(LexiApplication application, Context context, String productPath) {
		super(application, context, FAVORITES_DATABASE_ID, "favorites", productPath, "Favorites", null);
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their arguments,
	 * including a different productPath.
	 */
	public static synchronized FavoritesDatabase getInstance(LexiApplication application, Context context, String productPath) {
		if (instance == null) {
			instance = new FavoritesDatabase(application, context, productPath);
		}
		return instance;
	}


	@Override
	public FavoritesDatabase updateDatabaseName(String name) {
		return new FavoritesDatabase(mApplication, mContext, name);
	}

	@Override
	public synchronized boolean openConnection(){
		// Opens only when there is no handle or the handle was closed; otherwise the existing
		// connection is reused, so nested calls such as the one in trimExcessHistory share it.
		if(mDb == null || !mDb.isOpen())
		{
			try{
				mDb = getWritableDatabase(DatabaseEncryptionManager.INSTANCE.getDatabasePassword(getDatabaseName()));
			}catch(Exception e){
				// Any exception while getting the password or opening with it leads to a second
				// open attempt with a blank password, and an exception there propagates to the
				// caller. The method returns true whenever it returns normally.
				mDb = getWritableDatabase("");
			}
		}
		return true;
	}

	@Override
	public List<Index> getIndexes() {
		return null;
	}

    /**
     * The list is created before the query runs, so a failed query returns the rows read so far,
     * not null.
     */
    public ArrayList<LibraryDocument> getDocumentsInFavorites(){
        ArrayList<LibraryDocument> documents = null;
        Cursor cursor = null;

        try {
            documents = new ArrayList<LibraryDocument>();

            AccountManager accountManager = mApplication.getAccountManager();
            LibraryDatabase libraryDatabase;
            openConnection();
            cursor = mDb.rawQuery(mContext.getString(R.string.FavoritesDatabase_getDocumentsInFavorites), null);
            while (cursor.moveToNext()) {
                LibraryDocument document = new LibraryDocument();
                document.setDocId(cursor.getInt(cursor.getColumnIndexOrThrow("doc_id")));
                document.setGlobalId(cursor.getInt(cursor.getColumnIndexOrThrow("global_id")));
                document.setName(cursor.getString(cursor.getColumnIndexOrThrow("document_name")));

                libraryDatabase = accountManager.getDocumentDatabase(cursor.getString(cursor.getColumnIndexOrThrow("book_name")));
                // Rows whose book_name no longer maps to a library database through the account
                // manager are left out of the result.
                if (libraryDatabase != null) {
                    document.setDAO(libraryDatabase);
                    documents.add(document);
                }
            }
        } catch (SQLException e) {
            Log.e("Lexicomp",  "Error getting list of documents in favorites database.", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            Debug.isDebuggerConnected();
        }
        return documents;
    }

    public boolean documentExistsInFavorites(LibraryDocument doc) {
        return documentExistsInFavorites(doc.getDocId(), doc.getGlobalId(), doc.getName());
    }

    /**
     * Reads every favorite row and compares only doc_id and global_id, returning at the first
     * match; a query error is logged and reported as false.
     */
    public boolean documentExistsInFavorites(int docId, int globalId, String name) {
        Cursor cursor = null;
        try {
            openConnection();
            cursor = mDb.rawQuery(mContext.getString(R.string.FavoritesDatabase_getDocumentsInFavorites), null);
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("doc_id")) == docId &&
                        cursor.getInt(cursor.getColumnIndexOrThrow("global_id")) == globalId) {
                    return true;
                }
            }
        } catch (SQLException e) {
            Log.e("Lexicomp",  "Error getting list of documents in favorites database.", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return false;
    }

    public void deleteAllDocuments(Database dao) {
        try {
            openConnection();

            mDb.beginTransaction();
            // The title of the given database is bound as the only argument of the delete
            // statement.
            mDb.execSQL(mContext.getString(R.string.FavoritesDatabase_deleteDocumentsByDatabase), new String[]{dao.getTitle()});
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("Lexicomp",  "Error storing a document in the favorites DB.", e);
        } finally {
            endTransaction();
        }
    }

    /**
     * deleteOccurrences opens the connection and begins the transaction; this method marks it
     * successful and the finally block ends it.
     */
    public void deleteDocument(String name, String docId, String globalID, String database) {
        try {
            deleteOccurrences(docId, globalID, database);

            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("Lexicomp",  "Error in deleting document in the Favorites DB.", e);
        } finally {
            endTransaction();
        }
    }

    public void deleteDocument(LibraryDocument document) {
        deleteDocument(document.getName(),
                String.valueOf(document.getDocId()),
                String.valueOf(document.getGlobalId()),
                document.getDAO().getTitle());
    }

    /**
     * The delete, insert and trim all run in the transaction begun by deleteOccurrences, so an
     * SQLException from the delete or the insert skips setTransactionSuccessful and none of the
     * writes is committed.
     */
    public void storeDocument(String name, String docId, String globalID, String database) {
        try {
            deleteOccurrences(docId, globalID, database);
            ContentValues values = new ContentValues();

            //sqlite doesn't have a datetime type, so the date's milliseconds are stored as a double
            values.put("access_date", (double) new Date().getTime());
            values.put("document_name", name);
            values.put("doc_id", docId);
            values.put("global_id", globalID);
            values.put("book_name", database);

            mDb.insert("favorites", null, values);

            // Trimming catches its own SQLException, so a failed trim is logged and the new row is
            // still committed.
            trimExcessHistory();
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("Lexicomp",  "Error storing a document in the favorites DB.", e);
        } finally {
            endTransaction();
        }

        Debug.isDebuggerConnected();
    }

    // opens a transaction that the caller has to end
    private void deleteOccurrences(String docId, String globalID, String database) {
        openConnection();
        mDb.beginTransaction();

        // A global id of "0" selects the statement bound only by doc id and library title; any
        // other value also binds the global id. For doc 12 with global id 0 in library L, the
        // arguments are {"12", "L"}.
        if (!Objects.equals(globalID, "0")) {
            mDb.execSQL(mContext.getString(R.string.FavoritesDatabase_storeDocument_deleteDocument), new String[]{docId, globalID, database});
        } else {
            mDb.execSQL(mContext.getString(R.string.FavoritesDatabase_storeDocument_deleteModuleDocument), new String[]{docId, database});
        }
    }

    public void storeDocument(LibraryDocument document) {
        storeDocument(document.getName(),
                String.valueOf(document.getDocId()),
                String.valueOf(document.getGlobalId()),
                document.getDAO().getTitle());
    }

    private void trimExcessHistory() {
        try {
            SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
            // The limit comes from the FavoritesSize preference as text, defaults to "50" when the
            // preference is unset, and is bound as the statement's only argument.
            String sizeString = prefs.getString("FavoritesSize", "50");
            // When called from storeDocument the connection is already open, so this reuses it and
            // the statement runs inside that transaction.
            openConnection();
            mDb.execSQL(mContext.getString(R.string.FavoritesDatabase_storeDocument_deleteExcess),
                    new String[]{String.valueOf(sizeString)});
        } catch (SQLException e) {
            ActivityUtils.logError(e);
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Splitting on newlines makes each line of the resource one element passed to
        // DAOUtils.execMultipleSQL.
        String[] sqlArray = mContext.getString(R.string.FavoritesDatabase_onCreate).split("\n");

        db.beginTransaction();
        try {
            DAOUtils.execMultipleSQL(db, sqlArray);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The error is only logged and the transaction is never marked successful, so ending
            // it rolls back any partial schema.
            Log.e("FavoritesDatabase", String.format("Creating error : %s", e.getMessage()));
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs the statement stored as FavoritesDatabase_deleteAll in its own transaction; failures
     * are logged and not rethrown.
     */
    public void clearFavorites() {
        try {
            openConnection();
            mDb.beginTransaction();

            mDb.execSQL(mContext.getString(R.string.FavoritesDatabase_deleteAll));
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("Error clearing favorite", e.getMessage());
        } finally {
            endTransaction();
        }
    }

}
