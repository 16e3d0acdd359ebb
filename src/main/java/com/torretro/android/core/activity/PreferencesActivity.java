/*
 * Shows the settings screen from XML and, when the user_preferences flag resource is set, keeps
 * the titles of the history-size and CSS-theme entries showing their current values. onResume
 * registers the activity in the static listener slots of LocalListPreference and
 * LocalCheckBoxPreference so their changes reach onPreferenceChange. onPause clears those slots
 * along with the static changeListener, which other code sets to be told of theme changes. The
 * activity also binds UpdateService between onStart and onStop and keeps the service from the
 * local binder once connected.
 */
package com.torretro.android.core.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.torretro.android.core.R;
import com.torretro.android.core.data.DataLoader;
import com.torretro.android.core.data.ProductStore;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.preferences.LocalCheckBoxPreference;
import com.torretro.android.core.model.preferences.LocalListPreference;
import com.torretro.android.core.model.preferences.PreferenceChangeListener;
import com.torretro.android.core.model.preferences.Refreshable;
import com.torretro.android.core.model.preferences.SeekBarPreference;
import com.torretro.android.core.service.UpdateService;

public class PreferencesActivity extends PreferenceActivity implements PreferenceChangeListener {
	LocalCheckBoxPreference keyboardSearchPreference;
	SeekBarPreference fontSizePreference;
	LocalListPreference historySizePreference;
	LocalListPreference cssThemePreference;
	LexiApplication app;
	Handler handler;
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private UpdateService updateService;
    /**
     * Static, so it outlives this activity; onPause clears it, so a listener has to be set again
     * each time the screen returns.
     */
    private static Refreshable changeListener;

    /**
     * The cast expects UpdateService to hand out its LocalBinder; serviceBound tracks the live
     * connection, while bindRequested tracks the bind call.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName compo, IBinder binder) {
            UpdateService.LocalBinder thisBinder = (UpdateService.LocalBinder)binder;
            updateService = thisBinder.getService();
            serviceBound = true;
        }
        public void onServiceDisconnected(ComponentName compo) {
            serviceBound = false;
        }
    };

    public static void setChangeListener(Refreshable listener) {
        changeListener = listener;
    }
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Both branches act only when user_preferences is set, since only then are the preference
		// fields looked up in onCreate.
		if (preference.getKey().equals(getResources().getString(R.string.history_size_key)) && this.getResources().getBoolean(R.bool.user_preferences)){
			ProductStore ps = ((LexiApplication)this.getApplication()).getProductStore();
			// History is trimmed and the title rebuilt by replacing "$1"; e.g. a new value of "50"
			// turns the template's $1 into 50.
			DataLoader.getInstance((LexiApplication)this.getApplication(), this, ps.getUserDatabase()).trimHistory();
			historySizePreference.setTitle(getResources().getString(R.string.history_size_title).replace("$1", (String)newValue));
		} else if (preference.getKey().equals(getResources().getString(R.string.css_theme_key)) && this.getResources().getBoolean(R.bool.user_preferences)) {
            String[] cssThemeTitles = getResources().getStringArray(R.array.css_theme_titles);
            String[] cssThemeValues = getResources().getStringArray(R.array.cssThemeValues);
            // Titles and values are parallel arrays: a new value matching cssThemeValues[2] sets
            // the title from cssThemeTitles[2]; with no match the title stays unchanged.
            for (int i = 0; i < cssThemeValues.length; i++) {
                if (cssThemeValues[i].equals(newValue)) {
                    cssThemePreference.setTitle(getResources().getString(R.string.theme_title).replace("$1", cssThemeTitles[i]));
                }
            }
            if (changeListener != null) {
                changeListener.refresh();
            }
        }
		// Returns false for every key, including the two handled above.
		return false;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read preferences from resources
		addPreferencesFromResource(R.xml.preferences);
		
		handler = new Handler();
		this.app = (LexiApplication)this.getApplication();
		// The four custom preferences are fetched only when user_preferences is set; otherwise
		// they stay null, and onResume and onPreferenceChange skip them under the same check.
		if (this.getResources().getBoolean(R.bool.user_preferences)){
			keyboardSearchPreference = (LocalCheckBoxPreference) getPreferenceScreen().findPreference("keyboardSearch");
			fontSizePreference = (SeekBarPreference) getPreferenceScreen().findPreference("monographFontSize");
			historySizePreference = (LocalListPreference) getPreferenceScreen().findPreference("historySize");
			cssThemePreference = (LocalListPreference) getPreferenceScreen().findPreference("cssTheme");
		}
		
		// The SDK check keeps getActionBar off older platforms; the home button then leads to
		// onOptionsItemSelected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getActionBar() != null){
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

        if (!Debug.isDebuggerConnected()) {
            Answers.getInstance().logCustom(new CustomEvent("Screen Views").putCustomAttribute("Screen", "Preferences"));
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP returns to an existing HomeActivity in the task, finishing the activities
			// above it, including this one.
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the static slots stops preference changes from reaching this activity once it
		// leaves the foreground.
		LocalListPreference.setListener(null);
		LocalCheckBoxPreference.setListener(null);
        changeListener = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalListPreference.setListener(this);
		LocalCheckBoxPreference.setListener(this);
		if (this.getResources().getBoolean(R.bool.user_preferences)){
			// The stored size is an int, so concatenating it with "" turns it into the string that
			// replaces "$1".
			historySizePreference.setTitle(getResources().getString(R.string.history_size_title).replace("$1", "" + this.app.getProductStore().getSettings().getHistorySize()));
            String[] cssThemeTitles = getResources().getStringArray(R.array.css_theme_titles);
            // The stored theme is used directly as an index into css_theme_titles, so it must lie
            // within that array.
            cssThemePreference.setTitle(getResources().getString(R.string.theme_title).replace("$1", cssThemeTitles[this.app.getProductStore().getSettings().getCssTheme()]));
        }
	}

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent (this, UpdateService.class);
        // bindRequested keeps the result of bindService, telling onStop whether there is a binding
        // to release.
        bindRequested = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds whenever onStart's bindService succeeded, connected or not.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            serviceBound = false;
        }
    }
}
