package com.torretro.android.core.utils.parser;

import com.torretro.android.core.utils.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Rebuilds the parsed XML as text in mContent by copying elements, attributes and character data.
 * Subclasses override the callbacks to change what is copied.
 */
public class CopyParserDelegate extends DefaultHandler {

	/**
	 * Receives the text built while parsing; sub-classes may append to or
	 * replace it
	 */
	protected StringBuilder mContent = null;

	/**
	 * Internal method used to create the parser
	 * 
	 * @param text - The text to parse
	 * @return - the single parsed text
	 */
	public String parseData(String text) {
		// setup to parse the xml text
		StringBuilder parseContent = new StringBuilder();
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The callbacks copy local names, which a parser fills only when namespace-aware.
		spf.setNamespaceAware(true);
		SAXParser sp;
		try {
			// reset() must run before mContent is assigned, because reset() sets it to null.
			reset();
			mContent = parseContent;
			// initialize the parser and delegate the work
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// never resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This handler only logs and never rethrows.
			xr.setErrorHandler(new CopyParserDelegateErrorHandler());
			xr.setContentHandler(this);

			// there is a strange issue if the note text contained a & by itself.  This will cause the
			// the parser end elementis not properly called.
			text = text.replaceAll(" & ", "&amp;");
			// Only an ampersand with a space on each side is escaped, and the spaces are dropped:
			// "a & b" becomes "a&amp;b".
			xr.parse(new InputSource(new StringReader(text)));
			
		} catch (ParserConfigurationException e) {
			Log.e("MedRef",
					"ParserConfigurationException: " + e.getLocalizedMessage()
							+ "\n" + e.toString());
			// Any parse failure returns null rather than partial text.
			return null;
		} catch (SAXException e) {
			Log.e("MedRef",
					"SAXException: " + e.getLocalizedMessage() + "\n"
							+ e.toString());
			return null;
		} catch (IOException e) {
			Log.e("MedRef",
					"IOException: " + e.getLocalizedMessage() + "\n"
							+ e.toString());
			return null;
		}

		// Reads mContent, not parseContent, because a subclass may have replaced the builder
		// during the parse.
		return mContent.toString();
	}

	/**
	 * Sub-class should override this method and perform a reset of all of its
	 * parsing variables. After this reset() is called, the sub-class should
	 * call super.reset() to reset it's base class
	 */
	public void reset() {
		mContent = null;
	}

	/**
	 * overridden SAX parser delegate to copy the element text
	 * 
	 * @param ch
	 * @param start
	 * @param length
	 */
	public void characters(char[] ch, int start, int length) {
		mContent.append(ch, start, length);
	}

	protected static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * overridden SAX parser delegate to copy the element and its attributes
	 * 
	 * @param namespaceURI
	 * @param localName
	 * @param qName
	 * @param atts
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		// Local names are used, so namespace prefixes are not copied.
		mContent.append(String.format("<%s", localName));
		for (int i = 0; i < atts.getLength(); i++) {
			mContent.append(String.format(" %s=\"%s\"", atts.getLocalName(i),
					escapeXml(atts.getValue(i))));
		}

		mContent.append(">");
	}

	public void endElement(String namespaceURI, String localName, String qName) {
		mContent.append(String.format("</%s>", localName));
	}

	/**
	 * Logs only the severity, not the exception details.
	 */
	private class CopyParserDelegateErrorHandler implements ErrorHandler {

		public void warning(SAXParseException exception) throws SAXException {
			Log.e("MedRef", "Warning");

		}

		public void fatalError(SAXParseException exception) throws SAXException {
			Log.e("MedRef", "Fatal Error");

		}

		public void error(SAXParseException exception) throws SAXException {
			Log.e("MedRef", "Error");

		}

	}
}
