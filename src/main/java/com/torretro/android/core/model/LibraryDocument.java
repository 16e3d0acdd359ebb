/*
 * Represents a document from a library database that can also be sent in an Android Parcel and
 * shown as a search suggestion. Content is read from the database on every getContent call and
 * kept in a field so it can travel in a parcel. Existence checks and distribution content also go
 * through the database. Equality is decided by document id alone.
 */
package com.torretro.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.view.floatingsearchview.suggestions.model.SearchSuggestion;
import com.ce.view.floatingsearchview.suggestions.model.SearchSuggestionType;
import com.torretro.android.core.dao.LibraryDatabase;

public class LibraryDocument extends Document implements Parcelable,SearchSuggestion
{
    private static final long serialVersionUID = 9177779403045802706L;
    protected String mContent;
    private int mGlobalId;
    private String mName;

    public LibraryDocument(LibraryDatabase dao, int docId, int globalId, String title)
    {
        super(docId, dao);
        mGlobalId = globalId;
        mName = title;
        mContent = null;
    }

    public LibraryDocument()
    {

    }

    public boolean exists()
    {
        return ((LibraryDatabase) mDAO).documentExists(this);
    }

    @Override
    public String getContent()
    {
        // Refetched on every call; the stored copy only matters for writeToParcel.
        mContent = ((LibraryDatabase) mDAO).getContent(this);
        return mContent;
    }

    @Override
    public String getContentForDistribution()
    {
        return ((LibraryDatabase) mDAO).getContent(this, true);
    }

    @Override
    public boolean hasNewNarrative()
    {
        return false;
    }

    public int getGlobalId()
    {
        return mGlobalId;
    }

    public void setGlobalId(int id)
    {
        mGlobalId = id;
    }

    public String getName()
    {
        return mName;
    }
    
    public void setName(String content)
    {
        mName = content;
    }

    /**
     * Two documents are equal when their document ids match, whatever their names or global ids.
     */
    public boolean equals(Object other)
    {
        if (!(other instanceof LibraryDocument))
            return false;
        LibraryDocument that = (LibraryDocument) other;
        return this.getDocId() == that.getDocId();
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes only the global id, the name and the last fetched content, in this order, which the
     * Parcel constructor reads back in the same order. The document id and database handle are not
     * written, so they are not restored from a parcel. Content is null unless getContent ran
     * before writing.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mGlobalId);
        dest.writeString(mName);
        dest.writeString(mContent);
    }

    public static final Parcelable.Creator<LibraryDocument> CREATOR = new Parcelable.Creator<LibraryDocument>()
    {
        public LibraryDocument createFromParcel(Parcel in)
        {
            return new LibraryDocument(in);
        }

        public LibraryDocument[] newArray(int size)
        {
            return new LibraryDocument[size];
        }
    };

    protected LibraryDocument(Parcel in)
    {
        mGlobalId = in.readInt();
        mName = in.readString();
        mContent = in.readString();
    }

    @Override
    public String getBody() {
        // With no database handle, the body is the name alone; otherwise it is the name and the
        // database title on a second line.
        if(this.getDAO()==null)
        {
            return this.getName();
        }
        else
        {
            return (this.getName() + '\n' + this.getDAO().getTitle());
        }
    }

    @Override
    public SearchSuggestionType getSearchSuggestionType() {
        return SearchSuggestionType.History;
    }

    @Override
    public String getLanguageCode() {
        return "EN";
    }

    @Override
    public Object getItemInfo() {
        return this;
    }
}
