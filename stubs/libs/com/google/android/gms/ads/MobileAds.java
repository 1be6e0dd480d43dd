// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real library: initialisation completes at
// once and is counted.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.concurrent.atomic.AtomicInteger;

public class MobileAds {
    /** For tests: how many times the SDK was initialised. */
    public static final AtomicInteger initializeCount = new AtomicInteger();

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initializeCount.incrementAndGet();
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
