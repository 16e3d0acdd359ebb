package com.torretro.android.core.model.preferences;

/**
 * Listener for monograph preference changes.
 * 
 */
public interface OnMonographPreferenceChangeListener {
	
	/**
	 * Event	updates	 monograph preview	with	new	preferences	 settings  	
	 */
	void updateMonographPreview();	

}
