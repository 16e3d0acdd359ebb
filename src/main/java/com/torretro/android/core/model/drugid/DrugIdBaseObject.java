package com.torretro.android.core.model.drugid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the Drug ID description options (Color, Shape, Form): a display name, whether the option
 * still matches any result for the current selection, and the option's id in the database.
 */
public abstract class DrugIdBaseObject implements Parcelable
{
    private String mName;
    private boolean mAvailable;

    public DrugIdBaseObject(String name, boolean available)
    {
        mName = name;
        mAvailable = available;
    }

    /**
     * Reads the fields in writeToParcel order.
     */
    protected DrugIdBaseObject(Parcel in)
    {
        mName = in.readString();
        mAvailable = in.readByte() != 0;
    }

    public String getName()
    {
        return mName;
    }

    public boolean isAvailable()
    {
        return mAvailable;
    }

    public void setAvailable(boolean available)
    {
        mAvailable = available;
    }

    /**
     * The option's id, matched against the ids a database query returns.
     */
    public abstract int getItemId();

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mName);
        dest.writeByte((byte) (mAvailable ? 1 : 0));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
