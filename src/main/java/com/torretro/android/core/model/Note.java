/*
 * Represents a note on a document, identified by note id and document id, plus its text. The
 * constructor takes the document id from the given document and leaves the global id at zero until
 * setGlobalId is called.
 */
package com.torretro.android.core.model;

import org.apache.commons.text.StringEscapeUtils;

public class Note
{
    private int mNoteId;
    private int mDocId;
    private int mGlobalId;
    private String mContent;

    public Note()
    {

    }

    public Note(int noteId, LibraryDocument document, String searchText)
    {
        mNoteId = noteId;
        mContent = searchText;
        mDocId = document.getDocId();
    }

    public int getNoteId()
    {
        return mNoteId;
    }

    public void setNoteId(int n)
    {
        mNoteId = n;
    }

    public int getDocId()
    {
        return mDocId;
    }

    public void setDocId(int n)
    {
        mDocId = n;
    }

    public int getGlobalId()
    {
        return mGlobalId;
    }

    public void setGlobalId(int n)
    {
        mGlobalId = n;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent(String c)
    {
        mContent = c;
    }

    public String getContentForDisplay()
    {
        // Escapes XML 1.1 special characters such as & and < so the text can be placed inside
        // markup.
        return StringEscapeUtils.escapeXml11(this.getContent());
    }

}
