/*
 * Shows a bundled disclaimer page and an accept button that is visible only if showAcceptButton
 * was called before onActivityCreated. Accepting either opens login and closes the activity when
 * the app requires registration, or starts a background sync of the registered product list behind
 * a progress dialog. The sync task holds this fragment only weakly and hands its
 * RegistrationResult to onFinished, which completes registration or shows an error dialog. The
 * retained instance keeps the task reference, so onAttach can show the dialog again after
 * recreation while onDetach dismisses it.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.torretro.android.core.R;
import com.torretro.android.core.SyncingProductListException;
import com.torretro.android.core.ThreadPoolAsyncTask;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.exceptions.DeviceNotRegisteredException;
import com.torretro.android.core.managers.NavigationManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.RegistrationResult;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class DisclaimerFragment extends MenuFragment {
	private ProgressDialog syncDialog;
	/**
	 * Weak, so this reference never keeps a finished task alive; a cleared reference counts as no
	 * task running.
	 */
	private WeakReference<SyncProdListAsyncTask> mSyncProdListTaskRef;
	/**
	 * Read only in onActivityCreated, so showAcceptButton must be called before the view is set up
	 * to take effect.
	 */
	private boolean showAcceptButton = false;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		return inflater.inflate(R.layout.disclaimer, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WebView disclaimerWebView = (WebView) getActivity().findViewById(R.id.wvDisclaimerText);
		disclaimerWebView.getSettings().setJavaScriptEnabled(true);
		disclaimerWebView.loadUrl("file:///android_asset/disclaimer.html");
		
		Button btnAccept = (Button) getActivity().findViewById(R.id.btnAcceptDisclaimer);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if (getResources().getBoolean(R.bool.requires_registration)) {
					NavigationManager.Companion.goToLogin(getActivity());
					getActivity().finish();
				} else {
					// Repeated taps while a sync is pending or running start no second task or
					// dialog.
					if (!isAsyncTaskPendingOrRunning()) {
						LexiApplication app = (LexiApplication) getActivity().getApplication();
				        AccountManager accountManager = app.getAccountManager();
						syncDialog = ProgressDialog.show(getActivity(), getActivity().getResources().getString(R.string.preauth_code_sync_dialog_title), getActivity().getResources().getString(R.string.syncing_account));
						
				        // Synch complete catalog list in the background
				        SyncProdListAsyncTask syncProdListTask = new SyncProdListAsyncTask(accountManager, app, DisclaimerFragment.this);
				        mSyncProdListTaskRef = new WeakReference<SyncProdListAsyncTask>(syncProdListTask);
				        syncProdListTask.executeOnThreadPool();
					}
				}
			}
		});
		if (showAcceptButton) {
			btnAccept.setVisibility(View.VISIBLE);
		} else {
			btnAccept.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDetach() {
		if (syncDialog != null && syncDialog.isShowing()) syncDialog.dismiss();
		super.onDetach();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// After recreation the retained fragment reattaches while its task may still run, so the
		// progress dialog dismissed in onDetach is shown again for the new activity.
		if (isAsyncTaskPendingOrRunning()) {
			syncDialog = ProgressDialog.show(getActivity(), getActivity().getResources().getString(R.string.preauth_code_sync_dialog_title), getActivity().getResources().getString(R.string.syncing_account));
		}
	}
	
	/**
	 * True only while a task exists, has not been collected, and has not reached FINISHED.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return mSyncProdListTaskRef != null && 
				mSyncProdListTaskRef.get() != null && 
				!mSyncProdListTaskRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
	}
	
	public void onFinished(RegistrationResult result) {
		if (syncDialog != null && syncDialog.isShowing()) syncDialog.dismiss();
		// Status 101 is the one the task returns on success; every other status leads to the error
		// dialog.
		if (result.getStatus() != 101) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			
			int status = result.getStatus();
			// 102, which the task returns for connection failures, gives the network title; 106
			// gives the server title; any other value, including the 0 returned for sync errors,
			// gives the registration title.
			if (status != 102) {
	    		if (status != 106) {
	    			alertDialog.setTitle(getResources().getString(R.string.registration_error_title));
	    		} else {
	    			alertDialog.setTitle(getResources().getString(R.string.server_error_title));
	    		}
			} else {
				alertDialog.setTitle(getResources().getString(R.string.network_error_title));
			}
			alertDialog.setMessage(result.getUserMessage());
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		dialog.dismiss();
	        	}
	        }); 
			
			final String tollFreeNumber = getResources().getString(R.string.tollFreePhoneNumber);
	        if (tollFreeNumber.length() > 0) {
	        	// With a support number configured, this call takes the positive button slot set
	        	// above, so the dialog offers a dial action showing the number instead of a plain
	        	// OK.
	        	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.call_support_button_text), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        		Intent intent = new Intent(Intent.ACTION_DIAL);
		                intent.setData(Uri.parse("tel:" + tollFreeNumber));
		                startActivity(intent);
		        	}
		        });
	        }
			alertDialog.show();
		}
		else {
			LexiApplication application = (LexiApplication) getActivity().getApplication();
			application.getAccountManager().setRegistrationCompleted(true);
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}
	
	public void showAcceptButton() {
		showAcceptButton = true;
	}
	
	/**
	 * Static with weak references back to the fragment, so a pending task does not hold a
	 * destroyed fragment or its activity.
	 */
	private static class SyncProdListAsyncTask extends ThreadPoolAsyncTask<Void, Void, RegistrationResult> {
		private AccountManager mAccountManager;
		private LexiApplication mApplication;
		private WeakReference<DisclaimerFragment> mCallbackRef;
		
		SyncProdListAsyncTask(AccountManager accountManager, LexiApplication application, DisclaimerFragment callback) {
			mAccountManager = accountManager;
			mApplication = application;
			mCallbackRef = new WeakReference<DisclaimerFragment>(callback);
		}

		protected RegistrationResult doInBackground(Void... params) {
			try {
				// A missing connection is turned into an IOException so it takes the same path as
				// a network failure during loading.
				if (!mAccountManager.hasConnection()) throw new IOException("Network is unavailable");
				mAccountManager.loadRegisteredProductList();
				mAccountManager.setRegistrationCompleted(true);
			} 
			catch (DeviceNotRegisteredException e) {
				return new RegistrationResult(0, mApplication.getString(R.string.unexpected_error));
			}
			catch (SyncingProductListException e) {
				return new RegistrationResult(0, mApplication.getString(R.string.unexpected_error));
			}
			catch (IOException ioe) {
				String errorMsg = mApplication.getString(R.string.cant_connect_to_server_error); 
				if (mApplication.getString(R.string.tollFreePhoneNumber).length() > 0) {
					errorMsg = mApplication.getString(R.string.cant_connect_to_server_error_with_support);
					// Every "$1" in the support message is replaced with the configured number, so
					// "call $1" becomes call followed by that number.
					errorMsg = errorMsg.replace("$1", mApplication.getResources().getString(R.string.tollFreePhoneNumber));
				} 
				return new RegistrationResult(102, errorMsg);
			}

			// Reached only when loading succeeded and registration was flagged complete; the empty
			// message is never shown, since onFinished shows no dialog for 101.
			return new RegistrationResult(101, "");
		}

		protected void onPostExecute(RegistrationResult result) {
			// If the fragment has been collected, the result is dropped and no dialog or activity
			// change happens.
			if (mCallbackRef.get() != null) {
				mCallbackRef.get().onFinished(result);
			}
		}
	}
}
