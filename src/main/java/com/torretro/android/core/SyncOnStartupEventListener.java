/*
 * Callback notified with an event once the startup sync completes, returning a boolean.
 */
package com.torretro.android.core;

import java.util.EventObject;

public interface SyncOnStartupEventListener {
    boolean onCompletedSyncOnStartup(EventObject e);
}
