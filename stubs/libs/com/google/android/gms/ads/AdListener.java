// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real library. As in the real SDK, the
// callbacks do nothing unless overridden.
package com.google.android.gms.ads;

/**
 * The real class also has onAdImpression, which this stub lacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
