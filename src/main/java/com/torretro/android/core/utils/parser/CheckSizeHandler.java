/*
 * For each database element in a SAX stream, reads three size attributes as longs into a
 * ContentValues and stores it under the element's integer id. startDocument builds a new map for
 * each parse, and getParseData hands that map back afterwards.
 */
package com.torretro.android.core.utils.parser;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CheckSizeHandler extends DefaultHandler {

	/**
	 * the parsed sizes by database id, returned from the getParseData() method
	 */
	
	Map<Integer, ContentValues> mValues;
	
	public void startDocument() {
		mValues = new HashMap<Integer, ContentValues>();
	}

	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) {
		if (localName.equalsIgnoreCase("database")) {
			ContentValues values = new ContentValues();
			Long size = -1L;
			
			// A missing or non-numeric attribute makes parseLong throw NumberFormatException, so
			// that size is stored as -1; sizeOfFull="abc" gives -1.
			try {
				size = Long.parseLong(atts.getValue("sizeOfFull"));
			} catch(NumberFormatException nfe) {
				nfe.printStackTrace();
				size = -1L;
			}
			
			values.put("sizeOfFull", size);
			
			try {
				size = Long.parseLong(atts.getValue("sizeOfPartial"));
			} catch(NumberFormatException nfe) {
				nfe.printStackTrace();
				size = -1L;
			}
			
			values.put("sizeOfPartial", size);
			
			try {
				size = Long.parseLong(atts.getValue("sizeOfMedia"));
			} catch(NumberFormatException nfe) {
				nfe.printStackTrace();
				size = -1L;
			}
			
			values.put("sizeOfMedia", size);
			
			// The id is parsed without a guard, so a missing or non-integer id throws out of the
			// handler.
			int id = Integer.parseInt(atts.getValue("id"));
			
			// A repeated id replaces the values stored for the earlier element.
			mValues.put(id, values);
		}
	}
	
	/**
	 * Null until a parse has reached startDocument.
	 */
	public Map<Integer, ContentValues> getParseData() {
		return mValues;
	}
}
