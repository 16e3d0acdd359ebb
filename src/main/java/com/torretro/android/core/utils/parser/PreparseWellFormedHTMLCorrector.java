/*
 * Keeps, per note id, the tag names whose opening tags must be made self-closing, and rewrites a
 * note's HTML by putting a slash before the closing > of each such tag. Tags must be registered
 * for a note before needsCorrection or applyCorrections can see them for it.
 */
package com.torretro.android.core.utils.parser;

import java.util.ArrayList;
import java.util.HashMap;

//This class holds onto a note's list of tags that need to be converted from <tag>
//to <tag/>, then applies the necessary corrections in the case of a malformed HTML fragment

public class PreparseWellFormedHTMLCorrector
{
	private final HashMap<Integer, ArrayList<String>> mapCorrectionElements;

    public PreparseWellFormedHTMLCorrector()
    {
    	mapCorrectionElements = new HashMap<Integer, ArrayList<String>>();
    }
    
    /**
     * Creates the note's list on first use and ignores a repeated tag name, so each tag is applied
     * once per note.
     */
    public void registerCorrection (Integer noteId, String element)
    {
    	ArrayList<String> spots;
    	
		if (mapCorrectionElements.containsKey(noteId))
		{
			spots = mapCorrectionElements.get(noteId);
		}
		else
		{
			spots = new ArrayList<String>();
			mapCorrectionElements.put(noteId, spots);
		}
		
		if (!spots.contains(element))
		{
			spots.add(element);
		}
    }

    public boolean needsCorrection (Integer noteId)
    {    	
		return (mapCorrectionElements.containsKey(noteId));
    }

    public String applyCorrections (Integer noteId, String htmlIn)
    {
    	String html = htmlIn;
    	// An unknown note id leaves the input unchanged.
    	ArrayList<String> spots = mapCorrectionElements.get(noteId);
    	if (spots != null)
    	{
    		for (String spot : spots)
    		{
    			html = applyCorrection (spot, html);
    		}
    	}
    	
    	return html;
    }
    
    private String applyCorrection (String tag, String html)
    {
    	int iStart = 0;
    	StringBuilder newHtml = new StringBuilder();
    	
    	// Matching is by prefix and case-sensitive, so "br" also matches "<brx". Each match copies
    	// text up to its > and adds "/", and the > is copied later, so "<br>" becomes "<br/>".
    	String findText = "<" + tag;
    	int iPos = html.indexOf (findText);
    	
    	while (iPos > -1)
    	{
    		int iClose = html.indexOf(">", iPos);
    		if (iClose != -1)
    		{
    			newHtml.append (html.substring(iStart, iClose));
    			newHtml.append("/");
    			iStart = iClose;
    		}
    		else
    		{
    			// unterminated tag, nothing more to correct
    			break;
    		}
    		iPos = html.indexOf (findText, iStart);
    	}
    	
    	// Appends whatever follows the last match, or the whole input when nothing matched.
    	if (iStart < html.length())
    	{
    		newHtml.append (html.substring(iStart, html.length()));
    	}
    	
    	return newHtml.toString();
    	
    }
    
}
