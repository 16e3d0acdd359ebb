/*
 * Contract for listing subscribed datasets that have not yet expired.
 */
package com.torretro.android.core.domain.usecase

import com.torretro.android.core.dao.UpdatableDatabase

interface GetUnexpiredDatasetsUseCase {
    suspend operator fun invoke(): List<UpdatableDatabase>
}
