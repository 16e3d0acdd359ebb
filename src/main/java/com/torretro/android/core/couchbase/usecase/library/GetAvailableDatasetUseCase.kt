/*
 * Contract for a suspending fetch of available datasets that returns nothing.
 */
package com.torretro.android.core.couchbase.usecase.library

interface GetAvailableDatasetUseCase {
    suspend operator fun invoke()
}
