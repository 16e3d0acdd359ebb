/*
 * A broadcast receiver that, on any intent, starts a new thread calling
 * cleanupLegacyDatabaseMediaFiles on the application's AccountManager. Running the work off
 * onReceive's thread lets the callback return at once. Nothing happens when the application
 * context is not a LexiApplication.
 */
package com.torretro.android.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.model.LexiApplication;

public class OnUpgradeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        runDatabaseMediaFileCleanOnBackgroundThread(context);
    }

    private void runDatabaseMediaFileCleanOnBackgroundThread(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof LexiApplication) {
            // The manager is fetched on the receiving thread and captured by the runnable.
            final AccountManager manager = ((LexiApplication) applicationContext).getAccountManager();
            Runnable databaseMediaFileCleanTask = new Runnable() {

                @Override
                public void run() {
                    manager.cleanupLegacyDatabaseMediaFiles();
                }
            };
            
            new Thread(databaseMediaFileCleanTask).start();
        }
    }
}
