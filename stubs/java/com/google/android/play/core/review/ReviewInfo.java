// Stand-in for Play Core's com.google.android.play.core.review.ReviewInfo: the permission to show a
// review flow, returned by ReviewManager.requestReviewFlow.
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
