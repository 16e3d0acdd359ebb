/*
 * Acts as a function that gets a NewLibraryViewModelFactory from the Koin scope of the given
 * component each time it is invoked. It passes the optional qualifier and parameters through
 * unchanged.
 */
package com.torretro.android.core.activity.ondemand

import android.content.ComponentCallbacks

import com.torretro.android.core.couchbase.libraryrewrite.NewLibraryViewModelFactory

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class NewLibraryViewModelFactoryLazy(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> NewLibraryViewModelFactory {

    override fun invoke(): NewLibraryViewModelFactory {
        // The scope is looked up again on every call rather than cached, so results follow the
        // component's current scope.
        val scope = callbacks.getKoinScope()
        return scope.get(NewLibraryViewModelFactory::class, qualifier, parameters)
    }
}
