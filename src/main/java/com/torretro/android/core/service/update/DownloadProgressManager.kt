/*
 * Keeps one LiveData progress value for each known download module, looked up by the module-name
 * constants. Download code pushes values through updateProgress, and observers subscribe through
 * getProgress.
 */
package com.torretro.android.core.service.update

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object DownloadProgressManager {
    const val MODULE_DRUGID = "drugid"
    const val MODULE_CALC = "calc"
    const val MODULE_INTERACT = "interact"
    const val MODULE_TRISSELS = "1504_trissels"

    private val calcProgress = MutableLiveData<Int>()
    private val interactProgress = MutableLiveData<Int>()
    private val trisselsProgress = MutableLiveData<Int>()
    private val drugidProgress = MutableLiveData<Int>()

    /**
     * postValue lets this run on background threads, and posts made before the main thread runs
     * can collapse into the latest value. Unknown module names are ignored.
     */
    fun updateProgress(moduleName: String, progress: Int) {
        when(moduleName) {
            MODULE_DRUGID -> drugidProgress.postValue(progress)
            MODULE_CALC -> calcProgress.postValue(progress)
            MODULE_INTERACT -> interactProgress.postValue(progress)
            MODULE_TRISSELS -> trisselsProgress.postValue(progress)
        }
    }

    /**
     * Returns the same instance on every call, so earlier observers keep receiving updates. It
     * returns null for names not listed here.
     */
    fun getProgress(moduleName: String): LiveData<Int>? {
        return when(moduleName){
            MODULE_DRUGID -> drugidProgress
            MODULE_CALC -> calcProgress
            MODULE_INTERACT -> interactProgress
            MODULE_TRISSELS -> trisselsProgress
            else -> null
        }
    }
}
