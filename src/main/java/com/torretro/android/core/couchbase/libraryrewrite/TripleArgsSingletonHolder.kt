package com.torretro.android.core.couchbase.libraryrewrite

/**
 * Ensures that class's instance is unique and only accessible in the single application context.
 */
open class TripleArgsSingletonHolder<out T : Any, in A : Any, in B : Any, in C : Any>(
    creator: (A, B, C) -> T
) : SingletonHolder<T, Triple<A, B, C>>({ arg ->
        creator(arg.first, arg.second, arg.third)
    }) {
    /**
     * Return instance of class.
     */
    fun getInstance(arg1: A, arg2: B, arg3: C): T = getInstanceInternal(Triple(arg1, arg2, arg3))
}
