package com.torretro.android.core.utils.parser;

import android.content.Context;

import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.Document;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Copies document HTML. It points img tags from the update servers at locally cached media and
 * wraps the pronunciation div in an audio link.
 */
public class MediaParserDelegate extends CopyParserDelegate {

	private Document mDocument;
	private boolean mInPronunciationFld;
	private boolean mAudioLinkOpened;
	private int mDivNestedCount;
	private Context mContext;
	
	
	public MediaParserDelegate(Document newDocument, Context newContext) {
		mDocument = newDocument;
		mInPronunciationFld = false;
		mDivNestedCount = 0;
		mContext = newContext;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		UpdatableDatabase dao = mDocument.getDAO();
		
		if (localName.equalsIgnoreCase("img")) {
			
			// get the image source
			String src = atts.getValue("src");
			if (src != null) {
				// image URL prefixes of the update servers
				List<String> imgURLPrefixes = new ArrayList<String>();
				// The product code is part of the prefix, so only images for this document's
				// product are rewritten.
				imgURLPrefixes.add(String.format("http://update.vendor.example/iphone/update?op=img&db=%s&src=", dao.getProductCode()));
				imgURLPrefixes.add(String.format("http://update-test.vendor.example/iphone/update?op=img&db=%s&src=", dao.getProductCode()));
				
				for (String prefix : imgURLPrefixes) {
					if (src.startsWith(prefix)) {
						// remove the URL prefix, and get the media file name
						String mediaName = src.substring(prefix.length());
						String filePath = mDocument.getDAO().cacheMedia(mediaName);
						// If the media can't be cached, the next prefix is tried, and otherwise
						// the original tag is copied unchanged.
						if (filePath != null) {
							// build the new HTML element annotated with the local image path
							mContent.append(String.format(Locale.US, "<%s", localName));
							for (int i = 0; i < atts.getLength(); i++) {
								String attr = atts.getLocalName(i);
								String value = atts.getValue(i);
								if ("src".equalsIgnoreCase(attr)) {
									value = String.format("file://%s", filePath);
								}
								// Rewritten attributes are single-quoted, while the base class
								// uses double quotes.
								mContent.append(String.format(" %s='%s'", attr, escapeXml(value).replace("'", "&#39;")));
							}
							
							mContent.append(">");
							return;
						}
					}
				}
			}
			
			// just use the original img tag
			super.startElement(uri, localName, qName, atts);
	
		} else {
			// this is just a div tag or tag that of no interest, just render
			// it as is
			if (localName.equalsIgnoreCase("div")) {
				String value = atts.getValue("id");
				if (null != value) {
					// A div with id "pro" (any case) starts the pronunciation field. Nested divs
					// are counted so that only the field's own end tag ends it.
					if (value.equalsIgnoreCase("pro")) {
						mInPronunciationFld = true;
					}
				}
				
				if (mInPronunciationFld) {mDivNestedCount++;}
			}
			super.startElement(uri, localName, qName, atts);
			
			// check to see if we're in the pronunciation field only
			// when we begin finds the first div area, we must check to see if
			// a pronunciation sound exists.  
			if (localName.equalsIgnoreCase("div") && mInPronunciationFld && (mDivNestedCount == 1)) {
				if (mDocument instanceof LibraryDocument) {
					int globalId = ((LibraryDocument) mDocument).getGlobalId();
					// A global id of 0 skips the audio lookup.
					if (globalId != 0) {
						// determine the file name and get its cached path
						String filename = String.format("%s.mp3", globalId);
						String filePath = mDocument.getDAO().cacheMedia(filename);
						
						if (!StringUtils.isEmpty(filePath)) {
							// the file exists, add a link to the audio file
							mContent.append(String.format(Locale.US, "<a href=\"urn:audio:%s\">", filePath));
							mAudioLinkOpened = true;
						}						
					}					
				} else {
					Log.w("MedRef", String.format(Locale.US, "Pronunciation field found, but document isn't of type LibraryDocument: %s", mDocument.getName()));
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// when end the pronunciation html field, the mInPronunciationFld will end
		// it's parsing of the text.
		if (mInPronunciationFld && localName.equalsIgnoreCase("div")) {
			mDivNestedCount--;
			// The link is closed before the div's end tag is copied, so it stays inside the div.
			if (mDivNestedCount == 0) {
				mInPronunciationFld = false;
				if (mAudioLinkOpened) {
					mContent.append("</a>");
					mAudioLinkOpened = false;
				}
			}
		}
			
		super.endElement(uri, localName, qName);
	}

}
