/*
 * Callback for showing a wait dialog and reporting a completion flag.
 */
package com.torretro.android.core;

public interface ActiveProductsListener {
    void launchWaitDialog();
    void onActiveProductsCheck(boolean isActiveProductCheckFinished);
}
