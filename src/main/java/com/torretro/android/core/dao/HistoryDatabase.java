/*
 * Records opened documents in an encrypted SQLite history database, using the same pattern as the
 * favorites store: one shared instance, connections opened on demand, and writes wrapped in
 * transactions handed to endTransaction. storeDocument removes any earlier entry for the document,
 * inserts a new row stamped with the current time and trims to the history size read from the
 * notes database, all in one transaction. getDocumentsInHistory rebuilds LibraryDocument objects
 * and keeps only those whose library the account manager can still resolve.
 */
package com.torretro.android.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Debug;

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

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Wrapper for the history sqlite database
 */
public class HistoryDatabase extends UpdatableDatabase {
	private static final int HISTORY_DATABASE_ID = 90001;

	private static HistoryDatabase instance;	
	/**
	 * A separate reference to the application, set in the constructor and used by
	 * updateDatabaseName and the account manager lookups.
	 */
	private LexiApplication mApplication;
	
	private HistoryDatabase(LexiApplication application, Context context, String productPath) {
		super(application, context, HISTORY_DATABASE_ID, "history", productPath, "History", null);
		mApplication = application;
	}

	
	/**
	 * Only the first call creates the instance; later calls return it and ignore their arguments.
	 */
	public static synchronized HistoryDatabase getInstance(LexiApplication application, Context context, String productPath) {
		if (instance == null) {
			instance = new HistoryDatabase(application, context, productPath);
		}
		return instance;
	}

	@Override
	public HistoryDatabase updateDatabaseName(String name) {
		// Builds a separate object for the new path; the shared instance stays unchanged.
		return new HistoryDatabase(mApplication, mContext, name);
	}
	
	@Override
	public synchronized boolean openConnection(){
		if(mDb == null || !mDb.isOpen())
		{
			try{
				mDb = getWritableDatabase(DatabaseEncryptionManager.INSTANCE.getDatabasePassword(getDatabaseName()));
			}catch(Exception e){
				// If the password lookup or the open throws, opening is retried with a blank
				// password; the method returns true whenever it returns normally.
				mDb = getWritableDatabase("");
			}
		}
		return true;
	}
	


	@Override
	public int getVersion(){
		SQLiteDatabase db = getDb();
		// The version is read from whatever handle the inherited getDb returns.
		return db.getVersion();
	}

	@Override
	public List<Index> getIndexes() {
		return null;
	}

	public ArrayList<LibraryDocument> getDocumentsInHistory(){
		ArrayList<LibraryDocument> documents = null;
		Cursor cursor = null;
		try{
			documents = new ArrayList<LibraryDocument>();
			
			AccountManager accountManager = mApplication.getAccountManager();
			LibraryDatabase libraryDatabase = null;
			openConnection();
			cursor = mDb.rawQuery(mContext.getString(R.string.HistoryDatabase_getDocumentsInHistory), null);
			while(cursor.moveToNext()){
				LibraryDocument document = new LibraryDocument();
				// getColumnIndex returns -1 for a missing column rather than throwing, unlike
				// getColumnIndexOrThrow in the favorites reader.
				document.setDocId(cursor.getInt(cursor.getColumnIndex("doc_id")));
				document.setGlobalId(cursor.getInt(cursor.getColumnIndex("global_id")));
				document.setName(cursor.getString(cursor.getColumnIndex("document_name")));
				
				libraryDatabase = accountManager.getDocumentDatabase(cursor.getString(cursor.getColumnIndex("book_name")));
				// Entries whose book_name no longer resolves to a library database are left out,
				// and a query error returns the list built so far.
				if (libraryDatabase != null){
					document.setDAO(libraryDatabase);
					documents.add(document);
				}
			}
		}catch(SQLException e){
			Log.e("HistoryDatabase", String.format("Documents error : %s", e.getMessage()));
		}
		finally{
			if(cursor!=null && !cursor.isClosed())
				cursor.close();
			Debug.isDebuggerConnected();
		}
		return documents;
	}
	
