/*
 * Holds the fixed analytics strings: attribute names, one event name, module names, action names
 * and screen names. Nothing is computed here. Each constant is a compile-time String, so its text
 * is copied into the code that uses it. The text, not the field name, is what that code receives,
 * so renaming a field changes nothing at run time while editing its text changes the recorded
 * value. Code compiled against an old value keeps that value until it is rebuilt.
 */
package com.torretro.android.core.model;

/**
 * Only static final String constants, with no state or methods.
 */
public class AnalyticConstants {

	// CUSTOM ATTRIBUTES
	public static final String FABRIC_ATTRIBUTE_ACTION					= "Action";
	/**
	 * Attribute names, starting with FABRIC_ATTRIBUTE_ACTION above. Every text in this group is
	 * distinct, for example "Drug" and "Drugs", and "Study" and "Studies". New entries should keep
	 * this so that two attributes never share a key.
	 */
	public static final String FABRIC_ATTRIBUTE_TITLE					= "Title";
	public static final String FABRIC_ATTRIBUTE_DATABASE				= "Database";
	public static final String FABRIC_ATTRIBUTE_QUERY					= "Query";
	public static final String FABRIC_ATTRIBUTE_JUMP					= "Jump Field";
	public static final String FABRIC_ATTRIBUTE_PRODUCT_CODE			= "Product Code";
	public static final String FABRIC_ATTRIBUTE_PRODUCT_VERSION			= "Version";
	public static final String FABRIC_ATTRIBUTE_PRODUCT_LAST			= "Last Statement ID";
	public static final String FABRIC_ATTRIBUTE_DRUGS					= "Drugs";
	public static final String FABRIC_ATTRIBUTE_SOLUTIONS				= "Solutions";
	public static final String FABRIC_ATTRIBUTE_DRUG					= "Drug";
	public static final String FABRIC_ATTRIBUTE_SCREEN					= "Screen";
	public static final String FABRIC_ATTRIBUTE_STUDIES					= "Studies";
	public static final String FABRIC_ATTRIBUTE_STUDY					= "Study";

	// CUSTOM EVENTS
	public static final String FABRIC_EVENT_SCREEN						= "Screen Views";

	// MODULES
	public static final String FABRIC_MODULE							= "Module";
	/**
	 * FABRIC_MODULE above holds the text "Module", and the constants from here on hold module
	 * names. Texts such as "Drug I.D." keep their dots and spaces exactly as written.
	 */
	public static final String FABRIC_MODULE_LIBRARY					= "Library";
	public static final String FABRIC_MODULE_HISTORY					= "History";
	public static final String FABRIC_MODULE_FAVORITES					= "Favorites";
	public static final String FABRIC_MODULE_NOTES						= "Notes";
	public static final String FABRIC_MODULE_DRUGID						= "Drug I.D.";
	public static final String FABRIC_MODULE_HOME						= "Home";
	public static final String FABRIC_MODULE_UPDATE						= "Update";
	public static final String FABRIC_MODULE_INFO						= "Info";
	public static final String FABRIC_MODULE_INDEX						= "Index";
	public static final String FABRIC_MODULE_IVCOMP						= "IV Compatibility";
	public static final String FABRIC_MODULE_INTERACT					= "Interactions";
	public static final String FABRIC_MODULE_CALC						= "Calculators";

	// ACTIONS
	public static final String FABRIC_ACTION_SEARCH						= "Search";
	/**
	 * Action names. FABRIC_ACTION_UPDATE reads "Download Updates" and FABRIC_ACTION_CHECK reads
	 * "Check for Update", so the two update actions differ from each other and from the module
	 * text "Update".
	 */
	public static final String FABRIC_ACTION_SEARCH_FROM_MODULE			= "Search From Module";
	public static final String FABRIC_ACTION_VIEW						= "View";
	public static final String FABRIC_ACTION_UPDATE						= "Download Updates";
	public static final String FABRIC_ACTION_OPEN						= "Open";
	public static final String FABRIC_ACTION_EMAIL						= "Email";
	public static final String FABRIC_ACTION_PROPERTIES					= "Properties";
	public static final String FABRIC_ACTION_WRENCH						= "Wrench Action";
	public static final String FABRIC_ACTION_ADD						= "Add";
	public static final String FABRIC_ACTION_ANALYZE					= "Analyze";
	public static final String FABRIC_ACTION_LOOKUP						= "Lookup";
	public static final String FABRIC_ACTION_CHECK						= "Check for Update";

	// ACTIVITY SCREENS
	public static final String FABRIC_SCREEN_REGISTRATION				= "Registration";
	/**
	 * Screen names, starting with FABRIC_SCREEN_REGISTRATION above. None of these texts repeats a
	 * module or action text.
	 */
	public static final String FABRIC_SCREEN_PREFERENCES				= "Preferences";
	public static final String FABRIC_SCREEN_MONOGRAPH					= "Monograph";



}
