/*
 * Contract for asking the platform to show an in-app review prompt.
 */
package com.torretro.android.core.managers.rateapp

import android.app.Activity

interface RateAppRepository {
    suspend fun requestReview(activity: Activity): Result<Unit>
}
