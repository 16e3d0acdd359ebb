/*
 * Holds the state of a drug ID search: full-match and partial-match result lists, a result count,
 * and a flag that marks the results invalid. setResultCount marks them valid, and clearSelection
 * drops both lists and marks them invalid again. Only the count and the flag go into a Parcel, so
 * a restored selection reports isLoaded false until its lists are set again. The base
 * minimum-search check always passes.
 */
package com.torretro.android.core.model.drugid;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.torretro.android.core.R;

import java.util.List;

public abstract class DrugIdSelection implements Parcelable
{
    protected List<DrugIdResult> mFullMatchResultDocuments;
    protected List<DrugIdResult>mPartialMatchResultDocuments;
    /**
     * Starts true, so a new selection counts as invalid until setResultCount is called.
     */
    protected boolean mInvalidResults = true;
    protected Integer mResultCount;

    public DrugIdSelection()
    {

    }

    /**
     * Reads the int first and then the byte, the same order writeToParcel writes them; a count
     * written from null comes back as 0, not null.
     */
    protected DrugIdSelection(Parcel in)
    {
        mResultCount = in.readInt();
        mInvalidResults = in.readByte() != 0;
    }

    public Integer getResultCount()
    {
        return mResultCount;
    }
    public void setResultCount(Integer resultCount)
    {
        mInvalidResults = false;
        mResultCount = resultCount;
    }

    public List<DrugIdResult> getPartialMatchResultDocuments()
    {
        return mPartialMatchResultDocuments;
    }
    public void setPartialMatchResultDocuments(List<DrugIdResult> drugIdResultDocuments)
    {
        mPartialMatchResultDocuments = drugIdResultDocuments;
    }

    public List<DrugIdResult> getFullMatchResultDocuments()
    {
        return mFullMatchResultDocuments;
    }
    public void setFullMatchResultDocuments(List<DrugIdResult> drugIdResultDocuments)
    {
        mFullMatchResultDocuments = drugIdResultDocuments;
    }

    public void clearSelection()
    {
        mPartialMatchResultDocuments = null;
        mFullMatchResultDocuments = null;
        mInvalidResults = true;
    }

    public boolean doesMeetMinimumSearchRequirement()
    {
        return true;
    }

    /**
     * True as soon as either list is non-null, even when that list is empty.
     */
    public boolean isLoaded()
    {
        return ((mPartialMatchResultDocuments != null) || (mFullMatchResultDocuments != null));
    }

    public boolean isInvalidResults()
    {
        return mInvalidResults;
    }
    /**
     * Passing true marks the results invalid, matching isInvalidResults.
     */
    public void setResultValidity(boolean invalidResults)
    {
        mInvalidResults = invalidResults;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null count is written as 0 because writeInt needs a primitive.
        if (mResultCount != null)
        {
            dest.writeInt(mResultCount.intValue());
        }
        else
        {
            dest.writeInt(0);
        }
        dest.writeByte((byte) (mInvalidResults ? 1 : 0));
    }

    /**
     * Message shown when doesMeetMinimumSearchRequirement returns false; the base check never
     * does.
     */
    public String getDoesNotMeetMinimumSearchRequirementMessage(Resources resources)
    {
        return resources.getString(R.string.drug_id_too_many_search_results);
    }
}
