/*
 * Contract for loading subscribed modules grouped by display section.
 */
package com.torretro.android.core.domain.usecase

import com.torretro.android.core.dao.UpdatableDatabase

interface GetAllModulesUseCase {
    operator fun invoke(): Map<String, List<UpdatableDatabase>>
}
