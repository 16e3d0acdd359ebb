/*
 * Resolves the MonographMoreBottomSheetViewModel through Koin when invoked, so a fragment can
 * obtain it lazily. The store comes from the supplied owner at call time, and the Koin scope comes
 * from the fragment. Creation extras come from the optional extras producer, or else from default
 * extras.
 */
package com.torretro.android.core.couchbase.monograph

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

@OptIn(KoinInternalApi::class)
class MonographFragmentActivityViewModelProducer(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: Function0<ViewModelStoreOwner>,
    private val extrasProducer: Function0<CreationExtras>?,
    private val parameters: ParametersDefinition?,
) : Function0<MonographMoreBottomSheetViewModel> {

    /**
     * Because resolution goes through the owner's ViewModelStore, a model already held there is
     * returned instead of being created again.
     */
    override operator fun invoke(): MonographMoreBottomSheetViewModel {
        val owner = ownerProducer()
        val store = owner.viewModelStore
        // The fallback prefers the owner's defaults when it is a ComponentActivity, such as a host
        // activity; otherwise it uses the fragment's defaults.
        val defaultArguments = extrasProducer?.invoke()
            ?: if (owner is ComponentActivity) {
                owner.defaultViewModelCreationExtras
            } else {
                fragment.defaultViewModelCreationExtras
            }
        val scope = fragment.getKoinScope()
        return resolveViewModel(
            MonographMoreBottomSheetViewModel::class,
            store,
            extras = defaultArguments,
            qualifier = qualifier,
            scope = scope,
            parameters = parameters,
        )
    }
}
