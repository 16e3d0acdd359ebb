/*
 * Runs per-activity startup work: on start it binds to an update service and shows required
 * alerts, and when the service connects it may launch a background product-list sync. Static state
 * is shared by every helper instance: the foreground flag, the device-not-registered flag, the
 * single sync task and a listener list. Together these keep one sync per process, and activities
 * that want its outcome subscribe to it. The sync checks device registration using stored and
 * account-side device IDs, then posts its outcome back to the UI thread through the helper that
 * created it: a not-registered dialog, a re-registration error dialog or navigation to
 * subscriptions. The host activity pairs onStart with onStop, and onDestroy clears the activity
 * reference.
 */
package com.torretro.android.core.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torretro.android.core.R;
import com.torretro.android.core.SyncCompleteListener;
import com.torretro.android.core.SyncOnStartupEventListener;
import com.torretro.android.core.SyncingProductListException;
import com.torretro.android.core.ThreadPoolAsyncTask;
import com.torretro.android.core.activity.v2.MainActivity;
import com.torretro.android.core.activity.v2.MySubscriptionsActivity;
import com.torretro.android.core.activity.v2.StartupActivity;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase;
import com.torretro.android.core.enums.Module;
import com.torretro.android.core.exceptions.DeviceNotRegisteredException;
import com.torretro.android.core.interfaces.OnCompleteListener;
import com.torretro.android.core.managers.IAPManager;
import com.torretro.android.core.managers.NavigationManager;
import com.torretro.android.core.managers.SharedPreferencesManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LexiLicenseAgreement;
import com.torretro.android.core.model.RegistrationResult;
import com.torretro.android.core.service.UpdateService;
import com.torretro.android.core.service.edge.LicenseAgreementDataManager;
import com.torretro.android.core.service.edge.ServerInfoDataManager;
import com.torretro.android.core.usage.LexiUsageManager;
import com.torretro.android.core.utils.DialogFactory;
import com.torretro.android.core.utils.DialogUtils;
import com.torretro.android.core.utils.Log;
import com.wk.usage.models.Usage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;

import org.koin.java.KoinJavaComponent;

@Deprecated
public class BaseActivityHelper implements SyncOnStartupEventListener {

	/**
	 * Action of the local broadcast that the sync task's completion step sends.
	 */
	public static final String INTENT_FILTER_DATASET_UPDATED = "DATASET_UPDATED";

	/**
	 * Set by ForegroundCheckTask after each onStop. While it is true, a new service connection
	 * only subscribes to a running sync instead of starting one, so the first connection in a
	 * process is the one that can start a sync.
	 */
	private static boolean mForeground = Boolean.FALSE;
	/**
	 * Written on the sync worker thread and read by onCompletedSyncOnStartup and onPostExecute;
	 * reset at the start of every sync run.
	 */
	private static boolean mDeviceNotRegistered = Boolean.FALSE;
	/**
	 * Refreshed from the requires_registration resource on each service connection and read in
	 * SyncProdListTask.onPostExecute.
	 */
	private static boolean mRequiresRegistration = false;
	private UpdateService mUpdateService;
	/**
	 * True only between onServiceConnected and either onServiceDisconnected or onStop.
	 */
	private boolean mBound = false;
	/**
	 * Holds bindService's return value so that onStop unbinds only a binding that was actually
	 * requested.
	 */
	private boolean mBindRequested = false;
	private Activity mActivity;
	private AccountManager mAccountManager;
	private SharedPreferencesManager mSharedPreferencesManager;
	private ServerInfoDataManager mServerInfoManager;
	/**
	 * At most one sync task per process. It is created lazily and cleared in onPostExecute, so a
	 * later sync builds a fresh instance, since an AsyncTask executes only once.
	 */
	private static SyncProdListTask mSyncProdListTask;
	private IAPManager mIAPManager;
	private boolean isActivityVisible;

	public NewBaseActivityHelper newBaseActivityHelper;



	/**
	 * Called after either button of the license dialog is handled and the dialog has been
	 * dismissed.
	 */
	public DialogInterface.OnDismissListener slaDismissListener = null;
	/**
	 * Last license dialog created, kept so showSLA does not stack a second one while it is
	 * showing.
	 */
	private Dialog slaDialog = null;

