/*
 * Builds the info screen: a single-pane layout with navigation, an InfoFragment placed in its
 * content container on a fresh start, and open and screen-view analytics events when no debugger
 * is attached.
 */
package com.torretro.android.core.activity;

import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.torretro.android.core.R;
import com.torretro.android.core.fragment.InfoFragment;

/**
 * The activity that houses the info fragment that displays application
 * information
 */
public class InfoActivity extends NavigationActivity {

	/**
	 * onCreate - Lifecycle method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_single_pane);
		setupNavigation();

		// Skipped after recreation, when the fragment manager restores the earlier fragment, so
		// that fragment is not replaced by a new one.
		if (savedInstanceState == null) {
			InfoFragment infoFragment = new InfoFragment();

			FragmentManager fm = this.getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.FragmentContent, infoFragment);
			ft.commit();
		}

        // Analytics are skipped while a debugger is attached.
        if (!Debug.isDebuggerConnected())
        {
            Answers.getInstance().logCustom(new CustomEvent("Info")
                    .putCustomAttribute("Action", "Open"));
            Answers.getInstance().logCustom(new CustomEvent("Screen Views")
                    .putCustomAttribute("Screen", "Info"));
        }
    }
}
