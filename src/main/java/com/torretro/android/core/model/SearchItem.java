/*
 * Represents one search hit: an index item name with its type, book and document. Constructors
 * that are not given a book or document id set it to -1. Sorting orders hits by name ignoring
 * case, then by book id. Equality and hashCode use the book name, the name ignoring case, and the
 * document id.
 */
package com.torretro.android.core.model;

import com.torretro.android.core.dao.LibraryDatabase;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class SearchItem implements Comparable<SearchItem>
{
	private int indexitem_id;
	private String indexitem_name;
	private String indextype_name;
	private String book_name;
	private int book_id;
	private int document_id;
	
	public SearchItem(int index_id,String index_name,String tiname,String bookname,int bookid)
	{
		indexitem_id = index_id;
		indexitem_name = index_name;
		indextype_name = tiname;
		book_name = bookname;
		book_id = bookid;
		document_id = -1;
	}
	public SearchItem(int index_id,String index_name,String tiname,String bookname,int bookid,int docid)
	{
		indexitem_id = index_id;
		indexitem_name = index_name;
		indextype_name = tiname;
		book_name = bookname;
		book_id = bookid;
		document_id = docid;
	}
	public SearchItem(int index_id,String index_name,String tiname,String bookname)
	{
		indexitem_id = index_id;
		indexitem_name = index_name;
		indextype_name = tiname;
		book_name = bookname;
		book_id = -1;
		document_id = -1;
	}
	public SearchItem(int index_id)
	{
		indexitem_id = index_id;
	}

	public int getIndexItemId()
	{
		return indexitem_id;
	}
	public String getIndexItemName()
	{
		return indexitem_name;
	}
	public String getIndexTypeName()
	{
		return indextype_name;
	}
	public String getBookName()
	{
		return book_name;
	}
	public int getBookId()
	{
		return book_id;
	}
	public int getDocumentId()
	{
		return document_id;
	}
	
	/**
	 * Builds a new IndexItem on every call, so the documents are queried each time rather than
	 * cached.
	 */
	public ArrayList<LibraryDocument> getIndexDocuments(LibraryDatabase db)
	{
		return new IndexItem(db,indexitem_id).getDocuments();
	}
	@Override
	public boolean equals(Object other)
	{
		if(!(other instanceof SearchItem))
		{
			return false;
		}
		SearchItem si = (SearchItem) other;
		return book_name.equals(si.getBookName()) && indexitem_name.equalsIgnoreCase(si.getIndexItemName()) && document_id == si.getDocumentId();
	}

	@Override
	public int hashCode()
	{
		if(book_name == null || indexitem_name == null)
		{
			// Items without a book name or index name fall back to identity hashing.
			return super.hashCode();
		}
		int h = book_name.hashCode();
		for(int i = 0; i < indexitem_name.length(); i++)
		{
			// Folds each character through the same upper-then-lower mapping that equalsIgnoreCase
			// relies on. Names that differ only in case, such as "Aspirin" and "ASPIRIN",
			// therefore hash alike, as equals requires.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(indexitem_name.charAt(i)));
		}
		return 31 * h + document_id;
	}

	public void setMultipleIndexes()
	{
		this.indextype_name= "Multiple Indexes";
	}

	@Override
	public int compareTo(SearchItem another)
	{
		// SECONDARY strength ignores case but keeps accent differences. Equal names then go in
		// ascending book id, so the same name from two books sorts by book id.
		Collator collator = Collator.getInstance(new Locale("en", "US"));
		collator.setStrength(Collator.SECONDARY);

		int compareValue = collator .compare(getIndexItemName().toLowerCase(),another.getIndexItemName().toLowerCase());
		if(compareValue == 0)
		{
			if(this.book_id < another.getBookId())
			{
				return -1;
			}
			else if(this.book_id > another.getBookId())
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else
			return compareValue;
	}

}
