/*
 * Hands lifecycle callbacks, the SD card usage check and the sync-on-startup event to a
 * BaseActivityHelper made for this activity. The helper is started after the framework's onStart
 * and is stopped and destroyed before the framework's own calls.
 */
package com.torretro.android.core.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torretro.android.core.SyncOnStartupEventListener;

import java.util.EventObject;

public class BaseActivity extends FragmentActivity implements
        SyncOnStartupEventListener {

    private BaseActivityHelper mBaseActivityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper exists only from here on, so every other method here depends on onCreate
        // having run first.
        mBaseActivityHelper = new BaseActivityHelper(this);
    }

    @Override
    public void onDestroy() {
        mBaseActivityHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        mBaseActivityHelper.onStart();
    }

    @Override
    public void onStop() {
        mBaseActivityHelper.onStop();
        super.onStop();
    }

    public boolean checkForSdCardUsageError(boolean bShowNotification) {
        return mBaseActivityHelper.checkForSdCardUsageError(bShowNotification);
    }

    @Override
    public boolean onCompletedSyncOnStartup(EventObject e) {
        // The boolean result comes unchanged from the helper.
        return mBaseActivityHelper.onCompletedSyncOnStartup(e);
    }

}
