// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real library.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
