// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real library: a blank banner view that
// "loads" offline, records each request and tells its listener that the ad was loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdView extends FrameLayout {
    /** For tests: the ad unit id of every banner request made by loadAd, in order. */
    public static final List<String> requestedAdUnitIds = new CopyOnWriteArrayList<>();

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        requestedAdUnitIds.add(String.valueOf(adUnitId));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void resume() {
        // a blank banner has nothing to resume
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
