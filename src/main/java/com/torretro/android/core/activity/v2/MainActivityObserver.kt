/*
 * Adapts a Boolean callback to the LiveData Observer interface, so two wrappers around the same
 * function compare equal.
 */
package com.torretro.android.core.activity.v2

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

// Observer adapter whose equality and hash follow the wrapped function.
class BottomNavLiveDataObserver(private val observerFunction: (param: Boolean?) -> Unit) : Observer<Boolean>, FunctionAdapter {
    /**
     * The non-null value is forwarded to a callback whose parameter also accepts null.
     */
    override fun onChanged(value: Boolean) {
        observerFunction(value)
    }

    override fun getFunctionDelegate(): Function<*> = observerFunction

    /**
     * Another object counts as equal only if it is both an Observer and a FunctionAdapter with an
     * equal delegate. A plain Observer is never equal.
     */
    override fun equals(other: Any?): Boolean =
        if (other is Observer<*> && other is FunctionAdapter) getFunctionDelegate() == other.getFunctionDelegate() else false

    /**
     * Hashing the same delegate that equals compares keeps equal wrappers in the same hash bucket.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
