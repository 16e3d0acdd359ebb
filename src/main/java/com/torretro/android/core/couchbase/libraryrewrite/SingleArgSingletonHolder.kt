package com.torretro.android.core.couchbase.libraryrewrite

/**
 * Silences the unused-declaration warning for this class.
 */
@Suppress("UNUSED")
/**
 * Ensures that class's instance is unique and only accessible in the single application context.
 */
open class SingleArgSingletonHolder<out T : Any, in A : Any>(creator: (A) -> T) :
    SingletonHolder<T, A>(creator) {

    /**
     * Return instance of class.
     */
    fun getInstance(arg: A): T = getInstanceInternal(arg)
}
