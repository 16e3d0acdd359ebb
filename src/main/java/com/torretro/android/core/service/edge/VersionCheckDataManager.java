/*
 * Decides from a cached app version record whether the app is current, stale or expired, shows a
 * matching upgrade dialog and reports the outcome through a VersionCheckCallBack. checkVersion
 * stores the callback and reads the cached JSON from shared preferences. evaluateAppVersion
 * classifies the record, may wipe local databases and picks the dialog, and showDialog wires its
 * buttons to further callback methods. The activity is held only weakly, so each step fetches it
 * again, and the dialog steps return early if it is gone or finishing. Preferences also hold the
 * time the stale dialog was last shown, which limits it to once per eight hours.
 */
package com.torretro.android.core.service.edge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.torretro.android.core.R;
import com.torretro.android.core.managers.SharedPreferencesManager;
import com.torretro.android.core.model.AppVersion;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.DAOUtils;
import com.torretro.android.core.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class VersionCheckDataManager extends ServiceDataManager {
    /**
     * A weak reference does not keep the activity from being collected, so each get() here can
     * return null.
     */
    private WeakReference<Activity> contextWeakReference;
    private VersionCheckCallBack versionCheckCallBack;

    private static final String CACHED_APP_VERSION_PREF = "cached_app_version";
    private static final String SEEN_STALE_DIALOG_PREF = "TimeSeenStaleDialog";

    public VersionCheckDataManager(Activity activity) {
        super(activity);
        contextWeakReference = new WeakReference<Activity>(activity);
    }

    public void checkVersion(VersionCheckCallBack versionCheckCallBack) {
        // Set before evaluation because every branch, including the dialog button handlers,
        // reports through this field.
        this.versionCheckCallBack = versionCheckCallBack;
        evaluateUsingCache();
    }

    /**
     * Check the status of the app and notify the callback. If the status
     * says so, delete all the data.
     */
    private void evaluateAppVersion(AppVersion appVersion) {

        // No usable app version, or it is already expired.
        if (appVersion == null
                || StringUtils.isEmpty(appVersion.getStatus())
                || isExpired(appVersion)) {

            // In both expired branches the dialog is shown before the callback is notified.
            showExpireDialog();
            if (versionCheckCallBack != null) {
                versionCheckCallBack.hasExpired();
            }
            return;
        }

        // Reached only when the status is non-empty and isExpired is false, so EXPIRED_DELETE_DATA
        // wipes data only while the expiration date is still in the future; once the date has
        // passed, the branch above handles it without deleting anything.
        if (isExpiredAndDeleteData(appVersion)) {
            deleteAllDB();
            showExpireDialog();
            if (versionCheckCallBack != null) {
                versionCheckCallBack.hasExpired();
            }

        } else if (isStale(appVersion)) {
            // Stale includes a CURRENT status whose expiration falls within the next month; the
            // eight-hour limit may suppress the dialog, but isStale is still reported.
            showStaleDialog();
            if (versionCheckCallBack != null) {
                versionCheckCallBack.isStale();
            }

        } else {
            if (versionCheckCallBack != null) {
                versionCheckCallBack.isCurrent();
            }
        }
    }

    /**
     * Delete all data through the application's account manager.
     */
    private void deleteAllDB() {

        // The activity's application context must be a LexiApplication for this cast to succeed.
        Activity activity = contextWeakReference.get();
        LexiApplication lexiApplication =
                (LexiApplication)activity.getApplicationContext();

        DAOUtils.deleteAllDB(lexiApplication.getAccountManager());
    }

    /**
     * Check if the app is expired, and it says to delete all the data.
     */
    private boolean isExpiredAndDeleteData(AppVersion appVersion) {
        return appVersion.getStatus().equalsIgnoreCase("EXPIRED_DELETE_DATA");
    }

    /**
     * Use the cached app version to check whether the app is stale or expired.
     */
    private void evaluateUsingCache() {

        Activity activity = contextWeakReference.get();
        String json = SharedPreferencesManager.Companion
                .getInstance(activity)
                .getSharedPreferences()
                .getString(CACHED_APP_VERSION_PREF, "");

        // An empty string, which is also the default when the key is missing, means no version was
        // cached, so the caller is told to continue rather than treated as expired.
        if (!StringUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // Gson maps the JSON onto AppVersion, whose status and expirationDateMs drive the
            // classification.
            evaluateAppVersion(gson.fromJson(json, AppVersion.class));
            return;
        }

        // Continue if there is no cached version
        if (versionCheckCallBack != null) {
            versionCheckCallBack.shouldContinue();
        }
    }

    /**
     * Check if the app status is specified as expired in the app version data,
     * or the expiration date has passed.
     */
    boolean isExpired(AppVersion appVersion) {
        return appVersion.getStatus().equalsIgnoreCase("EXPIRED") || isBeyondExpirationDate(appVersion);
    }

    /**
     * Checks if the expiration date for the app version has passed.
     */
    boolean isBeyondExpirationDate(AppVersion appVersion) {
        // Compares epoch milliseconds, so a zero timestamp or any earlier one counts as expired.
        return appVersion.getExpirationDateMs() < System.currentTimeMillis();
    }

    boolean isCurrent(AppVersion appVersion) {
        return appVersion.getStatus().equalsIgnoreCase("CURRENT");
    }

    /**
     * Check if the app status is either specified as stale, or the app
     * expires in the next month.
     */
    boolean isStale(AppVersion appVersion) {
        // One calendar month ahead of now; for example, a version expiring in 20 days is not
        // expired but counts as stale even with a CURRENT status.
        Date currentDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.MONTH, 1);
        Date oneMonthLater = c.getTime();

        Boolean isStale = false;
        // Expired versions are never stale, so the two states are exclusive.
        if (!isExpired(appVersion)) {
            isStale = (appVersion.getStatus().equalsIgnoreCase("STALE")
                    || appVersion.getExpirationDateMs() < oneMonthLater.getTime());
        }

        return isStale;
    }

    /**
     * Shows the stale dialog.
     */
    private void showStaleDialog() {
        final Activity activity = contextWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The activity test comes first because canShowStaleDialog records the show time as a side
        // effect; a finishing activity therefore does not use up the eight-hour window.
        if (canShowStaleDialog(activity)) {
            String message = activity.getString(R.string.stale_app_message);
            String title = activity.getString(R.string.application_new_available);

            showDialog(message, false, title);
        }
    }

    /**
     * Are we allowed to show the dialog yet. Records the time it is shown.
     */
    private boolean canShowStaleDialog(Context context) {
        Date now = new Date();
        long lastTimeShown = SharedPreferencesManager.Companion.getInstance(context).getSharedPreferences().getLong(SEEN_STALE_DIALOG_PREF, 0);
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.add(Calendar.HOUR, -8);
        Date eightHoursAgo = c.getTime();

        // Zero means the dialog was never shown. Example: last shown at 09:00 and now 15:00 gives
        // a cutoff of 07:00, so the dialog is suppressed; at 18:00 the cutoff is 10:00 and it
        // shows again.
        if (lastTimeShown != 0 && lastTimeShown >= eightHoursAgo.getTime()) {
            return false;
        } else {
            // commit writes synchronously, so the timestamp is persisted before the dialog
            // appears.
            SharedPreferencesManager.Companion.getInstance(context).getEditor()
                    .putLong(SEEN_STALE_DIALOG_PREF,
                    System.currentTimeMillis())
                    .commit();

            return true;
        }

    }

    /**
     * Show the expired dialog.
     */
    private void showExpireDialog() {
        final Activity activity = contextWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        String message = activity.getString(R.string.upgrade_app_message);
        String title = activity.getString(R.string.application_expired);

        showDialog(message, true, title);
    }

    private void showDialog(final String message, final Boolean expired, final String title) {
        final Activity activity = contextWeakReference.get();
        if (activity.isFinishing()){ return; }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // Not cancelable, so back presses and outside taps cannot dismiss it and the user must
        // choose a button.
        builder.setCancelable(false);
        builder.setTitle(title);

        builder.setPositiveButton(
                R.string.upgrade,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (activity.isFinishing()){ return; }
                        final String appPackageName = activity.getPackageName();
                        if (versionCheckCallBack != null) {
                            // The callback fires before either store intent is started.
                            versionCheckCallBack.hasClickedUpgradeNow();
                        }
                        try {
                            // The market scheme opens the store app; when no activity can handle
                            // it, the https store page is opened instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + appPackageName)));
                        }
                    }
                });

        // This choice sets the second button: stale dialogs offer update later, while expired
        // dialogs offer only exit.
        if (!expired) {
            builder.setNegativeButton(
                    R.string.update_later,

                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (versionCheckCallBack != null) {
                                versionCheckCallBack.isStaleUpdateLater();
                            }
                        }
                    });

        } else { // It's expired.
            builder.setNegativeButton(R.string.exit,

                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            if (activity.isFinishing()){ return; }

                            // finishAffinity closes this activity and those below it in the task
                            // that share its affinity, so the app exits instead of continuing past
                            // the expired dialog.
                            activity.finishAffinity();
                        }
                    });
        }

        if (!activity.isFinishing()) {
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Clears the sharedpreference for the dialog.
     */
    public void clearLastSeen() {
        final Activity activity = contextWeakReference.get();
        // Removing the key makes the next stale evaluation read 0, so the dialog shows regardless
        // of the eight-hour window.
        SharedPreferencesManager.Companion.getInstance(activity)
                .getEditor()
                .remove(SEEN_STALE_DIALOG_PREF)
                .commit();
    }
}
