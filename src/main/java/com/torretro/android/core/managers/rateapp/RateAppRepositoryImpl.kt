/*
 * Shows the Google Play in-app review prompt, at most once per 30 days. A cooldown check comes
 * first and reads the last launch time from SharedPreferencesManager. The two Play Tasks are then
 * awaited in order: fetch the ReviewInfo, then launch the flow with it. The launch time is saved
 * only after the launch Task completes. Every outcome comes back as a Result.
 */
package com.torretro.android.core.managers.rateapp

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.Log
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RateAppRepositoryImpl(
    private val context: Context,
    val sharedPrefs: SharedPreferencesManager,
    private val reviewManagerFactory: (Context) -> ReviewManager = ReviewManagerFactory::create,
) : RateAppRepository {

    override suspend fun requestReview(activity: Activity): Result<Unit> {
        // Runs everything on the main dispatcher, so the Task listeners and the Activity-based
        // launch are set up from the main thread.
        return withContext(Dispatchers.Main) {

            if (!wasLaunchedMonthAgo()) {
                return@withContext Result.failure(Exception("Review recently launched"))
            }

            val reviewManager = reviewManagerFactory(context)
            try {
                val request: Task<ReviewInfo> = reviewManager.requestReviewFlow()
                // A failed Task resumes with null rather than throwing, so it reaches the null
                // check below, not the catch.
                val reviewInfo: ReviewInfo? =
                    suspendCoroutine { cont ->
                        request.addOnCompleteListener { task ->
                            cont.resume(if (task.isSuccessful) task.result else null)
                        }
                    }

                if (reviewInfo == null) {
                    return@withContext Result.failure(Exception("Review request failed"))
                }

                // Waits for the launch Task to finish without checking whether it succeeded.
                suspendCoroutine<Unit> { cont ->
                    val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                    flow.addOnCompleteListener {
                        // regardless if the event is shown or not, the user has delt with this and
                        // should not be suggested to do it again for a month
                        sharedPrefs.lastRateAppLaunched = System.currentTimeMillis()

                        cont.resume(Unit)
                    }
                }

                Result.success(Unit)
            } catch (e: Exception) {
                Log.d(
                    "RateApp",
                    "Unable to show review prompt at this time.",
                    e
                )
                Result.failure(e)
            }
        }
    }

    /**
     * Returns true if no launch was ever recorded (0L) or if at least 2592000000 ms have passed.
     * For example, a launch 10 days ago gives 864000000, which is less, so it returns false.
     */
    private fun wasLaunchedMonthAgo(): Boolean {
        if (sharedPrefs.lastRateAppLaunched == 0L) {
            return true
        } else if (System.currentTimeMillis() - sharedPrefs.lastRateAppLaunched < 2592000000) {
            // (1000 * 60 * 60 * 24 * 30) ~= 2592000000
            return false
        }

        return true
    }
}