	public void deleteAllDocuments(Database dao){
		try{
			String database = dao.getTitle();
			openConnection();
			mDb.beginTransaction();
			mDb.execSQL(mContext.getString(R.string.HistoryDatabase_deleteDocumentsByDatabase), new String[] {database});

			mDb.setTransactionSuccessful();
		}catch(SQLException e){
			Log.e("HistoryDatabase", String.format("Storing error : %s", e.getMessage()));
		}
		finally{
			endTransaction();
		}		
	}
	
	public void clearHistory(){
		try{
			openConnection();
			mDb.beginTransaction();
			
			mDb.execSQL(mContext.getString(R.string.HistoryDatabase_clearHistory));
			mDb.setTransactionSuccessful();
		}catch(SQLException e){
			Log.e("Error clearing history.", e.getMessage());
		}finally{
			endTransaction();
		}
	}
	
	public void storeDocument(LibraryDocument document){
		try{
			openConnection();
			mDb.beginTransaction();
			// This delete runs before the insert inside the same transaction and is bound to the
			// doc id, global id and library title; deleteDocument uses the same statement.
			mDb.execSQL(mContext.getString(R.string.HistoryDatabase_storeDocument_deleteDocument), new String[] {
				String.valueOf(document.getDocId()),
				String.valueOf(document.getGlobalId()),
				document.getDAO().getTitle()
			});
			
			//sqlite doesn't have a datetime type, so the date's milliseconds are stored as a double
			ContentValues contentValues = new ContentValues();
			contentValues.put("access_date", (double) new Date().getTime());
			contentValues.put("document_name", document.getName());
			contentValues.put("doc_id", document.getDocId());
			contentValues.put("global_id", document.getGlobalId());
			contentValues.put("book_name", document.getDAO().getTitle());
			mDb.insert("history", null, contentValues);


			// Runs inside this transaction on the already open connection, and it catches its own
			// SQLException, so a failed trim does not stop the insert from committing.
			trimExcessHistory();

			mDb.setTransactionSuccessful();
		}catch(SQLException e){
			Log.e("HistoryDatabase", String.format("Storing error : %s", e.getMessage()));
		}	
		finally
		{
			endTransaction();
		}
	}
	
	public void deleteDocument(LibraryDocument document){
		try{
			openConnection();
			mDb.beginTransaction();
			mDb.execSQL(mContext.getString(R.string.HistoryDatabase_storeDocument_deleteDocument), new String[] {
				String.valueOf(document.getDocId()),
				String.valueOf(document.getGlobalId()),
				document.getDAO().getTitle()
			});

			mDb.setTransactionSuccessful();
		}catch(SQLException e){
			Log.e("HistoryDatabase", String.format("Deleting error : %s", e.getMessage()));
		}	
		finally
		{
			endTransaction();
		}
	}
	
	public void trimExcessHistory(){
		try{
			// The limit is the history size from the notes database, turned into text by
			// concatenation, so 25 becomes "25".
			String sizeString = mApplication.getAccountManager().getNotesDb().getHistorySize() +"";
			openConnection();
			// The method is public and can also be called outside storeDocument, where no
			// transaction is active.
			mDb.execSQL(mContext.getString(R.string.HistoryDatabase_storeDocument_deleteExcess), new String[]{sizeString});
		} catch(SQLException e) {
			ActivityUtils.logError(e);
        }
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] sqlArray = mContext.getString(R.string.HistoryDatabase_onCreate).split("\n");
		
		try{
			// Each line of the resource becomes one element for DAOUtils.execMultipleSQL. An
			// SQLException is only logged and leaves the transaction unmarked, so it is rolled
			// back.
			db.beginTransaction();
			DAOUtils.execMultipleSQL(db, sqlArray);
			db.setTransactionSuccessful();
		}catch (SQLException e){
			Log.e("HistoryDatabase", String.format("Creating error : %s", e.getMessage()));
		}	
		finally
		{
			if(db != null && db.inTransaction())
				db.endTransaction();
		}
	}
}
