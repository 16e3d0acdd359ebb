package com.torretro.android.core.couchbase.libraryrewrite

/**
 * Ensures that class's instance is unique and only accessible in the single application context.
 */
open class PairArgsSingletonHolder<out T : Any, in A : Any, in B : Any>(creator: (A, B) -> T) :
    SingletonHolder<T, Pair<A, B>>({ arg -> creator(arg.first, arg.second) }) {

    /**
     * Return instance of class.
     */
    fun getInstance(arg1: A, arg2: B): T = getInstanceInternal(arg1 to arg2)
}
