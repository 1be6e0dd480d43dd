// Stand-in for Google Play In-App Review (com.google.android.play.core.review), not the real library: the review
// flow is available at once and completes without showing anything; launches are counted.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.atomic.AtomicInteger;

public class ReviewManager {
    /** For tests: how many review flows were launched. */
    public static final AtomicInteger launchedReviewFlows = new AtomicInteger();

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launchedReviewFlows.incrementAndGet();
        return Tasks.forResult(null);
    }
}
