package com.torretro.android.core.utils.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the text of the uuid, status, bundleId and key elements of a response. Tag names are
 * matched case-insensitively.
 */
public class DeviceIDResponseHandler extends DefaultHandler {

	/**
	 * Content from the XML
	 */
	private String content;

	/**
	 * the device ID from the response
	 */
	private String deviceId;

	/**
	 * the status from the response
	 */
	private String status;

	/**
	 * the bundle ID from the response
	 */
	private String bundleId;
	
	/**
	 * the encrypted key from the response
	 */
	private String encryptedKey;
	
	public DeviceIDResponseHandler() {

	}

	/**
	 * Returns the device ID from the response
	 * 
	 * @return - the device ID from the response
	 */
	public String getDeviceID() {
		return deviceId;
	}

	/**
	 * the status from the response
	 * 
	 * @return - the status from the response
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Returns the bundleid from the response
	 * 
	 * @return - the bundleId from the response
	 */
	public String getBundleId() {
		return bundleId;
	}

	public String getEncryptedKey() {
	    return encryptedKey;
	}
	
	/**
	 * Only deviceId and status are cleared here. If the instance is reused, bundleId and
	 * encryptedKey keep the values from the previous parse.
	 */
	@Override
	public void startDocument() {

		// init our work
		deviceId = null;
		status = null;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		// clear the content of the current XML element
		content = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// save away the content of the current XML element
		content = content + new String(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.isEmpty()) localName = qName; // non-namespace-aware parsers give only qName
		if (localName.equalsIgnoreCase("uuid")) {
			// got the device Id
			deviceId = content;
		} else if (localName.equalsIgnoreCase("status")) {
			// got the status
			status = content;
		} else if (localName.equalsIgnoreCase("bundleId")) {
			// got the data bundle Id
			bundleId = content;
		} else if (localName.equalsIgnoreCase("key")) {
		    // got the encrypted key
		    encryptedKey = content;
		}
	}
}
