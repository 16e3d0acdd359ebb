/*
 * Runs the modules gateway's update check; any outcome or failure comes from the gateway.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.data.ModulesGateway

class CheckForUpdatesUseCaseImpl(private val modulesGateway: ModulesGateway) :
    CheckForUpdatesUseCase {
    override suspend operator fun invoke() {
        modulesGateway.checkForUpdates()
    }
}
