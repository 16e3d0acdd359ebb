/*
 * Contract that builds the menu of extra sections offered for one monograph.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.entities.MonographMenu

interface GetMoreMenuStructureUseCase {

	suspend operator fun invoke(monograph: LexiMonograph): MonographMenu
}
