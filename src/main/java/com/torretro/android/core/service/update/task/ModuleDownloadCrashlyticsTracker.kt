/*
 * Both public entry points return Unit at once and ignore their arguments. The private helpers
 * classify a download as Interact or Trissels by a case-insensitive substring match on either the
 * URL or the module name. They pair each module and outcome with an exception class and a trace
 * string carrying the same message.
 */
package com.torretro.android.core.service.update.task

import retrofit2.HttpException

/**
 * Recorder for Interact/Trissels module download signals; recording is currently a no-op.
 */
object ModuleDownloadCrashlyticsTracker {

    private const val INTERACT_DOWNLOAD_PATH = "interact"
    private const val TRISSELS_DOWNLOAD_PATH = "trissels"

    /**
     * Failures that are not HttpException, such as IO errors, map to 0.
     */
    private fun Throwable.httpCode(): Int = (this as? HttpException)?.code() ?: 0

    /**
     * A match in either argument is enough, for example a URL containing "/INTERACT/" even when
     * the module name is unrelated.
     */
    private fun isInteract(url: String, moduleName: String): Boolean {
        return url.contains(INTERACT_DOWNLOAD_PATH, ignoreCase = true) ||
            moduleName.contains(INTERACT_DOWNLOAD_PATH, ignoreCase = true)
    }

    /**
     * The module name "1504_trissels" used by DownloadProgressManager matches here.
     */
    private fun isTrissels(url: String, moduleName: String): Boolean {
        return url.contains(TRISSELS_DOWNLOAD_PATH, ignoreCase = true) ||
            moduleName.contains(TRISSELS_DOWNLOAD_PATH, ignoreCase = true)
    }

    @JvmStatic
    fun recordNonFatalIfTrackedModuleDownload(url: String, source: String) = Unit

    @JvmStatic
    fun recordNonFatalIfTrackedModuleDownloadFailed(
        url: String,
        moduleName: String,
        source: String,
        throwable: Throwable,
    ) = Unit

    private class InteractDownloadTrackedException : IllegalStateException("Interact module download request")

    private class TrisselsDownloadTrackedException : IllegalStateException("Trissels module download request")

    /**
     * The original failure is kept as the cause, so its stack trace travels with this exception.
     */
    private class InteractDownloadFailedTrackedException(cause: Throwable) :
        IllegalStateException("Interact module download failed", cause)

    private class TrisselsDownloadFailedTrackedException(cause: Throwable) :
        IllegalStateException("Trissels module download failed", cause)

    private const val INTERACT_DOWNLOAD_TRACE = "Interact module download request"

    private const val TRISSELS_DOWNLOAD_TRACE = "Trissels module download request"

    private const val INTERACT_DOWNLOAD_FAILED_TRACE = "Interact module download failed"

    private const val TRISSELS_DOWNLOAD_FAILED_TRACE = "Trissels module download failed"
}
