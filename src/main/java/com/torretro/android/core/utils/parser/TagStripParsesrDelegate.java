/*
 * Drops all markup and keeps only text, putting ", " before every li except the first one after a
 * ul opens, so "<ul><li>a</li><li>b</li></ul>" yields "a, b".
 */
package com.torretro.android.core.utils.parser;

import org.xml.sax.Attributes;

public class TagStripParsesrDelegate extends CopyParserDelegate {
	private boolean mIsFirstListItem = false;
	
	@Override
	public void reset() {
		super.reset();
		mIsFirstListItem = false;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		
		if (localName.equalsIgnoreCase("ul")) {
			mIsFirstListItem = true;
		}
		
		if (localName.equalsIgnoreCase("li")) {
			// we only need ", " in between list items.  We're NOT putting it before the first item
			if (!mIsFirstListItem) {
				mContent.append(", ");
			}
			mIsFirstListItem = false;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName,
			String qName) {
		// With the flag cleared, an li outside a ul gets a leading ", ".
		if (localName.equalsIgnoreCase("ul")) {
			mIsFirstListItem = false;
		}
	}

}