	/**
	 * Notified by fireEvent when a sync finishes; accessed only through the synchronized static
	 * methods, which share the class lock.
	 */
	private static List<SyncOnStartupEventListener> mListeners = new ArrayList<SyncOnStartupEventListener>();
	private final LexiUsageManager lexiUsageManager;


	/**
	 * The contains check keeps an activity that registers on repeated service connections to one
	 * notification per sync.
	 */
	private static synchronized void addEventListener(SyncOnStartupEventListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	private static synchronized void removeEventListener(SyncOnStartupEventListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Runs on the sync worker thread, so every listener is called off the UI thread; the event
	 * source is the MainActivity class object, not an instance.
	 */
	private static synchronized void fireEvent() {
		EventObject event = new EventObject(MainActivity.class);
		for (SyncOnStartupEventListener listener : mListeners) {
			listener.onCompletedSyncOnStartup(event);
		}
	}

	//Check to see if SyncOnStartupAsyncTask is running
	public static synchronized boolean isSyncOnStatupAsyncTaskRunning() {
		// Only RUNNING counts, so a task that was created but is still PENDING in the pool returns
		// false.
		return mSyncProdListTask != null && mSyncProdListTask.getStatus() == AsyncTask.Status.RUNNING;
	}

	public BaseActivityHelper(Activity activity) {
		mActivity = activity;
		mAccountManager = LexiApplication.getApplication().getAccountManager();
		lexiUsageManager = LexiApplication.getApplication().getLexiUsageManager();
		mServerInfoManager = ServerInfoDataManager.Companion.getInstance(mActivity);
		mSharedPreferencesManager = SharedPreferencesManager.Companion.getInstance(mActivity);
		newBaseActivityHelper = new NewBaseActivityHelper(mActivity, mAccountManager, mSharedPreferencesManager);
	}

	private static SyncCompleteListener syncCompleteListener = null;

	public void setSyncCompleteListener(SyncCompleteListener listener) {
		BaseActivityHelper.syncCompleteListener = listener;
	}

	private static boolean hasSyncCompleteListener() {
		return syncCompleteListener != null;
	}

	private static SyncCompleteListener getSyncCompleteListener() {
		return syncCompleteListener;
	}

	public void onStart() {
		// Binding happens only when content delivery is disabled. Otherwise no connection arrives,
		// no sync starts from this helper, and isUpdating keeps returning true because mBound
		// stays false.
		if (!mServerInfoManager.isContentDeliveryFeatureEnabled()) {
			Intent intent = new Intent(mActivity, UpdateService.class);
			mBindRequested = mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		// Alerts are checked on every start, whether or not a binding was made.
		displayRequiredAlerts();
	}

	public void displayRequiredAlerts() {
		showSLA();
		if (mServerInfoManager.isQNF() && !mSharedPreferencesManager.isLauncherIconReplaced()) {
			DialogUtils dialogUtil = new DialogUtils(mActivity);
			dialogUtil.showLogoChangeDialog();
		}
	}


	public void showSLA() {
		if (shouldShowPolicyAcceptanceAlert()) {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// The versions are read when the button is clicked, not when the dialog is
						// created.
						String privacyPolicyVersion = mServerInfoManager.privacyPolicyVersion();
						String slaPolicyVersion = mServerInfoManager.slaPolicyVersion();

						LexiLicenseAgreement agreement = new LexiLicenseAgreement(slaPolicyVersion, privacyPolicyVersion);

						// Saving locally comes before goToSubscriptions, whose call to
						// shouldShowPolicyAcceptanceAlert would otherwise still find no matching
						// agreement and return early.
						SharedPreferencesManager.Companion.getInstance(mActivity).setLicenseAgreementAcceptance(agreement);
						new LicenseAgreementDataManager(mActivity).acknowledgeLicenseAgreement(agreement);

						goToSubscriptions();
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						// Declining logs the user out and removes the device id before opening the
						// login screen.
						mSharedPreferencesManager.logoutAndRemoveDeviceId();
						NavigationManager.Companion.goToLogin(mActivity);
					}

					// The dismiss and the dismiss callback run for every button, including ones
					// that neither branch handles.
					DialogFactory.dismissDialog(mActivity, dialog);

					if (slaDismissListener != null) {
						slaDismissListener.onDismiss(dialog);
					}
				}
			};

			int titleResource = R.string.terms_of_agreement_title;
			int messageResource = R.string.terms_of_agreement_body;
			// When a dialog is already showing, the listener built above is discarded and nothing
			// new is shown.
			if (slaDialog != null && slaDialog.isShowing()) {
				return;
			} else {
				slaDialog = DialogFactory.createPolicyAcceptanceDialog(mActivity, titleResource, messageResource, listener);
				DialogFactory.showDialog(mActivity, slaDialog);
			}
		}
	}

