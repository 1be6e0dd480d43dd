// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real library: initialisation completes at
// once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // Called synchronously, unlike the real SDK.
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
