/*
 * Shows the update screen: one UpdateFragment in the single-pane container, refreshed whenever the
 * update service connects or a check or apply step starts or finishes. If the intent's
 * "showMessage" extra equals "AccountSync", an account-sync dialog opens on first creation, and
 * dismissing it notifies the fragment. Once updates are applied, the activity starts a fresh
 * instance of itself through a task stack so the screen is rebuilt.
 */
package com.torretro.android.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torretro.android.core.R;
import com.torretro.android.core.enums.Module;
import com.torretro.android.core.fragment.UpdateFragment;

import java.util.EventObject;

public class UpdateActivity extends BaseActionBarActivity {

	/**
	 * Extra key and its values; of these values, only the account-sync one triggers an action in
	 * this class.
	 */
	public static final String INTENT_EXTRA_SHOW_MSG = "showMessage";
	public static final String SHOW_ACCOUNT_SYNC_MSG = "AccountSync";
	public static final String SHOW_NO_ACTIVE_PRODUCTS_MSG = "NoActiveProducts";

	private UpdateFragment updateFragment;
	private AlertDialog alert;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_single_pane);

		Bundle extras = getIntent().getExtras();
		
		// The fragment restored into the container is reused; otherwise a new fragment object is
		// made. It is added to the container only when there is no saved state.
		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.FragmentContent);
		// updateFragment is never null after this line, so the refresh callbacks below can call it
		// at any time.
		updateFragment = restored instanceof UpdateFragment ? (UpdateFragment) restored : new UpdateFragment();
				
		// Open in single-pane mode (portrait on tablet or phone)
		if (savedInstanceState == null) {

			// Only done when there is no saved state, so the dialog is not shown again after a
			// configuration change.
			FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.FragmentContent, updateFragment);
	        ft.commit();
	        String notificationMessage = extras == null ? null : extras.getString(INTENT_EXTRA_SHOW_MSG);
	        if (notificationMessage != null && notificationMessage.equals(SHOW_ACCOUNT_SYNC_MSG)) {
				// Account sync message was requested, so display the sync dialog
				alert = new AlertDialog.Builder(this).create();

				alert.setTitle(getResources().getString(R.string.sync_dialog_title));
				alert.setMessage(getResources().getString(R.string.sync_dialog_message));
				alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {

			    public void onClick(DialogInterface dialog, int which) {

			        dialog.dismiss();
			        // Tells the fragment the dialog is gone once OK is pressed.
			        updateFragment.onActivityDialogsDismissed();
			    }
			    });

				alert.show();
				}
	            
        }

		// Debugger connected check
		Debug.isDebuggerConnected();
						
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// A dialog still showing when the activity is destroyed is dismissed so its window is not
		// leaked.
		if (alert != null && alert.isShowing())
			alert.dismiss();
	}

    @Override
	public boolean onCompletedSyncOnStartup(EventObject event) {

		// The fragment is told only when the base class returns false; the fragment is taken from
		// the container, not from the field, and this method always returns true.
		if (!super.onCompletedSyncOnStartup(event)) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentById(R.id.FragmentContent);

			if (fragment instanceof UpdateFragment) {
				UpdateFragment updateFragment = (UpdateFragment) fragment;
				updateFragment.onCompleteSyncOnStartup();
			}
		}

		return true;
	}

	@Override
	public void onUpdateServiceConnected() {
		super.onUpdateServiceConnected();
		
		this.updateFragment.refreshUpdateUI();
	}

	@Override
	public void onCheckForUpdatesStarted(Intent intent) {
		super.onCheckForUpdatesStarted(intent);
		
		this.updateFragment.refreshUpdateUI();
	}

	@Override
	public void onCheckForUpdatesCompleted(Intent intent) {
		super.onCheckForUpdatesCompleted(intent);
		
		this.updateFragment.refreshUpdateUI();
	}

	@Override
	public void onApplyUpdatesStarted(Intent intent) {
		super.onApplyUpdatesStarted(intent);
		
		this.updateFragment.refreshUpdateUI();
	}

	@Override
	public void onApplyUpdatesCompleted(Intent intent) {
		super.onApplyUpdatesCompleted(intent);
		
        // Builds the parent activities followed by a new instance of this same class and starts
        // them, so the update screen opens again from a fresh state.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Add the intent that starts the activity to the task stack builder
        // This ensures the Activity is recreated even if it already exists
        stackBuilder.addParentStack(this.getClass());
        stackBuilder.addNextIntent(new Intent(this, this.getClass()));

        // Launch the new activity
        stackBuilder.startActivities();

		// The refresh still runs on this instance after the new one has been started.
		this.updateFragment.refreshUpdateUI();
	}

	@Override
	protected Module currentModule() {
		return Module.Update;
	}


}
