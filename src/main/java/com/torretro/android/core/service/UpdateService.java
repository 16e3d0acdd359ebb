package com.torretro.android.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Debug;
import android.os.IBinder;
import android.os.PowerManager;

import com.torretro.android.core.SyncingProductListException;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase;
import com.torretro.android.core.exceptions.DeviceNotRegisteredException;
import com.torretro.android.core.exceptions.ServerErrorException;
import com.torretro.android.core.managers.SharedPreferencesManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.service.update.UpdateException;
import com.torretro.android.core.service.update.UpdateTaskManager;
import com.torretro.android.core.service.update.task.ModuleDownloadManager;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.FirebaseAnalyticsManager;
import com.torretro.android.core.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

import org.koin.java.KoinJavaComponent;

import retrofit2.HttpException;

/**
 * Bound service that checks for and applies database updates, one run at a time, guarded by
 * status. Broadcasts announce when checks and applies start, complete or fail.
 */
public class UpdateService extends Service {

    public enum Status {
        UNKNOWN, IDLING, WORKING, CANCELING
    }

    /**
     * Allows the service to be bound to locally.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the running instance to clients bound from the same process.
         */
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    public static final String ACTION_CHECKFORUPDATES_STARTED = "lexicomp.updateservice.actions.check.started";

    public static final String ACTION_CHECKFORUPDATES_COMPLETED = "lexicomp.updateservice.actions.check.completed";

    public static final String ACTION_APPLYUPDATES_STARTED = "lexicomp.updateservice.actions.apply.started";

    public static final String ACTION_APPLYUPDATES_COMPLETED = "lexicomp.updateservice.actions.apply.completed";

    public static final String ACTION_APPLYUPDATES_ERRORED = "lexicomp.updateservice.actions.apply.errored";

    public static final String EXTRA_ERROR = "lexicomp.updateservice.extras.error";

    /**
     * Resolved through Koin when the service object is constructed.
     */
    private RefreshAccountDataUseCase refreshAccountDataUseCase = KoinJavaComponent.get(RefreshAccountDataUseCase.class);

    private final IBinder mBinder = new LocalBinder();

    /**
     * The application instance, cached for use by this service.
     */
    private LexiApplication mApplication;

    /**
     * The account manager so that update requests can be requested.
     */
    private AccountManager mAccountManager;

    private UpdateTaskManager mUpdateTaskManager;

    private SharedPreferencesManager sharedPrefs;

    /**
     * Service listener interface. Used to listen for when the update service
     * changes state
     *
     */
    public interface OnStatusChangedListener {
        /**
         * Called on whichever thread changed the status, which can be the update worker thread.
         */
        void onStatusCHanged(Status value);
    }

    private OnStatusChangedListener onStatusChangedListener = null;

