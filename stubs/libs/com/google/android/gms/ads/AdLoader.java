// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real library: native ad loading works
// offline, records each request and hands blank NativeAds to the forNativeAd listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdLoader {
    /** For tests: the ad unit id of every native ad request made by loadAds, in order. */
    public static final List<String> requestedAdUnitIds = new CopyOnWriteArrayList<>();

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
    }

    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        requestedAdUnitIds.add(String.valueOf(adUnitId));
        for (int i = 0; i < maxNumberOfAds && nativeAdListener != null; i++) {
            nativeAdListener.onNativeAdLoaded(new NativeAd());
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            // loading never fails here, so the failure listener is never called
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