	/**
	 * Returns true when no agreement is stored or the stored one reports that it must be shown for
	 * the current server versions. As a side effect, an accepted agreement that is neither
	 * recorded nor processing is sent to the server, so both showSLA and goToSubscriptions can
	 * trigger that acknowledgement.
	 */
	public boolean shouldShowPolicyAcceptanceAlert() {
		String privacyPolicyVersion = mServerInfoManager.privacyPolicyVersion();
		String slaPolicyVersion = mServerInfoManager.slaPolicyVersion();

		LexiLicenseAgreement agreement = SharedPreferencesManager.Companion.getInstance(mActivity).getLicenseAgreement();

		if (agreement == null) {
			return true;
		} else if (agreement.shouldShowAgreement(slaPolicyVersion, privacyPolicyVersion)) {
			return true;
		}

		if (!agreement.isRecorded() && !agreement.isProcessing()) {
			// The accepted agreement has not been recorded yet, so acknowledge it
			LicenseAgreementDataManager service = new LicenseAgreementDataManager(mActivity);
			service.acknowledgeLicenseAgreement(agreement);
		}
		return false;
	}

	public Boolean notifyUserOfWhatsNew() {
		SharedPreferencesManager mSharedPreferencesManager = SharedPreferencesManager.Companion.getInstance(mActivity);

		// Boolean.FALSE.equals treats a null preference as already shown. Example: no update items
		// and a null flag do not return here, so the content-delivery check below decides.
		if (mAccountManager.getUpdateItems().isEmpty() && Boolean.FALSE.equals(mSharedPreferencesManager.getNoSubscriptionShown())) {
			return false;
		}

		ServerInfoDataManager serverInfo = ServerInfoDataManager.Companion.getInstance(mActivity);

		// Example: update items present, content delivery on and a what's-new flag of FALSE gives
		// true; any other flag value gives false.
		if (serverInfo.isContentDeliveryFeatureEnabled() && Boolean.FALSE.equals(mSharedPreferencesManager.isWhatsNewShown())) {
			return true;
		}

		return false;
	}

