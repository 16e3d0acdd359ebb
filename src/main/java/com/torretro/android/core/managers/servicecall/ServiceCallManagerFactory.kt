/*
 * Creates ServiceCallManager instances; each call returns a new database-backed manager for the
 * given activity.
 */
package com.torretro.android.core.managers.servicecall

import androidx.appcompat.app.AppCompatActivity

class ServiceCallManagerFactory {

    fun getServiceCallManager(activity: AppCompatActivity): ServiceCallManager {

        return ServiceCallManagerDB(activity)

    }

}
