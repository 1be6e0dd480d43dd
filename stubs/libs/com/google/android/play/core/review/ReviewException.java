// Stand-in for Google Play In-App Review (com.google.android.play.core.review), not the real library. The stand-in
// never fails, so nothing throws it; the app casts a failed task's exception to it.
package com.google.android.play.core.review;

public class ReviewException extends Exception {
    private final int errorCode;

    public ReviewException(int errorCode) {
        super("Review error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
