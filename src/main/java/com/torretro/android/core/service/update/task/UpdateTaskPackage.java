/*
 * Builds an ordered set of update tasks from an available-update description, runs them, and
 * reports combined progress to the updatable database and to the application's module download
 * listener. The static factory creates the package and adds tasks in a fixed order: database, then
 * partial, then one task per bookplate. Each task is given this package, so it can reach the
 * shared database, the library directory and the cancel state. performUpdates runs the tasks one
 * after another and then marks the database finished. The refresh timestamp and the last reported
 * percent are kept in fields, so one package tracks one update run.
 */
package com.torretro.android.core.service.update.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torretro.android.core.couchbase.libraryrewrite.DownloadProgressListener;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.service.UpdateService;
import com.torretro.android.core.service.update.UpdateException;
import com.torretro.android.core.service.update.UpdateInterruptedException;
import com.torretro.android.core.service.update.check.response.AvailableBookplateUpdate;
import com.torretro.android.core.service.update.check.response.AvailableDatabaseUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateTaskPackage {
	private LexiApplication application;
	private UpdatableDatabase database;
	/**
	 * Tasks run in insertion order, which fromAvailableUpdates fixes as database, partial, then
	 * one per bookplate.
	 */
	private List<UpdateTask> updateTasks = new ArrayList<>();
	private File libraryFilesDirectory;
	private UpdateService updateService;
	/**
	 * Milliseconds of the last refreshProgress pass; it starts at zero, so the first call always
	 * passes the throttle.
	 */
	private long lastTimeProgressRefreshed;
	/**
	 * Last percent sent to the download listener; a new value is sent only when it differs from
	 * this by at least DOWNLOAD_UPDATE_STEP_PERCENT.
	 */
	private int previousDownloadPercent;
	private static final int DOWNLOAD_UPDATE_STEP_PERCENT = 1;
	/**
	 * Read by updateDownloadProgress to report the unzipping progress type instead of downloading.
	 */
	public boolean unzipping = false;

	private UpdateTaskPackage(LexiApplication application, UpdateService updateService, UpdatableDatabase updatableDatabase) {
		this.application = application;
		this.updateService = updateService;
		this.database = updatableDatabase;
	}

	/**
	 * Returns null when the description is null or reports no updates, so callers must check the
	 * result before using it.
	 */
	public static UpdateTaskPackage fromAvailableUpdates(LexiApplication application, UpdateService updateService, UpdatableDatabase updatableDatabase,
			AvailableDatabaseUpdate availableDatabaseUpdate) throws UpdateException {
		UpdateTaskPackage updateTaskPackage = null;
		if (availableDatabaseUpdate != null && availableDatabaseUpdate.hasAnyUpdates()) {
			updateTaskPackage = new UpdateTaskPackage(application, updateService, updatableDatabase);
			if (availableDatabaseUpdate.hasDatabaseUpdates()) {
				updateTaskPackage.addTask(new DatabaseUpdateTask(application, updateTaskPackage,
						availableDatabaseUpdate.getDatabaseOperationSize()));
			}
			if (availableDatabaseUpdate.hasPartialUpdates()) {
				updateTaskPackage.addTask(new PartialUpdateTask(application, updateTaskPackage,
						availableDatabaseUpdate.getPartialOperationSize()));
			}
			if (availableDatabaseUpdate.hasBookplateUpdates()) {
				// One task per bookplate update, appended after any database and partial tasks.
				for (AvailableBookplateUpdate bookplateUpdate : availableDatabaseUpdate.getBookplates()) {
					updateTaskPackage.addTask(new BookplateUpdateTask(application, updateTaskPackage, bookplateUpdate));
				}
			}
		}
		return updateTaskPackage;
	}

	private void addTask(UpdateTask updateTask) {
		updateTasks.add(updateTask);
	}

	/**
	 * Resolves the directory from the database's product path on the first call and creates it,
	 * with parents, if it is missing; later calls reuse the cached File even after setDatabase
	 * changes the database.
	 */
	protected File getLibraryFilesDirectory() {
		if (libraryFilesDirectory == null) {
			libraryFilesDirectory = new File(getDatabase().getProductPath());
			if (!libraryFilesDirectory.exists()){
				libraryFilesDirectory.mkdirs();
			}
		}
		return libraryFilesDirectory;
	}

	public List<UpdateTask> getUpdateTasks() {
		return updateTasks;
	}

	/**
	 * Sums each task's expected bytes; with no tasks the result is 0.
	 */
	private int getBytesExpected() {
		int totalBytes = 0;
		for (UpdateTask updateTask : updateTasks) {
			totalBytes += updateTask.getBytesExpected();
		}
		return totalBytes;
	}

	private int getBytesCompleted() {
		int bytesCompleted = 0;
		for (UpdateTask updateTask : updateTasks) {
			bytesCompleted += updateTask.getBytesProcessed();
		}
		return bytesCompleted;
	}

	public boolean isCanceled() {
		return updateService.isCancelingWork();
	}

	public UpdatableDatabase getDatabase() {
		return database;
	}

	public void setDatabase(UpdatableDatabase database) {
		this.database = database;
	}

	/**
	 * True only when expected bytes are strictly below the free space on the directory's volume;
	 * with 1000 bytes expected and 1000 free it returns false.
	 */
	public boolean hasEnoughFreeSpace() {
		long bytesAvailable = 0;
		if (getLibraryFilesDirectory() !=null) {
			bytesAvailable = getLibraryFilesDirectory().getFreeSpace();
		}
		return getBytesExpected() < bytesAvailable;
	}

	/**
	 * Cancellation is checked once before the loop, and each task's stopIfCanceled runs before its
	 * perform; any exception thrown ends the loop and skips finishDownloadProgress.
	 */
	public void performUpdates() throws UpdateException, UpdateInterruptedException {
		if (!this.isCanceled()) {
			for (UpdateTask updateTask : updateTasks) {
				// Progress is reset to zero before every task except a partial update task.
				if (!(updateTask instanceof PartialUpdateTask)) {
					getDatabase().setProgress(0.0);
				}
				updateTask.stopIfCanceled();
				updateTask.perform();
			}
			// Reached only when every task has run without throwing.
			finishDownloadProgress();
		}
	}

	/**
	 * Example: 300 of 1200 bytes sets status code 10 and progress 0.25. When the two totals are
	 * equal, it sets status 0 unless the status is already -1. The DATASET_UPDATED broadcast is
	 * sent in every case.
	 */
	void updateDatabaseProgressLegacy() {
		double completedBytes = getBytesCompleted();
		double totalBytes = getBytesExpected();
		if (totalBytes > 0 && totalBytes > completedBytes) {
			getDatabase().setStatusCode(10);
			getDatabase().setProgress(completedBytes / totalBytes);
		} else if (totalBytes > 0 && totalBytes == completedBytes && database.getStatusCode() != -1) {
			getDatabase().setStatusCode(0);
		}
		Intent intent = new Intent("DATASET_UPDATED");
		LocalBroadcastManager.getInstance(updateService).sendBroadcast(intent);
	}

	public void refreshProgress() {
		// Allows at most one pass per 250 milliseconds, so frequent calls from tasks do not flood
		// the database with writes and broadcasts.
		if (System.currentTimeMillis() - lastTimeProgressRefreshed > 250) {
			lastTimeProgressRefreshed = System.currentTimeMillis();
			updateDatabaseProgressLegacy();
			// Module download progress is only reported when not in update-only mode.
			if (!application.getAccountManager().getUpdateOnly()) {
				updateDownloadProgress();
			}
		}
	}


	/**
	 * Forces progress to 1.0 and status 0 whatever the byte counts are.
	 */
	void finishLegacyUpdate() {
		getDatabase().setProgress(1.0);
		getDatabase().setStatusCode(0);
		Intent intent = new Intent("DATASET_UPDATED");
		LocalBroadcastManager.getInstance(updateService).sendBroadcast(intent);
	}

	/**
	 * Sends 100 percent with the unzipping type if a listener is set, then finishes the legacy
	 * progress.
	 */
	public void finishDownloadProgress() {
		DownloadProgressListener downloadProgressListener = application.getModuleDownloadProgressListener();
		if (downloadProgressListener != null) {
			downloadProgressListener.onDownloadProgressUpdated(getDatabase().getTitle(),
					100,DownloadProgressListener.Companion.getUNZIPPING());
		}
		finishLegacyUpdate();
	}


	void updateDownloadProgress() {
		DownloadProgressListener downloadProgressListener = application.getModuleDownloadProgressListener();
		String progressType;
		if (downloadProgressListener != null) {
			UpdatableDatabase db = getDatabase();
			int currentProgressPercent = db.getPercentComplete().intValue();
			// Example: a previous value of 41 and a current value of 42 differ by 1, which meets
			// the step, so 42 is reported and stored.
			if (Math.abs(currentProgressPercent - previousDownloadPercent) >= DOWNLOAD_UPDATE_STEP_PERCENT) {
				previousDownloadPercent = currentProgressPercent;
				progressType = DownloadProgressListener.Companion.getDOWNLOADING();
				if (unzipping == true) {
					progressType = DownloadProgressListener.Companion.getUNZIPPING();
				}
				downloadProgressListener.onDownloadProgressUpdated(db.getTitle(), currentProgressPercent,progressType);
			}
		}
	}
}