    private Status status = Status.IDLING;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = (LexiApplication) this.getApplication();
        mAccountManager = mApplication.getAccountManager();
        mUpdateTaskManager = new UpdateTaskManager(mApplication);
        sharedPrefs = SharedPreferencesManager.Companion.getInstance(mApplication);
        // Restores WORKING if the application reports an update in progress, so a recreated
        // service refuses to start a second run.
        status = mApplication != null && mApplication.isUpdating() ? Status.WORKING : Status.IDLING;
        notifyStatusChangeListener();
    }

    private void notifyStatusChangeListener() {
        if (onStatusChangedListener != null) {
            onStatusChangedListener.onStatusCHanged(status);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Unlike cancelWork and stopPerformingUpdate, this does not notify the status listener.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isCancelingWork() {
        return (status == Status.CANCELING);
    }

    /**
     * CANCELING is set before downloads are cancelled, so the running update skips
     * refreshExpirationDates. The status stays CANCELING until stopPerformingUpdate resets it to
     * IDLING.
     */
    public void cancelWork() {
        status = Status.CANCELING;
        notifyStatusChangeListener();
        ModuleDownloadManager.cancelAllModuleDownloads();
    }

    /**
     * Ends an apply run by resetting the status and the application flag. It broadcasts
     * APPLYUPDATES_ERRORED with the exception, or APPLYUPDATES_COMPLETED when the exception is
     * null.
     */
    public void stopPerformingUpdate(Exception e) {
        status = Status.IDLING;
        notifyStatusChangeListener();
        setApplicationUpdateStatus(false);
        if (e != null) {
            sendBroadcast(ACTION_APPLYUPDATES_ERRORED, e);
            // Only an HTTP 403 found as the cause triggers an account data refresh. Failures of
            // that refresh are swallowed, so the original error broadcast stands.
            if (e.getCause() instanceof HttpException && ((HttpException)e.getCause()).code() == 403) {
                try {
                    refreshAccountDataUseCase.invoke(
                            throwable -> {},
                            deviceRegistrationResult -> Unit.INSTANCE
                    );
                } catch (Exception refreshAccountDataUseCaseException) {
                    // ignore
                }
            }
        } else {
            sendBroadcast(ACTION_APPLYUPDATES_COMPLETED);
        }
    }

    /**
     * Starts the process of checking for updates. This call will send an ACTION_CHECKFORUPDATES_STARTED
     * broadcast when it starts and an ACTION_CHECKFORUPDATES_COMPLETED broadcast when it has finished.
     *
     * @throws ServerErrorException 
     * @throws DeviceNotRegisteredException 
     */
    public void checkForUpdates() throws DeviceNotRegisteredException, ServerErrorException {
        // First make sure we're not already performing work.
        if (status == Status.WORKING) {
            // Only WORKING blocks a new check. A service in CANCELING may start one.
            Log.w("Lexicomp",
                    "Updating is already in process. Can only support one update queue at a time");
            return;
        }


        // Both locks are taken before the try, so the finally block releases them on every exit
        // path.
        WifiManager.WifiLock wifiLock = acquireWifiLock();
        PowerManager.WakeLock wakeLock = acquireWakeLock();

        try {
            status = Status.WORKING;
            notifyStatusChangeListener();
            setApplicationUpdateStatus(true);
            sendBroadcast(ACTION_CHECKFORUPDATES_STARTED);

            long startTime = new Date().getTime();

            // No server request is made when there are no update items.
            if (mAccountManager.getUpdateItems().size() > 0) {
                mUpdateTaskManager.checkForUpdates(mAccountManager.getUpdateItems());
            }

            long endTime = new Date().getTime();

        } catch (DeviceNotRegisteredException notRegisteredException) {
            /*
             * Device is no longer registered with the server so clear out the session variables
             * and persist it.
             */
            sharedPrefs.setRegistrationCompleted(false);
            // An empty map clears the registered products along with the registration flag.
            mAccountManager.updateRegisteredProductList(new HashMap<>());
            // Rethrown unchanged so callers can tell an unregistered device apart from other
            // failures, which are wrapped in ServerErrorException.
            throw notRegisteredException;
        } catch (Exception e) {
            ActivityUtils.logError(e);
            throw new ServerErrorException(e);
        } finally {
            // Runs after both success and failure, so CHECKFORUPDATES_COMPLETED is always
            // broadcast and the status always returns to IDLING.
            status = Status.IDLING;
            notifyStatusChangeListener();
            sendBroadcast(ACTION_CHECKFORUPDATES_COMPLETED);
            setApplicationUpdateStatus(false);
            releaseWifiLock(wifiLock);
            releaseWakeLock(wakeLock);

            Debug.isDebuggerConnected();
        }
    }

    private void sendBroadcast(String action) {
        sendBroadcast(action, null);
    }

    /**
     * The exception travels as a Serializable extra under EXTRA_ERROR.
     */
    private void sendBroadcast(String action, Exception e) {
        Intent i = new Intent(action);
        if (e != null) {
            i.putExtra(EXTRA_ERROR, e);
        }
        sendBroadcast(i);
    }

    /**
     * Sets the update flag on the application.
     *
     * @param isUpdating True if the application is doing work
     */
    private void setApplicationUpdateStatus(boolean isUpdating) {
        if (mApplication != null) {
            mApplication.setUpdating(isUpdating);
        }
    }

    /**
     * Updates the selected databases on the calling thread.
     *
     * @param databases The databases that the user has selected for updating.
     * @param directUpdate - passed on as the update-only flag
     */
    public void performUpdatesBlocking(List<UpdatableDatabase> databases, boolean directUpdate) {

        // First make sure we're not already performing work.
        if (status == Status.WORKING) {
            // An empty list still ends through stopPerformingUpdate(null), so listeners get
            // APPLYUPDATES_COMPLETED without an earlier STARTED broadcast.
            Log.w("Lexicomp",
                    "Updating is already in process. Can only support one update queue at a time");
            return;
        } else if (databases.size() <= 0) {
            // Then make sure that we actually have work to perform.
            stopPerformingUpdate(null);
            return;
        } else {
            // Runs on the calling thread, so this returns only after the final broadcast has been
            // sent.
            Runnable r = new BackgroundUpdateRunable(databases, mUpdateTaskManager, directUpdate);
            r.run();
        }
    }

    /**
     * Same guards as performUpdatesBlocking, but the work runs on a new thread with updateOnly
     * false. The status becomes WORKING before that thread is started.
     */
    public void performUpdates(List<UpdatableDatabase> databases) {
        // First make sure we're not already performing work.
        if (status == Status.WORKING) {
            Log.w("Lexicomp",
                    "Updating is already in process. Can only support one update queue at a time");
            return;
        } else if (databases.size() <= 0) {
            // Then make sure that we actually have work to perform.
            stopPerformingUpdate(null);
            return;
        }
        else {
            boolean updateOnly = false;
            status = Status.WORKING;
            Runnable r = new BackgroundUpdateRunable(databases, mUpdateTaskManager, updateOnly);
            Thread t = new Thread(r);
            t.start();
        }
    }

    /**
     * The check runs on the calling thread and can throw before anything is applied. Applying then
     * continues in the background.
     */
    public void verifyAndPerformUpdates(List<UpdatableDatabase> databases) throws DeviceNotRegisteredException, UpdateException {
        // Check for updates before applying them.
        mUpdateTaskManager.checkForUpdates(databases);

        performUpdates(databases);
    }

    /*
     * Runnable used to perform updates.
     */
    private class BackgroundUpdateRunable implements Runnable {
        private List<UpdatableDatabase> databases;
        private UpdateTaskManager updateTaskManager;
        private boolean updateOnly;

        public BackgroundUpdateRunable(List<UpdatableDatabase> dbs,
                                       UpdateTaskManager mtm, boolean updateOnly) {
            this.databases = dbs;
            this.updateTaskManager = mtm;
            this.updateOnly = updateOnly;
        }

        /**
         * Only databases with isSelected true are passed on. Builds a new list on each call.
         */
        public Collection<UpdatableDatabase> getSelectedDatabases() {
            List<UpdatableDatabase> result = new ArrayList<UpdatableDatabase>();

            for (UpdatableDatabase db : databases) {
                if (db.isSelected()) {
                    result.add(db);
                }
            }
            return result;
        }

        /**
         * UpdateException, DeviceNotRegisteredException and runtime exceptions are caught and passed
         * to stopPerformingUpdate as the error. The locks are released before that final broadcast.
         */
        public void run() {
            status = Status.WORKING;
            notifyStatusChangeListener();
            setApplicationUpdateStatus(true);
            sendBroadcast(ACTION_APPLYUPDATES_STARTED);

            Exception error = null;

            /*
             * Lock the wifi and power since this might be performed
             * in the background.
             */
            WifiManager.WifiLock wifiLock = acquireWifiLock();
            PowerManager.WakeLock wakeLock = acquireWakeLock();
            try {
                updateTaskManager.applyUpdates(getSelectedDatabases(), UpdateService.this, updateOnly);
                // A cancelled run does not refresh account data.
                if (status != Status.CANCELING) {
                    refreshExpirationDates();
                }
            } catch (UpdateException | DeviceNotRegisteredException e) {
                error = e;
                FirebaseAnalyticsManager.INSTANCE.logUpdateModuleAfterDownloadFailedEvent(
                        e.toString(),
                        getSelectedDatabases().toString(),
                        updateOnly
                );
            } catch (RuntimeException e) {
                error = e;
                ActivityUtils.logError(e);
            }

            releaseWifiLock(wifiLock);
            releaseWakeLock(wakeLock);
            stopPerformingUpdate(error);
        }

        /**
         * SyncingProductListException is only logged. Its message must be non-null, or
         * requireNonNull throws.
         */
        private void refreshExpirationDates() throws DeviceNotRegisteredException {
            try {
                refreshAccountDataUseCase.invoke(
                        throwable -> {},
                        deviceRegistrationResult -> Unit.INSTANCE
                );
            } catch (SyncingProductListException refreshAccountDataUseCaseException) {
                Log.w("Lexicomp", Objects.requireNonNull(refreshAccountDataUseCaseException.getMessage()));
            }
        }
    }

    /**
     * Returns null when the Wi-Fi service is unavailable. releaseWifiLock accepts null.
     */
    private WifiManager.WifiLock acquireWifiLock() {
        /*
         * Lock the wifi if the wifi service is available.
         */
        WifiManager wm = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiManager.WifiLock wl = wm
                    .createWifiLock("update thread wifi lock");
            wl.acquire();

            return wl;
        }
        return null;
    }

    /**
     * Releases only a lock that is held. Releasing an unheld reference-counted lock throws.
     */
    private void releaseWifiLock(WifiManager.WifiLock wl) {
        if (wl != null) {
            if (wl.isHeld()) {
                wl.release();
            }
        }
    }

    private PowerManager.WakeLock acquireWakeLock() {
        /*
         * Lock the power to ensure the phone doesn't go to sleep during the update.
         */
        PowerManager pm = (PowerManager) getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // Keeps the screen on but dimmed, turns it on when acquired, and lets it stay on
            // briefly after release. There is no timeout, so the lock is held until
            // releaseWakeLock.
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE,
                    "update thread power lock");
            wl.acquire();
            return wl;
        }
        return null;
    }

    private void releaseWakeLock(PowerManager.WakeLock wl) {
        if (wl != null) {
            if (wl.isHeld()) {
                wl.release();
            }
        }
    }
}
