/*
 * Fetches a SharedPreferencesManager from the Koin scope of the given component each time it is
 * invoked. The optional qualifier and parameters are passed along, so a caller can defer the
 * lookup until first use.
 */
package com.torretro.android.core.couchbase.monograph

import android.content.ComponentCallbacks
import com.torretro.android.core.managers.SharedPreferencesManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class MonographFragmentSharedPreferencesProducer(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<SharedPreferencesManager> {

    override operator fun invoke(): SharedPreferencesManager {
        return callbacks.getKoinScope().get(
            (SharedPreferencesManager::class),
            qualifier,
            parameters,
        )
    }
}
