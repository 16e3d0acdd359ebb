package com.torretro.android.lexicomp.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.InteractDatabase;
import com.torretro.android.core.dao.LibraryDatabase;

/**
 *
 * This class is responsible for processing requests from other
 * applications for Lexicomp data. The requests embedded in the
 * passed URIs direct this class to the type of data the
 * requester needs: 
 * 
 * <ul>
 * <li><b>Indexes</b> of a product database.</li>
 * <li><b>Index Items</b> within an index.</li>
 * <li><b>Documents</b> for an index item, or a single document.</li>
 * <li><b>Interaction</b> drugs, analyses, monographs and interacting members.</li>
 * </ul>
 *
 * @see android.content.ContentProvider
 */
public class LexiProvider extends ContentProvider 
{	
	public static final String PROVIDER_NAME = "com.torretro.android.lexicomp.lexiprovider";

	private static final UriMatcher sUriMatcher;

	public static final int INDEXES = 2;
	public static final int INDEX_ITEMS = 3;
	public static final int DOCUMENTS = 4;
	public static final int DOCUMENT = 5;
	public static final int INTERACT_DRUGS = 6;
	public static final int ANALYZE = 7;
	public static final int INTERACTION = 8;
	public static final int MEMBERS = 9;
	
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(PROVIDER_NAME, "indexes/#", INDEXES);
		sUriMatcher.addURI(PROVIDER_NAME, "indexitems/#/#", INDEX_ITEMS);
		sUriMatcher.addURI(PROVIDER_NAME, "documents/#/#", DOCUMENTS);
		sUriMatcher.addURI(PROVIDER_NAME, "document/#/#", DOCUMENT);
		sUriMatcher.addURI(PROVIDER_NAME, "interact_drugs", INTERACT_DRUGS);
		sUriMatcher.addURI(PROVIDER_NAME, "interactions", ANALYZE);
		sUriMatcher.addURI(PROVIDER_NAME, "interactions/#", INTERACTION);
        sUriMatcher.addURI(PROVIDER_NAME, "interacting_members/#", MEMBERS);
	}

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		// We aren't supplying any method of deleting anything within
		// the Lexicomp databases.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// We aren't supplying any Lexicomp functionality
		// to insert data.
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

    /**
     * The following code will take the URI passed in, and
     * will send it to some private method to interact with
     * the databases provided by AccountManager.
     *
     * @see android.content.ContentProvider
     * @see com.torretro.android.core.dao.AccountManager
     *
     * @throws IllegalArgumentException if the requested URI is not recognized.
     */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c;
		switch(sUriMatcher.match(uri)) {
		case INDEXES:
			c = processIndexRequest(Integer.valueOf(uri.getPathSegments().get(1)), projection, selection, selectionArgs, sortOrder);
			break;
		case INDEX_ITEMS:
			c = processIndexItemRequest(Integer.valueOf(uri.getPathSegments().get(1)),
					Integer.valueOf(uri.getPathSegments().get(2)), projection, selection, selectionArgs, sortOrder);
			break;
		case DOCUMENTS:
			c = processDocumentsForIndexItemRequest(Integer.valueOf(uri.getPathSegments().get(1)),
					Integer.valueOf(uri.getPathSegments().get(2)), projection, selection, selectionArgs, sortOrder);
			break;
		case DOCUMENT:
			c = processDocumentMonographRequest(Integer.valueOf(uri.getPathSegments().get(1)),
					Integer.valueOf(uri.getPathSegments().get(2)), projection, selection, selectionArgs, sortOrder);
			break;
		case INTERACT_DRUGS:
			c = processInteractDrugsRequest(projection, selection, selectionArgs, sortOrder);
			break;
		case ANALYZE:
			c = processInteractAnalysisRequest(projection, selectionArgs, sortOrder);
			break;
		case INTERACTION:
			c = processInteractMonographRequest(Integer.valueOf(uri.getPathSegments().get(1)),
					projection, selection, selectionArgs, sortOrder);
			break;
		case MEMBERS:
		    c = processInteractMembersRequest(Integer.valueOf(uri.getPathSegments().get(1)),
                projection, selection, selectionArgs, sortOrder);
		    break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return c;
	}


	//****************** START PROCESSING METHODS ***********************

	//Indexes - use ProductId
	private Cursor processIndexRequest(int productid,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = null;
		AccountManager objManager = new AccountManager(null, getContext());
	
		if (productid > 0){
			LibraryDatabase objDatabase = objManager.getDbByProductId(productid);
			if (objDatabase != null){
				c = objDatabase.getProviderIndexes(projection, selection, selectionArgs, sortOrder);
			}
		}
		return c;
	}

	//Index Items - use ProductId and IndexItemId
	private Cursor processIndexItemRequest(int productid, int indexitemid,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = null;
		AccountManager objManager = new AccountManager(null, getContext());
		
		if (productid > 0 && indexitemid > 0){
			LibraryDatabase objDatabase = objManager.getDbByProductId(productid);
			if (objDatabase != null){
				c = objDatabase.getProviderItemArray(
                        indexitemid, projection, selection, selectionArgs, sortOrder);
			}
		}
		return c;
	}

	//Documents For Index Item - use ProductId and IndexItemId
	private Cursor processDocumentsForIndexItemRequest(int productid,
			int indexitemid, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		AccountManager objManager = new AccountManager(null, getContext());
		
		if (productid > 0 && indexitemid > 0){
			LibraryDatabase objDatabase = objManager.getDbByProductId(productid);
			if (objDatabase != null){
				c = objDatabase.getProviderDocumentsForIndexItem(
                        indexitemid, projection, selection, selectionArgs, sortOrder);
			}
		}
		return c;
	}

	//Regular Documents - use ProductId and MonographId
	private Cursor processDocumentMonographRequest(int productid,
			int monographid, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		AccountManager objManager = new AccountManager(null, getContext());
		LibraryDatabase objDatabase;
		if (productid > 0 && monographid > 0){
			objDatabase = objManager.getDbByProductId(productid);
			if (objDatabase != null){
				c = objDatabase.getProviderContent(
                        monographid, projection, selection, selectionArgs, sortOrder);
			}
		}
		return c;
	}
	
	/**
	 * The interaction requests use the Interaction database from
	 * AccountManager, so no product id is needed to identify it.
	 */
	
	private Cursor processInteractMonographRequest(int pairid,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		
	    Cursor c;
		AccountManager objManager = new AccountManager(null, getContext());
		InteractDatabase objInteractDb = objManager.getInteractDatabase();
		
		if (pairid > 0 && objInteractDb.getDb().isOpen()) {
			c = objInteractDb.getProviderContent(
                    pairid, projection, selection, selectionArgs, sortOrder);
		}
		else {
		    c = null;
		}
		return c;
	}

	private Cursor processInteractMembersRequest(int memberid,
    String[] projection, String selection, String[] selectionArgs,
    String sortOrder) {
        
	    Cursor c;
	    AccountManager objManager = new AccountManager(null, getContext());
        InteractDatabase objInteractDb = objManager.getInteractDatabase();
        
        if (memberid > 0 && objInteractDb.getDb().isOpen()) {
            c = objInteractDb.getProviderMemberContent(
                    memberid, projection, selection, selectionArgs, sortOrder);
        }
        else {
            c = null;
        }
        return c;
    }
	
	private Cursor processInteractDrugsRequest(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		Cursor c;
		
		AccountManager objManager = new AccountManager(null, getContext());
		InteractDatabase objInteractDb = objManager.getInteractDatabase();

		if (objInteractDb.getDb().isOpen()){
		    c = objInteractDb.getProviderItemDictionary(projection, selection, selectionArgs, sortOrder);
		}
		else {
		    c = null;
		}
		return c;
	}

	private Cursor processInteractAnalysisRequest(
			String[] projection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = null;
		AccountManager objManager = new AccountManager(null, getContext());
		InteractDatabase objInteractDb = objManager.getInteractDatabase();
		
		if (selectionArgs != null){
			if (selectionArgs.length > 1){
				c = objInteractDb.getProviderPairs(projection, selectionArgs, sortOrder);
			}
			else if (selectionArgs.length == 1){
				c = objInteractDb.getProviderPairs(projection, Integer.valueOf(selectionArgs[0]).intValue(), sortOrder);
			}
		}
		
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}	
}
