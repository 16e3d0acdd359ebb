package com.torretro.android.core;

/**
 * Implementers get one no-argument callback once the library sync has finished.
 */
public interface SyncCompleteListener {

    /**
     * Action to take after a library sync completes.
     */
    void onSyncComplete();
}
