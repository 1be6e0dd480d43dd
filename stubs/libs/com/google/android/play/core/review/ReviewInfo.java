// Stand-in for Google Play In-App Review (com.google.android.play.core.review), not the real library.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
