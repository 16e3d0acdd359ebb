/*
 * Contract for deleting a batch of module adapter items in one suspending call.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem

interface DeleteModuleUseCase {
    suspend operator fun invoke(items: List<ModuleDatabaseAdapterItem>)
}
