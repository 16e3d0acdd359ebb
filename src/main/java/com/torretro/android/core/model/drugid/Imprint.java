/*
 * Pairs an imprint id with its text, and toString returns the text so an instance shows as that
 * text wherever it is printed.
 */
package com.torretro.android.core.model.drugid;

public class Imprint
{
    private int mImprintId;
    private String mText;

    public Imprint(int imprintId, String text)
    {
        mImprintId = imprintId;
        mText = text;
    }

    public int getImprintId()
    {
        return mImprintId;
    }
    public String getText()
    {
        return mText;
    }

    @Override
    public String toString()
    {
        return mText;
    }
}
