package com.torretro.android.core.model.preferences;

import android.preference.Preference;

/**
 * Interface definition for a callback to be invoked when a preference gets
 * changed.
 */
public interface OnLocalPreferenceChangeListener {

	/**
	 * Called when a Preference has been changed.
	 * 
	 * @param preference
	 *            The changed Preference.
	 * @param newValue
	 *            The new value of the Preference.
	 * @return True to update the state of the Preference with the new value.
	 */
	boolean onLocalPreferenceChange(Preference preference, Object newValue);	
	
}
