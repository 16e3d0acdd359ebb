/*
 * Resolves a SharedPreferencesManager from the Koin scope of the given ComponentCallbacks, as a
 * function object that callers can invoke on demand.
 */
package com.torretro.android.core.activity.v2

import android.content.ComponentCallbacks
import com.torretro.android.core.managers.SharedPreferencesManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class MainActivitySharedPreferencesManagerProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters:(() -> ParametersHolder)?) : () -> SharedPreferencesManager {
    /**
     * Every invocation performs a fresh scope lookup using the stored qualifier and parameter
     * factory.
     */
    override fun invoke(): SharedPreferencesManager = callbacks.getKoinScope().get<SharedPreferencesManager>(qualifier, parameters)
}
