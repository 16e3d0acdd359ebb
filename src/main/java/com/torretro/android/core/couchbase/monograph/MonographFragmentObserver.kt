package com.torretro.android.core.couchbase.monograph

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/** The implementation of [Observer] for adapting a lambda function to an observer. */
@Suppress("FunctionName")
internal class MonographFragmentObserver(
    private val function: Function1<Any?, Unit>,
) : Observer<Any?>, FunctionAdapter {

    /**
     * Required for [androidx.lifecycle.Observer] contract, calls the lambda function associated
     * with this instance.
     */
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Wrappers of the same lambda compare equal, so a second wrapper counts as the same observer.
     */
    override fun equals(other: Any?): Boolean =
        (other is Observer<*> && other is FunctionAdapter) && getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Matches equals, so equal wrappers hash alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
