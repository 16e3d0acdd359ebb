/*
 * Acknowledgements the screen sends back once it has handled a one-shot event.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

sealed interface OfflineContentStateEventConsumed {
    object OpenAutoUpdateInfo : OfflineContentStateEventConsumed
}
