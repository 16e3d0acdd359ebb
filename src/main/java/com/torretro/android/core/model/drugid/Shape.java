/*
 * Represents a shape choice as a numeric id plus a name, which goes to the base class with a true
 * flag. Parceling writes the base state first and then the id, and the Parcel constructor reads
 * them back in that order. Equality and hashing use only the id, so two shapes with the same id
 * but different names are equal.
 */
package com.torretro.android.core.model.drugid;

import android.os.Parcel;
import android.os.Parcelable;

public class Shape extends DrugIdBaseObject implements Parcelable
{
    private int mShapeId;

    public Shape(int shapeId, String shapeName)
    {
        super(shapeName, true);
        mShapeId = shapeId;
    }

    /**
     * Must read in the same order as writeToParcel: the base fields first, then the id.
     */
    public Shape(Parcel in)
    {
        super(in);
        mShapeId = in.readInt();

    }

    public int getShapeId()
    {
        return mShapeId;
    }

    @Override
    public int getItemId()
    {
        return getShapeId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(mShapeId);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Shape> CREATOR = new Creator<Shape>()
    {
        @Override
        public Shape createFromParcel(Parcel in)
        {
            return new Shape(in);
        }

        @Override
        public Shape[] newArray(int size)
        {
            return new Shape[size];
        }
    };

    /**
     * The getClass comparison means an instance of a subclass never equals a plain Shape, even
     * with the same id.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }
        Shape shape = (Shape) o;
        return mShapeId == shape.mShapeId;
    }

    @Override
    public int hashCode()
    {
        return mShapeId;
    }
}
