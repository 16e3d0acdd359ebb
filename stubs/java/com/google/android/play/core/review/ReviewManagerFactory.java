// Stand-in for Play Core's com.google.android.play.core.review.ReviewManagerFactory (the Play Store
// is absent under Robolectric). Its ReviewManager grants every request and completes the review
// flow at once without showing a prompt, as the Play Store does when it chooses not to ask; the
// returned Tasks are already complete.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (activity == null || reviewInfo == null) {
                    throw new IllegalArgumentException("activity and reviewInfo are required");
                }
                return Tasks.forResult(null);
            }
        };
    }
}
