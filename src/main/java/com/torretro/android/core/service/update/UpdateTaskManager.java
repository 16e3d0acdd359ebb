/*
 * Checks a set of databases for available updates, then downloads and applies them one database at
 * a time. checkForUpdates first sets each database to status 11. It then asks UpdateCheckManager
 * for updates keyed by product code, and in a finally block sets each database's status and sizes
 * from that map. applyUpdates reads the same stored map, so it does nothing until a check has
 * produced a non-empty map. Per database it builds an UpdateTaskPackage, runs it when there is
 * space and a connection, records a last-updated text in the database and shared preferences, and
 * then continues with the next queued module.
 */
package com.torretro.android.core.service.update;

import com.torretro.android.core.R;
import com.torretro.android.core.couchbase.entities.DownloadableModule;
import com.torretro.android.core.dao.Database;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.exceptions.DeviceNotRegisteredException;
import com.torretro.android.core.managers.SharedPreferencesManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.service.UpdateService;
import com.torretro.android.core.service.update.check.response.AvailableDatabaseUpdate;
import com.torretro.android.core.service.update.task.ExternalStorageCheck;
import com.torretro.android.core.service.update.task.UpdateTaskPackage;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <p/>
 * UpdateTaskManager is the entry point for checking for updates, and delegating
 * to all of the classes that will process updates.
 */
public class UpdateTaskManager {
    private LexiApplication application;
    /**
     * Result of the last check, keyed by product code: null before any check, and empty after a
     * check that threw UpdateException.
     */
    private Map<String, AvailableDatabaseUpdate> databaseUpdatesByProductCode;
    /**
     * Obtained at construction from the usage-events context, not from the application passed to
     * the constructor.
     */
    private SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.Companion.getInstance(LexiUsageEvents.getContext());

    public UpdateTaskManager(LexiApplication application) {
        this.application = application;
    }

    /**
     * If the check throws UpdateException, the map is emptied before rethrowing, so the finally
     * block sets every database to -1 instead of leaving it at 11. A DeviceNotRegisteredException
     * leaves the map at its previous value; if that is null, the refresh is skipped and the
     * statuses stay at 11.
     */
    public void checkForUpdates(Collection<UpdatableDatabase> databases) throws UpdateException, DeviceNotRegisteredException {
        try {
            // status code shown while the update check runs
            setDatabaseStatus(databases, 11);
            databaseUpdatesByProductCode = new UpdateCheckManager(this.application).getAvailableUpdates(databases);
        } catch (UpdateException updateException) {
            databaseUpdatesByProductCode = new HashMap<>(0);
            throw updateException;
        } finally {
            refreshDataseStatusCode(databases, databaseUpdatesByProductCode);
        }
    }

    /**
     * Does nothing for a null or empty collection or a null map; otherwise each database is
     * updated from its own entry, looked up by product code.
     */
    protected void refreshDataseStatusCode(Collection<UpdatableDatabase> databases, Map<String, AvailableDatabaseUpdate> updates) throws UpdateException, DeviceNotRegisteredException {
        if (databases != null && databases.size() > 0 && updates != null) {
            for (UpdatableDatabase database : databases) {
                AvailableDatabaseUpdate otherUpdateDetails = updates.get(database.getProductCode());
                refreshDataseStatusCode(database, otherUpdateDetails);
                refreshDatabaseUncompressedSize(database, otherUpdateDetails);
            }
        }
    }

    /**
     * Without an entry the previously stored uncompressed size is kept.
     */
    private void refreshDatabaseUncompressedSize(UpdatableDatabase database, AvailableDatabaseUpdate otherUpdateDetails) {
        if (database != null && otherUpdateDetails != null) {
            database.setUncompressedFinalSizeOfUpdate(otherUpdateDetails.getUncompressedFileSize());
        }
    }

    /**
     * The download size is written only when updates exist, so a database found up to date keeps
     * whatever download size it had before.
     */
    private void refreshDataseStatusCode(UpdatableDatabase database, AvailableDatabaseUpdate otherUpdateDetails) throws UpdateException, DeviceNotRegisteredException {
        if (database != null) {
            if (otherUpdateDetails == null) {
                // no update information for this database
                database.setStatusCode(-1);
            } else if (otherUpdateDetails.hasAnyUpdates()) {
                database.setUpdateDownloadSize(otherUpdateDetails.getDownloadSize());
                // update available
                database.setStatusCode(1);
            } else {
                // up to date
                database.setStatusCode(0);
            }
        }
    }

    /**
     * Unlike the refresh methods, this assumes a non-null collection.
     */
    private void setDatabaseStatus(Collection<UpdatableDatabase> databases, int statusCode) {
        for (UpdatableDatabase database : databases) {
            database.setStatusCode(statusCode);
        }
    }


