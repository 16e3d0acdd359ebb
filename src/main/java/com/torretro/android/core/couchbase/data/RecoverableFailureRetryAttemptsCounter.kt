/*
 * Holds a process-wide retry count that only this object can change: callers increment it for each
 * retry and reset it to zero.
 */
package com.torretro.android.core.couchbase.data

object RecoverableFailureRetryAttemptsCounter {
    var recoverableFailureRetryAttempts: Int = 0
        private set

    fun upgradeAttemptsCount() {
        recoverableFailureRetryAttempts++
    }

    fun restoreInitialAttemptsCount() {
        recoverableFailureRetryAttempts = 0
    }
}
