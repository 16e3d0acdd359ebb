/*
 * Makes sure a product's database lives under the app's chosen files directory. If it does not, it
 * moves the database folder there and records the new name with the account manager. That
 * directory is internal storage when external storage is emulated, and otherwise the app-specific
 * external files directory, which may be null. Pending delete tasks are stopped at the end of each
 * reorganizeFiles call.
 */
package com.torretro.android.core.service.update.task;

import android.os.Environment;

import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.FileUtils;

import java.io.File;

public class ExternalStorageCheck {
  private AccountManager accountManager;
  private UpdatableDatabase database;
  private File filesDir;

  public ExternalStorageCheck(LexiApplication application, UpdatableDatabase database) {
    accountManager = application.getAccountManager();
    this.database = database;
    filesDir = Environment.isExternalStorageEmulated() ? application.getApplicationContext().getFilesDir() : application.getApplicationContext().getExternalFilesDir(null);
  }

  public boolean isUsingCorrectLocation() {
    // The location is judged by a prefix match of the product path against the directory's
    // absolute path.
    return filesDir != null && database != null && database.getProductPath().startsWith(filesDir.getAbsolutePath());
  }

  public void reorganizeFiles() {
    if (filesDir != null && !isUsingCorrectLocation()) {
      File originalFolder = new File(database.getDatabaseName()).getParentFile();

        if (originalFolder.exists()) {
            // The folder is moved only when free space exceeds its size. The database name below
            // is updated whether or not the move happened.
            if (filesDir.getFreeSpace() > FileUtils.size(originalFolder)) {
                // The destination is the files directory plus the product code, the same path the
                // database name is switched to below.
                FileUtils.move(originalFolder, new File(String.format("%s/%s", filesDir, database.getProductCode())));
            }
        }

      database = database.updateDatabaseName(String.format("%s/%s", filesDir.getAbsolutePath(), database.getProductCode()));
      accountManager.updateDatabaseMapItem(database);
    }
    accountManager.stopDeleteTasks();
  }
}
