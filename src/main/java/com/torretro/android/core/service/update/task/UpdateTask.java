/*
 * Base for the update steps. It holds the application, the shared task package and a pair of byte
 * counters used for progress. Subclasses implement perform, call stopIfCanceled between steps, and
 * report progress through the listeners. The listeners overwrite the expected and processed counts
 * and ask the package to refresh. The database is always read through the package, so a database
 * replaced with setDatabase is seen by every later call.
 */
package com.torretro.android.core.service.update.task;

import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.network.general.ProgressListener;
import com.torretro.android.core.service.update.UpdateException;
import com.torretro.android.core.service.update.UpdateInterruptedException;

public abstract class UpdateTask {

    private LexiApplication application;
    private UpdateTaskPackage updateTaskPackage;
    private int bytesExpected;
    private int bytesProcessed;

    public UpdateTask(LexiApplication pApplication,
                      UpdateTaskPackage pUpdateTaskPackage, int pBytesExpected) {
        application = pApplication;
        updateTaskPackage = pUpdateTaskPackage;
        bytesExpected = pBytesExpected;
        bytesProcessed = 0;
    }

    public AccountManager getAccountManager() {
        return application.getAccountManager();
    }

    protected String buildURL(String path, boolean isMCD) {
        // When true the path goes to the services address, otherwise to the mobile services
        // address.
        if (isMCD)
            return application.getServicesAddress(path);
        else
            return application.getMobileServicesAddress(path);
    }

    public UpdatableDatabase getDatabase() {
        return updateTaskPackage.getDatabase();
    }

    public void setDatabase(UpdatableDatabase database) {
        updateTaskPackage.setDatabase(database);
    }


    public String getProductCode() {
        return getDatabase().getProductCode();
    }

    public int getBytesExpected() {
        return bytesExpected;
    }

    public int getBytesProcessed() {
        return bytesProcessed;
    }


    public abstract void perform() throws UpdateException, UpdateInterruptedException;

    public void stopIfCanceled() throws UpdateInterruptedException {
        if (updateTaskPackage.isCanceled()) {
            throw new UpdateInterruptedException("Update canceled by user");
        }
    }

    public void onComplete() {
        // Completion is delegated to the shared package, which ends its download progress.
        updateTaskPackage.finishDownloadProgress();
    }

    protected ProgressListener getProgressListener() {
        return (long progress, long length, boolean done) -> {
            // The expected size starts from the constructor argument and is replaced by the length
            // the transfer reports. The int casts truncate values beyond int range.
            if (bytesExpected != length) {
                bytesExpected = (int) length;
            }
            bytesProcessed = (int) progress;
            updateTaskPackage.refreshProgress();
        };
    }

    protected ProgressListener getUnzipProgressListener() {
        return (long progress, long length, boolean done) -> {
            if (bytesExpected != length) {
                bytesExpected = (int) length;
            }
            bytesProcessed = (int) progress;

            // The package's unzipping flag is set on the first unzip callback and is never cleared
            // here.
            if (!updateTaskPackage.unzipping)
                updateTaskPackage.unzipping = true;

            updateTaskPackage.refreshProgress();
        };
    }
}
