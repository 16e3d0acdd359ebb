/*
 * Contract taking a periodic flag and optional module and dataset names to start work.
 */
package com.torretro.android.core.couchbase.usecase.library

interface StartWorkManagerUseCase {
    suspend operator fun invoke(
        periodic: Boolean,
        updatableModuleName: String?,
        datasetToUpdateName: String?,
    )
}
