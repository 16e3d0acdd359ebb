/*
 * Keeps a checkbox's state in the application's SettingsStore under its android:key. The
 * constructor and getPersistedBoolean read the value from the store. persistBoolean writes it
 * there and then tells the listener that all instances share.
 */
package com.torretro.android.core.model.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.torretro.android.core.model.LexiApplication;

public class LocalCheckBoxPreference extends CheckBoxPreference
{
	private Context context;
	private String key;

	/**
	 * Static, so every instance reports to whichever listener was set last; when null, no one is
	 * told.
	 */
	private static PreferenceChangeListener listener;

	public LocalCheckBoxPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		String namespace = "http://schemas.android.com/apk/res/android";
		// android:key must reference a string resource: a literal key yields -1 here, and
		// getString then throws Resources.NotFoundException.
		key = context.getResources().getString(attrs.getAttributeResourceValue(namespace, "key", -1));

		setChecked(((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore().getBooleanPreference(key));
	}

	public static void setListener(PreferenceChangeListener l)
	{
		listener = l;
	}

	@Override
	protected boolean getPersistedBoolean(boolean defaultReturnValue)
	{
		return ((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore().getBooleanPreference(key);
	}

	@Override
	protected boolean persistBoolean(boolean value)
	{
		((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore().setBooleanPreference(key, value);

		if (listener != null)
		{
			listener.onPreferenceChanged(this, value);
		}

		return true;
	}
}
