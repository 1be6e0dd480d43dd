// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial), not the real library. The app only
// declares fields of this type; nothing loads or shows an interstitial.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
