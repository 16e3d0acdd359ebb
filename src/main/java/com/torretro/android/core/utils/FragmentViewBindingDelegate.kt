/*
 * Property delegate that creates a fragment's ViewBinding from its root view on first read and
 * caches it until that view's lifecycle is destroyed. The constructor observes the fragment's
 * lifecycle. On create, it watches viewLifecycleOwnerLiveData and attaches an onDestroy observer
 * to each new view lifecycle that clears the cache. The next read after the view is recreated
 * therefore binds the new view.
 */
package com.torretro.android.core.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewBindingDelegate<T: ViewBinding>(
    private val fragment: Fragment,
    private val bindingFactory: (View) -> T
): ReadOnlyProperty<Fragment, T> {

    /**
     * Null before the first read and again after each view destruction.
     */
    internal var binding: T? = null

    init {
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Observing with the fragment as owner ties this observer to the fragment's
                // lifecycle, and the safe calls skip the null owner emitted when the view goes
                // away.
                fragment.viewLifecycleOwnerLiveData.observe(fragment) { viewLifecycleOwner ->
                    viewLifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {
                            binding = null
                        }
                    })
                }
            }
        })
    }


    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }
        
        val viewLifecycle = thisRef.viewLifecycleOwner.lifecycle
        if (!viewLifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            throw IllegalStateException("Binding is only valid between onCreateView and onDestroyView.")
        }

        // Binds the current root view, which requireView throws for when there is none, and caches
        // the result for later reads.
        return bindingFactory(thisRef.requireView()).also { this.binding = it }
    }
}
