/*
 * Lazily builds one instance from the argument passed to the first getInstance call, using
 * double-checked locking. Arguments passed in later calls are ignored, and the creator is dropped
 * once it has been used.
 */
package com.torretro.android.core.utils

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: (((A) -> T))? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val current = instance
            if (current != null) {
                current
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
