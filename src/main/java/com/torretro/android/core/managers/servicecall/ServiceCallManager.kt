/*
 * Defines the contract for fetching the history of library documents, delivered asynchronously
 * through a completion listener.
 */
package com.torretro.android.core.managers.servicecall

import androidx.appcompat.app.AppCompatActivity
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.model.LibraryDocument

abstract class ServiceCallManager(activity: AppCompatActivity) {

    abstract fun getHistory(onCompleteListener: OnCompleteListener<List<LibraryDocument>>)

}
