// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization), not the real library.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
