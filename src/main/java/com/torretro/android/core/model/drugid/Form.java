/*
 * A dosage-form option for the Drug ID search that adds its database id to the base name and
 * availability flag. It writes that id to a Parcel after the base fields, and the Parcel
 * constructor reads it back in the same order.
 */
package com.torretro.android.core.model.drugid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dosage form search option identified by its numeric id.
 */
public class Form extends DrugIdBaseObject implements Parcelable
{
    private int mFormId;

    public Form(int formId, String formName)
    {
        super(formName, true);
        mFormId = formId;
    }

    public Form(Parcel in)
    {
        super(in);
        // Read after super(in) because writeToParcel writes the id after the base fields; changing
        // either order breaks the round trip.
        mFormId = in.readInt();
    }

    public int getFormId()
    {
        return mFormId;
    }

    @Override
    public int getItemId()
    {
        return getFormId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(mFormId);
    }

    public static final Creator<Form> CREATOR = new Creator<Form>()
    {
        @Override
        public Form createFromParcel(Parcel in)
        {
            return new Form(in);
        }

        @Override
        public Form[] newArray(int size)
        {
            return new Form[size];
        }
    };

    /**
     * Equality uses only the id, as Shape does.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a plain Form.
        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }
        Form form = (Form) o;
        return mFormId == form.mFormId;
    }

    @Override
    public int hashCode()
    {
        return mFormId;
    }
}
