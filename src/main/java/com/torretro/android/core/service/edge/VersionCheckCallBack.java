/*
 * Outcomes and user choices reported by VersionCheckDataManager's version check and its dialogs.
 */
package com.torretro.android.core.service.edge;

public interface VersionCheckCallBack {
    void isCurrent();
    void isStale();
    void hasExpired();
    void isStaleUpdateLater();
    void shouldContinue();
    void hasClickedUpgradeNow();
}