	public void goToSubscriptions() {
    	/*
		 * If no alerts are displayed and no subscriptions are shown.  Show user the list 
    	 * of subscriptions. 
		 */

		if ( shouldShowPolicyAcceptanceAlert() ) {
			return;
		}

		// The flag is set before the activity starts, so MySubscriptionsActivity opens at most
		// once while the preference stays set.
		if (mAccountManager.getUpdateItems().isEmpty()) {

			SharedPreferencesManager sharedPrefs = SharedPreferencesManager.Companion.getInstance(mActivity);

			if (Boolean.FALSE.equals(sharedPrefs.getNoSubscriptionShown())) {
				sharedPrefs.setNoSubscriptionsShown();

				Intent intent = new Intent(mActivity, MySubscriptionsActivity.class);
				// NEW_TASK lets the start succeed from the activity even when it is called from a
				// dialog callback.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}
		}
	}

	public void logUsage(Usage usage) {
		lexiUsageManager.logUsage(usage);
	}

	/**
	 * Returns true while unbound, so an unbound helper is treated as busy and never starts a sync.
	 * Bound with no service gives false; otherwise the result follows the service's WORKING
	 * status.
	 */
	protected boolean isUpdating() {
		if (!mBound) {
			return Boolean.TRUE;
		} else if (mUpdateService == null) {
			return Boolean.FALSE;
		} else if (mUpdateService.getStatus() == UpdateService.Status.WORKING) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	public void onDestroy() {
		if (mActivity instanceof SyncOnStartupEventListener) {
			// Without this, the static listener list would keep the destroyed activity reachable
			// and would notify it after later syncs.
			removeEventListener((SyncOnStartupEventListener) mActivity);
		}
		// Background callbacks check this reference for null before touching the UI.
		mActivity = null;
	}

	public void onStop() {
		// Unbinds only while a binding is held, so a second call does nothing.
		if (mBindRequested) {
			// Unbinding also stops the service's auto-created binding for this activity.
			mActivity.unbindService(mConnection);
			mBindRequested = false;
			mBound = false;
		}

		// The check runs in the background and stores its result when done; the result decides
		// whether the next service connection skips the sync.
		new ForegroundCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mActivity);
	}


	/**
	 * Compares by identity against the application's current-activity reference, so only the
	 * helper of the activity on top reacts to sync events.
	 */
	private boolean isCurrentlyTopMostActivity() {
		Activity activity = LexiApplication.getApplication().getCurrentActivityReference().get();
		return activity == mActivity;
	}

	/**
	 * Android delivers these callbacks on the main thread.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name,
									   IBinder service) {

			// The cast relies on UpdateService returning its LocalBinder, which only works for an
			// in-process binding.
			UpdateService.LocalBinder binder = (UpdateService.LocalBinder) service;
			mUpdateService = binder.getService();
			mBound = true;

			if (mActivity != null) {
				LexiApplication app = (LexiApplication)mActivity.getApplication();
				mRequiresRegistration = app.getResources().getBoolean(R.bool.requires_registration);

				// Example: at a fresh launch with registration completed, mForeground is false, so
				// the else branch starts a sync. After moving between activities, onStop has set
				// mForeground to true, so the next connection only subscribes to a sync that is
				// still running. While registration is required but incomplete, no sync is
				// started.
				if (mForeground ||
						(!mSharedPreferencesManager.getRegistrationCompleted() &&
								mRequiresRegistration)) {
					if(isSyncOnStatupAsyncTaskRunning() && mActivity instanceof SyncOnStartupEventListener ) {
						BaseActivityHelper.addEventListener((SyncOnStartupEventListener) mActivity);
					}
				} else {
					// Set before the sync starts, so helpers that connect meanwhile take the
					// subscribe-only branch.
					mForeground = true;
					// mBound was set just above, so isUpdating here depends only on the service
					// status.
					if (!isUpdating() && !BaseActivityHelper.isSyncOnStatupAsyncTaskRunning()) {
						if ( mSyncProdListTask == null ) {
							mSyncProdListTask = new SyncProdListTask(mAccountManager, mActivity, BaseActivityHelper.this );
						}

						if (mActivity != null) {
							mIAPManager = new IAPManager(mActivity);
						}

						// IAP customers refresh IAP info first. The sync runs from both callbacks,
						// so it starts whether the refresh succeeds or fails.
						if (mSharedPreferencesManager.isIAPCustomer()) {
							OnCompleteListener<Boolean> listener = new OnCompleteListener<Boolean>() {
								public void results(Boolean result) {
									mSyncProdListTask.executeOnThreadPool();
								}

								public void error(Exception e) {
									mSyncProdListTask.executeOnThreadPool();
								}
							};

							mIAPManager.updateIAPInfo(listener);
						} else {
							mSyncProdListTask.executeOnThreadPool();
						}
					}
					// The activity subscribes even when no sync was started on this connection.
					if (mActivity instanceof SyncOnStartupEventListener) {
						BaseActivityHelper.addEventListener((SyncOnStartupEventListener)mActivity);
					}
				}
			}
		}
	};

	/**
	 * Static, so it holds no helper; it only writes the static mForeground flag, on the UI thread
	 * in onPostExecute.
	 */
	private static class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Context... params) {
			// The application context is used so the background work does not depend on the
			// stopped activity.
			final Context context = params[0].getApplicationContext();

			return isAppOnForeground(context);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mForeground = result;
		}

		private boolean isAppOnForeground(Context context) {
			ActivityManager activityManager = (ActivityManager)context.getSystemService(
					Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningAppProcessInfo> appProcesses =
					activityManager.getRunningAppProcesses();
			// A null process list is treated as being in the background.
			if (appProcesses == null) {
				return false;
			}

			final String packageName = context.getPackageName();

			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

				// The process name must equal the package name, so only the app's main process
				// counts as foreground.
				if (appProcess.importance
						== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {

					return true;
				}
			}

			return false;
		}
	}

