/*
 * Contract for a suspending update check with no input and no result.
 */
package com.torretro.android.core.couchbase.usecase.library

interface CheckForUpdatesUseCase {
    suspend operator fun invoke()
}
