/*
 * Searches several library books at once and merges their hits into one cursor.
 * getIndexItemsCursor runs one CursorThread per book; each thread files its hits under a
 * two-character key in a shared hashtable and appends new keys to a synchronized key list. After
 * all threads finish, the code checks the hit total, sorts the keys with digit keys last, sorts
 * each key's list, and copies the rows into a MatrixCursor in key order. Both collections are
 * rebuilt on every search.
 */
package com.torretro.android.core.model;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.torretro.android.core.FilteredTableDataSource;
import com.torretro.android.core.SearchResultsToBigException;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SearchIndex implements FilteredTableDataSource 
{
	/**
	 * Filled by the single-book constructor. With the account-manager constructor it stays null
	 * until the first search loads the unexpired book list, which is then kept for later searches.
	 */
	private List<UpdatableDatabase> bookList;
	/**
	 * Shared by all CursorThreads. Writes happen inside synchronized(mSearchHashList), and the
	 * lists are read only after the pool has terminated.
	 */
	private Hashtable<String,ArrayList<SearchItem>> mSearchHashList;
	private List<String> keySet;
	private static final int ID_COLUMN = 0;
	private static final int LABEL_COLUMN = 1;
	private static final int INDEXITEM_ID = 0;
	private static final int INDEXITEM_NAME = 1;
	private static final int INDEXTYPE_NAME = 4;
	private static final int DOCUMENT_ID = 5;
	private static final int COUNT = 6;
	public static int SEARCH_INDEX_ID_COLUMN = 0;
	public static int SEARCH_INDEX_NAME_COLUMN = 1;
	public static int SEARCH_INDEX_TYPE_COLUMN = 2;
	public static int SEARCH_BOOK_NAME_COLUMN = 3;
	public static int SEARCH_BOOK_ID_COLUMN = 4;

	private AccountManager mAccountManager;

	@Override
	public int getIdColumnIndex()
	{
		return ID_COLUMN;
	}

	@Override
	public int getNameColumnIndex() {
		return LABEL_COLUMN;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getItemId() {
		return -1;
	}
	
	@Override
	public LibraryDatabase getDAO() {
		return null;
	}

	public SearchIndex(AccountManager accountManager)
	{
		mAccountManager = accountManager;
	}

	public SearchIndex(UpdatableDatabase book)
	{
		bookList = new ArrayList<UpdatableDatabase>();
		bookList.add(book);
	}

	@Override
	public Cursor getIndexItemsCursor(String toSearch, int limit, int offset) 
	{
		return null;
	}

	/**
	 * Returns null when the book list is empty or the wait is interrupted. Throws
	 * SearchResultsToBigException when the books together yield more than 10000 hits.
	 */
	@Override
	public Cursor getIndexItemsCursor(String toSearch) throws SearchResultsToBigException
	{
		mSearchHashList = new Hashtable<String,ArrayList<SearchItem>>();
		keySet = Collections.synchronizedList(new ArrayList<String>());		
		Iterator<SearchItem> keys;
		ArrayList<CursorThread> threadList = new ArrayList<CursorThread>();

		if(bookList == null)
		{
			bookList = mAccountManager.getUnexpiredBookList(false, true);
		}
		for(UpdatableDatabase book: bookList)
		{
			if(book instanceof LibraryDatabase)
			{
				LibraryDatabase libDb = (LibraryDatabase)book;
				// Skips books that are applying an update, and never searches books that are not
				// LibraryDatabase instances.
				if((!libDb.isApplyUpdating()))
				{
					threadList.add(new CursorThread(libDb,toSearch));
				}
			}
		}
		// Sizing the pool from the whole book list gives it at least as many core threads as there
		// are tasks.
		int threadListSize = bookList.size();

		// A pool or queue size of zero is rejected by ThreadPoolExecutor and ArrayBlockingQueue,
		// so an empty list stops here.
		if (threadListSize < 1)
		{
		    Log.w("Lexicomp", "No Threads to run.  Book list is zero!");
		    return null;
		}
		ThreadPoolExecutor pool = new ThreadPoolExecutor(threadListSize, threadListSize, 60000L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(threadListSize,true), new ThreadPoolExecutor.CallerRunsPolicy());
		MatrixCursor mc;
		for (CursorThread cs: threadList)
		{
			pool.execute(cs);	
		}
		pool.shutdown();
		try
		{
			// Waits without a time limit. On an interrupt the workers are stopped, the interrupt
			// is kept, and the method returns null.
			pool.awaitTermination( Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		}
		catch (InterruptedException e) 
		{
			e.printStackTrace();
			pool.shutdownNow();
			Thread.currentThread().interrupt();
			return null;
		}
		int totalRows=0;
		for (CursorThread cs: threadList)
		{
			totalRows += cs.getSize();
		}
		// The check runs after all threads finish, so every hit is already read and stored. For
		// example, two books with 6000 hits each give 12000, which throws.
		if (totalRows > 10000)
		{
			throw new SearchResultsToBigException();	
		}
		// sort the keys, keys starting with '#' go last
		
	    Collections.sort(keySet,new Comparator<String>(){
	        // Example ordering: "ab" < "zz" < "#1a" < "#2b". charAt(0) is safe because every key
	        // has at least two characters.
	        @Override
	        public int compare(String lhs, String rhs)
	        {
	        	boolean l = (lhs.charAt(0) =='#')? true:false;
	        	boolean r = (rhs.charAt(0) =='#')? true:false;	        	
	        	if((l==true)&&(r==false))
	        	{
	        		return 1;
	        	}
	        	else if((l==false)&&(r==true))
	        	{
	        		return -1;
	        	}
	        	else
	        	{
	        		return lhs.compareTo(rhs);
	        	}
	        }
	     });
		// sort each key list...
	    ThreadPoolExecutor sortPool = new ThreadPoolExecutor(threadListSize, threadListSize, 60000L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(threadListSize,true), new ThreadPoolExecutor.CallerRunsPolicy());
	    // Drops nulls from each key's list, then sorts it with SearchItem.compareTo: by name
	    // ignoring case, then by book id.
	    for (String key: keySet)
	    {
	    	if(mSearchHashList.get(key) != null)
	    	{
		    	mSearchHashList.get(key).removeAll(Collections.singleton(null));
				Collections.sort(mSearchHashList.get(key));
	    	}
	    }
		sortPool.shutdown();
		try
		{
			sortPool.awaitTermination( Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		}
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	    
		//make the cursor...
		String[] cols = {"_id",
			"index_name",
			"indextype_name",
			"book_name",
			"book_id",
			"document_id",
			};
		mc = new MatrixCursor(cols);
		for (String key: keySet)
		{
			// Every key in keySet entered the hashtable with its first item, so get never returns
			// null here.
			keys = mSearchHashList.get(key).iterator();
			while (keys.hasNext())
			{			
				Object[] tempArray = new Object[COUNT];
				SearchItem si = keys.next();
				tempArray[INDEXITEM_ID] = si.getIndexItemId();
				tempArray[INDEXITEM_NAME] = si.getIndexItemName();
				tempArray[2] = si.getIndexTypeName();
				tempArray[3] = si.getBookName();
				tempArray[4] = si.getBookId();
				tempArray[DOCUMENT_ID] = si.getDocumentId();
				mc.addRow(tempArray);			
			}
		}
		return mc;
	}

	private class RunnableSearchItemSort implements Runnable
	{
		private List<SearchItem> items;
		public RunnableSearchItemSort(List<SearchItem> items_in)
		{
			items = items_in;
		}
		@Override
		public void run() 
		{	
			if(items != null)
			{
				items.removeAll(Collections.singleton(null));
				Collections.sort(items);
			}
		}

	}
	/**
	 * Reads one book's search results on a pool thread. size counts the hits this thread stored
	 * and is read only after the pool has terminated.
	 */
	private class CursorThread implements Runnable
	{

		private LibraryDatabase db;
		private int size = 0; 
		private final String filter;
		/**
		 * Holds the index item ids already stored as category rows for this book, so a category
		 * matched by several rows is stored once.
		 */
		private HashSet<Integer> categoryHit;

		CursorThread(LibraryDatabase book, String filter) 
		{
			this.filter = filter;
			this.db = book;
			this.categoryHit = new HashSet<>();
		}
		@Override
		public void run() {
			Cursor curse;
			curse = db.getSearchItemsCursor(filter);
			try
			{
			while (curse.moveToNext())
			{
				int indexItemId = curse.getInt(0);
				String indexItemName = curse.getString(1);
				String indexTypeName = curse.getString(4);
				String bookName = db.getTitle();
				int documentId = curse.getInt(5);
				int isCategory = curse.getInt(6);
				SearchItem si = new SearchItem(indexItemId,indexItemName,indexTypeName,bookName,db.getProductId(),documentId);

				if(isCategory != 1)
				{
					si.setMultipleIndexes();
				}
				else
				{
					if(categoryHit.contains(indexItemId))
					{
						//filter out duplicate because mutliple items satisfied criteria.
						continue;
					}
					categoryHit.add(indexItemId);
				}

				// The key is the first two characters, lowercased. For example, "Aspirin" gives
				// "as" and "5-FU" gives "#5-". Names shorter than two characters are padded with spaces.
				String key = (indexItemName + "  ").substring(0, 2).toLowerCase();
				if(Character.isDigit(key.charAt(0)))
				{
					key = "#" + key;
				}
				// The check and the put must be one atomic step. Otherwise two threads with a new
				// key could each create a list, losing one list and adding the key twice.
				synchronized (mSearchHashList)
				{
					if (mSearchHashList.containsKey(key) == true)
					{

						mSearchHashList.get(key).add(si);
					}
					else
					{
						ArrayList<SearchItem> slist = new ArrayList<SearchItem>();
						slist.add(si);
						mSearchHashList.put(key,  slist);
						keySet.add(key);
					}
				}
					this.size++;
			}
			}
			finally
			{
				// Closed whether the loop completes or throws.
				curse.close();
			}
		}
		
		public int getSize()
        {
            return this.size;
        }
	}

	@Override
	public int getSectionColumnIndex() {
		// not implemented for Search.
		return 0;
	}
}