	@Override
	public boolean onCompletedSyncOnStartup(EventObject event) {
		// Called on the sync worker thread through fireEvent; the dialog is posted to the UI
		// thread. Returns true only when it was shown for this top activity.
		if (isCurrentlyTopMostActivity() && mDeviceNotRegistered) {
			handleDeviceNotRegisteredFromBackground();
			return true;
		}
		return false;
	}

	void handleDeviceNotRegistered() {
		AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
		dialog.setTitle(mActivity.getResources().getString(R.string.device_not_registered_title));
		dialog.setMessage(mActivity.getResources().getString(R.string.device_not_registered_message));
		// The dialog cannot be cancelled, so the only way out is OK, which returns to
		// StartupActivity and clears the activities above it.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mActivity.getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int which) {
						Intent intent = new Intent(mActivity, StartupActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(intent);
					}
				});

		// The dialog is skipped when the activity is finishing.
		if (canShowDialog(mActivity))
			dialog.show();
	}

	private void handleDeviceNotRegisteredFromBackground() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleDeviceNotRegistered();
			}
		});
	}

	private void handleNoActiveProductsFromBackground() {
		// Checked before posting, because the sync may finish after the activity was destroyed or
		// closed.
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(() -> handleNoActiveProducts());
		}
	}

	public void handleNoActiveProducts() {
		NavigationManager.Companion.goToModule(mActivity, Module.MySubscriptions, null);
	}

	private void handleErrorAndRegister(RegistrationResult result) {
		AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
		dialog.setTitle(mActivity.getResources().getString(R.string.error));
		// Shows the message from the server result; OK returns to MainActivity with CLEAR_TOP.
		dialog.setMessage(result.getUserMessage());
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mActivity.getResources().getString(R.string.ok_button_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int which) {
						Intent intent = new Intent(mActivity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(intent);
					}
				});

		if (canShowDialog(mActivity))
			dialog.show();
	}

	private void handleErrorAndReregisterFromBackground(RegistrationResult result) {
		// A local copy is taken because onDestroy may clear the field; the lambda checks again
		// because it runs later on the UI thread.
		Activity activity = mActivity;
		if (activity != null) {
			activity.runOnUiThread(() -> {
				if (mActivity != null) {
					handleErrorAndRegister(result);
				}
			});
		}
	}

	@Deprecated
	private static class SyncProdListTask extends ThreadPoolAsyncTask<Void, Void, Void> {
        private AccountManager mAccountManager;
        private WeakReference<Activity> mActivityRef;
    	private WeakReference<BaseActivityHelper> mCallbackRef;
    	private boolean requiredRegistration;
    	private SharedPreferencesManager sharedPreferencesManager;
		/**
		 * Resolved from Koin when the task is constructed.
		 */
		private RefreshAccountDataUseCase refreshAccountDataUseCase = KoinJavaComponent.get(RefreshAccountDataUseCase.class);

        SyncProdListTask(AccountManager accountManager, Activity activity, BaseActivityHelper activityHelper) {
            this.mAccountManager = accountManager;
            mActivityRef = new WeakReference<>(activity);
            mCallbackRef = new WeakReference<>(activityHelper);
    		// Whether registration is required is read once, at construction.
    		requiredRegistration = activity.getResources().getBoolean(R.bool.requires_registration);
    		sharedPreferencesManager = SharedPreferencesManager.Companion.getInstance(activity);
        }

    	@Override
    	protected Void doInBackground(Void... params) {

            mDeviceNotRegistered = false;
            RegistrationResult registrationResult = null;

    		// When offline, or when registration is required but incomplete, the whole body is
    		// skipped, including fireEvent. onPostExecute still runs.
    		if ((sharedPreferencesManager.getRegistrationCompleted() || !requiredRegistration) &&
    				LexiApplication.isOnline()) {
    			try {
                    String pref_device_id = sharedPreferencesManager.getDeviceIdKeychain();

                    Set<String> recentUniqueIds = mAccountManager.getDeviceIdPasteboard(sharedPreferencesManager.getEmail());

                    // With a stored id and recent ids, the stored id is replaced. With a stored id
                    // and no recent ids, the result stays null and the success path below runs.
                    // With no stored id, any recent ids are stored. With neither, the
                    // not-registered exception is thrown, unless the activity is gone, in which
                    // case the success path runs.
                    if (pref_device_id != null) {
                        if (recentUniqueIds.size() > 0) {
                            registrationResult = mAccountManager.replaceDeviceIdKeychainWithPasteboard(pref_device_id, recentUniqueIds);
                        }
                    } else if (recentUniqueIds.size() > 0) {
                        registrationResult = mAccountManager.storeDeviceIdKeychainInPasteboard(recentUniqueIds);
                    } else if (mActivityRef.get() != null) {
                        throw new DeviceNotRegisteredException(mActivityRef.get().getString(R.string.no_device_id_error));
                    }

                    // Status codes: 101 success, 105 device not registered, 103/104/107 need re-registration
                    if (registrationResult != null && registrationResult.getStatus() != 101) {
                        // Any other non-success status takes neither branch. In every non-success
                        // case, the no-products check and the account refresh are skipped.
                        if (registrationResult.getStatus() == 105) {
                            throw new DeviceNotRegisteredException(registrationResult.getUserMessage());
                        } else if ((registrationResult.getStatus() == 107 ||
                                registrationResult.getStatus() == 103 ||
                                registrationResult.getStatus() == 104) &&
                                mCallbackRef.get() != null) {
                            mCallbackRef.get().handleErrorAndReregisterFromBackground(registrationResult);
                        }
                    } else {
                        // Sends the user (not an IAP customer) to subscriptions only when there
                        // is neither an active subscription nor any downloaded database.
                        if (!sharedPreferencesManager.isIAPCustomer() && !mAccountManager.hasActiveSubscription() && !mAccountManager.downloadedDatabasesExist()) {
                            if (mCallbackRef.get() != null) {
                                mCallbackRef.get().handleNoActiveProductsFromBackground();
                            }
                        }

						// The refresh runs with no-op callbacks, so its result is not used by this
						// task.
						refreshAccountDataUseCase.invoke(callback -> {}, callback -> Unit.INSTANCE);
                    }
                } catch (com.torretro.android.core.exceptions.DeviceNotRegisteredException e) {
                    // fireEvent still runs after either caught exception, because it follows the
                    // try block.
                    mDeviceNotRegistered = true;
                } catch (SyncingProductListException e) {
                    Log.w("Lexicomp", e.getMessage());
                }

            fireEvent();
    		}

    		return null;
    	}

    	@Override
    	protected void onProgressUpdate(Void... progress) {
    	}

    	@Override
    	protected void onPostExecute(final Void result) {

    		// Runs on the UI thread, reading the flag set in the background and the registration
    		// setting from the last service connection.
    		if (!mDeviceNotRegistered) {
    			if (mCallbackRef.get() != null && mRequiresRegistration) {
    				mCallbackRef.get().expirationCheck();
    			}
    		}
    		if (BaseActivityHelper.hasSyncCompleteListener()) {
    			BaseActivityHelper.getSyncCompleteListener().onSyncComplete();
    		}

    		if (mCallbackRef.get() != null) {
    			// This reference is null after the helper's onDestroy, and then no broadcast is
    			// sent.
    			Activity mActivity = mCallbackRef.get().mActivity;
    			if (mActivity != null ) {
    				Intent intent = new Intent(INTENT_FILTER_DATASET_UPDATED);
    				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                }
            }
            // Cleared last, so isSyncOnStatupAsyncTaskRunning returns false and the next sync
            // creates a new task.
            mSyncProdListTask = null;
        }

    }

    /**
     * Manual sync entry point: it reuses the static task if one exists, otherwise it creates one
     * bound to this helper.
     */
    public void syncProdlist() {
    	if (mSyncProdListTask == null) {
            mSyncProdListTask = new SyncProdListTask(mAccountManager, mActivity, BaseActivityHelper.this);
        }
    	mSyncProdListTask.executeOnThreadPool();
    }

	public void expirationCheck() {
		newBaseActivityHelper.showExpirationWarningIfNeeded();
	}

	/**
	 * A null activity returns true; otherwise the result is false only while the activity is
	 * finishing.
	 */
	private boolean canShowDialog(Activity activity) {
		boolean returnValue = true;
		if(activity != null){
			returnValue = !activity.isFinishing();
		}
		return returnValue;
	}
}
