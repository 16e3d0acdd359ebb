/*
 * Keeps a list choice as a string in the application's SettingsStore under its android:key. The
 * constructor and getPersistedString read it from the store. persistString writes it there,
 * notifies the listener that all instances share, and returns true.
 */
package com.torretro.android.core.model.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.torretro.android.core.model.LexiApplication;

public class LocalListPreference extends ListPreference
{
	private Context context;
	private String key;

	/**
	 * Static, so the last listener set serves every instance; when null, changes go unreported.
	 */
	private static PreferenceChangeListener listener;

	public LocalListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		String namespace = "http://schemas.android.com/apk/res/android";
		// android:key must reference a string resource; a literal key gives -1, which getString
		// rejects.
		key = context.getResources().getString(attrs.getAttributeResourceValue(namespace, "key", -1));

		super.setValue(((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore().getStringPreference(key));
	}

	public static void setListener(PreferenceChangeListener l)
	{
		listener = l;
	}

	@Override
	protected String getPersistedString(String defaultReturnValue)
	{
		return ((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore().getStringPreference(key);
	}

	@Override
	public boolean persistString(String text)
	{
		((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore().setStringPreference(key, text);

		if (listener != null)
		{
			listener.onPreferenceChanged(this, text);
		}

		return true;
	}
}
