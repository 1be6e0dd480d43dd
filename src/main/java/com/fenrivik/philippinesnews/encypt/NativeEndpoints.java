package com.fenrivik.philippinesnews.encypt;

// Addresses of the app's servers and its AdMob unit ids.
// The servers are settings (JVM system properties), so that no run calls a fixed address:
//   newspapers.server      base URL of the app server and the scrapper (ends with "/")
//   newspapers.googlenews  Google News host (no trailing slash)
public class NativeEndpoints {
    // AdMob's public test unit ids
    private static final String ADMOB_BANNER_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String ADMOB_NATIVE_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";

    public static String getBaseHosting() {
        return System.getProperty("newspapers.server", "http://localhost:8080/");
    }

    public static String getGoogleNewsHost() {
        return System.getProperty("newspapers.googlenews", "https://news.google.com");
    }

    public static String getAdMobBannerAdsUnitId() {
        return ADMOB_BANNER_UNIT_ID;
    }

    public static String getAdMobNativeAdsUnitId() {
        return ADMOB_NATIVE_UNIT_ID;
    }
}
