/*
 * Resolves a NewLibraryViewModelFactory from the Koin scope tied to the given ComponentCallbacks,
 * as a function object that callers invoke to obtain the factory when it is needed.
 */
package com.torretro.android.core.activity.v2

import android.content.ComponentCallbacks
import com.torretro.android.core.couchbase.libraryrewrite.NewLibraryViewModelFactory
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class MainActivityNewLibraryViewModelFactoryProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters:(() -> ParametersHolder)?) : () -> NewLibraryViewModelFactory {
    /**
     * Each call repeats the scope lookup with the stored qualifier and optional parameter factory.
     */
    override fun invoke(): NewLibraryViewModelFactory = callbacks.getKoinScope().get<NewLibraryViewModelFactory>(qualifier, parameters)
}
