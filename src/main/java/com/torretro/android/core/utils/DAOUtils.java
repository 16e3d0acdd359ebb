package com.torretro.android.core.utils;

import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.UpdatableDatabase;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the SQLite databases of the account: running creation scripts and deleting every
 * database file.
 */
public class DAOUtils {

    private static final String TAG = "DAOUtils";

    private DAOUtils() {
    }

    /**
     * Runs each statement in order on db. Blank entries, such as the empty line a script split on
     * "\n" ends with, are skipped. The first failing statement throws android.database.SQLException
     * and the rest are not run, so a caller inside a transaction keeps none of them.
     */
    public static void execMultipleSQL(SQLiteDatabase db, String[] sql) {
        for (String statement : sql) {
            if (statement != null && statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    /**
     * Closes and deletes every database of the account: each product database folder, and the
     * history, favorites and notes databases with their journal files. A file that cannot be
     * deleted is logged and the others are still deleted.
     */
    public static void deleteAllDB(AccountManager accountManager) {
        if (accountManager == null) {
            return;
        }
        List<UpdatableDatabase> userDatabases = new ArrayList<>();
        userDatabases.add(accountManager.getHistoryDb());
        userDatabases.add(accountManager.getFavoritesDb());
        userDatabases.add(accountManager.getNotesDb());

        accountManager.closeAll();

        for (UpdatableDatabase book : accountManager.getAllModulesBooks()) {
            // History, favorites and notes sit directly in the managed folder, so they are deleted
            // file by file below and never through their folder.
            if (userDatabases.contains(book)) {
                continue;
            }
            String productPath = book.getProductPath();
            if (productPath != null) {
                File productFolder = new File(productPath);
                if (productFolder.exists()) {
                    FileUtils.delete(productFolder);
                }
            }
        }

        for (UpdatableDatabase database : userDatabases) {
            if (database == null || database.getDatabaseName() == null) {
                continue;
            }
            File file = new File(database.getDatabaseName());
            if (file.exists() && !android.database.sqlite.SQLiteDatabase.deleteDatabase(file)) {
                Log.e(TAG, "Could not delete " + file.getPath());
            }
        }
    }
}
