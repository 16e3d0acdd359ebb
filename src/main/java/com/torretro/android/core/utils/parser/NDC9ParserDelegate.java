package com.torretro.android.core.utils.parser;

/**
 * Formats an NDC as 5-4-2 digit groups once 11 characters have been collected.
 */
public class NDC9ParserDelegate extends TagStripParsesrDelegate {

	/**
	 * the length of the collected content
	 */
	private int mCharCount;

	@Override
	public void reset() {
		super.reset();
		mCharCount = 0;
	}
	

	@Override
	public void characters(char[] ch, int start, int length) {
		if (mCharCount >= 11) {
			// already formatted; characters beyond the eleventh are dropped
			return;
		}
		mContent.append(ch, start, length);
		
		// once 11 characters are collected, add in the special hypens
		mCharCount = mContent.length();
		if (mCharCount >= 11) {
			// need to de-construckt
			String ndcField = mContent.toString();
			// For example, "12345678901" becomes "12345-6789-01". Characters beyond the eleventh
			// are dropped.
			mContent = new StringBuilder(ndcField.substring(0, 5));
			mContent.append("-");
			mContent.append(ndcField.substring(5, 9));
			mContent.append("-");
			mContent.append(ndcField.substring(9, 11));
		}
	}
}
