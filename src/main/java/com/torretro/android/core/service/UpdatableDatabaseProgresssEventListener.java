/*
 * Callbacks receiving an EventObject for database update progress and for its finish.
 */
package com.torretro.android.core.service;

import java.util.EventObject;

public interface UpdatableDatabaseProgresssEventListener {

    public void onDatabaseUpdateProgress(EventObject eventObject);

    public void onDatabaseUpdateFinished(EventObject eventObject);
}
