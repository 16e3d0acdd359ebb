/*
 * Contract for fetching account info from the edge service.
 */
package com.torretro.android.core.domain.usecase

import com.torretro.android.core.model.AccountInfo

interface GetAccountInfoFromEdgeServiceUseCase {
    suspend operator fun invoke(): AccountInfo?
    fun invokeBlocking()

}
