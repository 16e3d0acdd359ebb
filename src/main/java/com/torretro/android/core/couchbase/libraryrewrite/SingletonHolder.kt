/*
 * Lazily creates one instance per holder from the given creator, using double-checked locking. An
 * unlocked volatile read returns an existing instance; otherwise the holder's lock re-checks and
 * creates it. The argument only matters on the first creation, and later calls ignore it.
 */
package com.torretro.android.core.couchbase.libraryrewrite

/**
 * Ensures that class's instance is unique and only accessible in the single application context.
 */
open class SingletonHolder<out T : Any, in A : Any>(creator: (A) -> T) {

    /**
     * Volatile makes the write done inside the lock visible to threads on the unlocked fast path.
     */
    @Volatile
    private var instance: T? = null
    private var creator: ((A) -> T)? = creator

    protected fun getInstanceInternal(arg: A): T {
        val currentInstance = instance
        if (currentInstance != null) {
            return currentInstance
        }

        return synchronized(this) {
            val instanceWhenInsideSync = instance
            if (instanceWhenInsideSync == null) {
                // The non-null assertion holds because creator is only cleared in the same locked
                // step that sets instance.
                val unwrappedCreator = creator!!
                val createdInstance = unwrappedCreator(arg)
                instance = createdInstance
                // Dropping the creator lets the lambda and whatever it captured be collected.
                creator = null
                createdInstance
            } else {
                instanceWhenInsideSync
            }
        }
    }
}