    /**
     * The update-only flag is stored on the account manager and also decides whether a failed
     * update deletes the book. The first UpdateException, or a lack of space, leaves the loop and
     * skips the queue handling and service shutdown at the end.
     */
    public void applyUpdates(Collection<UpdatableDatabase> databases, UpdateService service, boolean updateOnly) throws UpdateException {
        application.getAccountManager().setUpdateOnly(updateOnly);
        if (databases != null && databases.size() > 0 && databaseUpdatesByProductCode != null && databaseUpdatesByProductCode.size() > 0) {
            String errorCode;
            for (UpdatableDatabase database : databases) {
                // Reset on each pass so that a cancellation code from the previous database is not
                // appended to this one's last-updated text.
                errorCode = "";
                ExternalStorageCheck externalStorageCheck = new ExternalStorageCheck(this.application, database);
                // Files are moved to the expected storage location before the update package is
                // built from them.
                if (!externalStorageCheck.isUsingCorrectLocation()) {
                    externalStorageCheck.reorganizeFiles();
                }
                final AvailableDatabaseUpdate availableUpdates = databaseUpdatesByProductCode.get(database.getProductCode());
                final UpdateTaskPackage utp = UpdateTaskPackage.fromAvailableUpdates(application, service, database, availableUpdates);
                // Without a task package the database is recorded as updated now, with no error
                // code and no status change, and only a warning is logged.
                if (utp == null) {
                    database.isUpToDate();
                    database.setLastUpdated(this.application.getResources().getString(R.string.last_updated) + " " + TimeUtils.getTimeFormatted());
                    sharedPreferencesManager.setLastUpdate(database.getTitle(), this.application.getResources().getString(R.string.last_updated) + " " + TimeUtils.getTimeFormatted());
                    Log.w("UpdateTasks", String.format("WARNING - Unable to create update tasks %s", database.getProductCode()));
                } else {
                    if (utp.hasEnoughFreeSpace()) {
                        new Date().getTime();
                        try {
                            // When offline or cancelling, nothing runs here, but the finally block
                            // still writes a last-updated text with an empty code and cleans up.
                            if (LexiApplication.isOnline() && service.getStatus() != UpdateService.Status.CANCELING) {
                                utp.performUpdates();
                                database.setStatusCode(0);
                            }
                        } catch (UpdateException updateException) {
                            errorCode = this.application.getResources().getString(R.string.module_update_failed_code);
                            updateException.printStackTrace();
                            database.setStatusCode(-1);
                            if (!updateOnly) {
                                executeDeleteBook(database);
                            }
                            throw updateException;
                        } catch (UpdateInterruptedException updateInterruptedException) {
                            errorCode = this.application.getResources().getString(R.string.module_update_cancelled_code);
                            updateInterruptedException.printStackTrace();
                            // update cancelled
                            database.setStatusCode(3);
                            if (!LexiApplication.isOnline() && !updateOnly) {
                                executeDeleteBook(database);
                            }

                        } finally {
                            database.setLastUpdated(this.application.getResources().getString(R.string.last_updated) + " " + TimeUtils.getTimeFormatted() + " " + errorCode);
                            sharedPreferencesManager.setLastUpdate(database.getTitle(), this.application.getResources().getString(R.string.last_updated) + " " + TimeUtils.getTimeFormatted() + " " + errorCode);
                            utp.refreshProgress();
                            // When cancelling, the service status is left alone and the download
                            // progress is finished instead.
                            if (service.getStatus() != UpdateService.Status.CANCELING) {
                                service.setStatus(UpdateService.Status.IDLING);
                            } else {
                                utp.finishDownloadProgress();
                            }
                            database.notifyUpdateFinished();
                            // Product path "/data/x" with product code "ABC" removes
                            // "/data/x/updateABC" and everything under it.
                            deleteRecursive(new File(database.getProductPath() + "/update" + database.getProductCode()));
                        }
                    } else {
                        // Status 1 keeps the update marked as available. The thrown exception
                        // stops any remaining databases from being processed.
                        errorCode = this.application.getResources().getString(R.string.details_insufficient_space_code);
                        database.setStatusCode(1);
                        database.setLastUpdated(this.application.getResources().getString(R.string.last_updated) + " " + TimeUtils.getTimeFormatted() + " " + errorCode);
                        sharedPreferencesManager.setLastUpdate(database.getTitle(), this.application.getResources().getString(R.string.last_updated) + " " + TimeUtils.getTimeFormatted() + " " + errorCode);
                        throw new UpdateException("Insufficient space to download updates.");
                    }
                }
            }

            // Removes only the first database's title from the queue. If entries remain, it
            // recurses with a one-element list holding the first queued module's database, using
            // the same stored update map. Queued entries are cast to DownloadableModule.
            LexiApplication.getApplication().removeQueuedModules(databases.iterator().next().getTitle());
            if (LexiApplication.getApplication().getQueuedModules().size() > 0)
                applyUpdates(new ArrayList<UpdatableDatabase>(Collections.singleton(((DownloadableModule) LexiApplication.getApplication().getQueuedModules().get(0)).getDatabase())), service, updateOnly);

            // Reached after any nested call returns, so each recursion level sets the service to
            // idle and stops the foreground again.
            service.setStatus(UpdateService.Status.IDLING);
            service.stopForeground(true);
        }
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. A null listing, which File.listFiles returns on an I/O error, becomes a
     * NullPointerException. A path that does not exist is neither a directory nor deletable, so
     * nothing happens.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    private void executeDeleteBook(UpdatableDatabase updatableDatabase) {
        // The phone state is reset before the account manager deletes the book, passed as a
        // one-element list.
        application.resetPhoneState();
        List<Database> databaseList = new ArrayList<Database>();
        databaseList.add(updatableDatabase);
        application.getAccountManager().deleteBooks(databaseList);
    }


}
