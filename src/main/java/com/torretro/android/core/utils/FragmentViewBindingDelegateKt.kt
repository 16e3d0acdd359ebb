/*
 * Extension that builds the delegate, so a fragment can declare `val binding by
 * viewBinding(SomeBinding::bind)`, with the factory receiving its root view.
 */
@file:JvmName("FragmentViewBindingDelegateKt")

package com.torretro.android.core.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

public fun <T: ViewBinding> Fragment.viewBinding(bindingFactory: (View) -> T): FragmentViewBindingDelegate<T> {
    return FragmentViewBindingDelegate(this, bindingFactory)
}
