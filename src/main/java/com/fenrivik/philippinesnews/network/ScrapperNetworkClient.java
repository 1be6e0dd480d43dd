package com.fenrivik.philippinesnews.network;

import android.content.Context;

import com.fenrivik.philippinesnews.encypt.NativeEndpoints;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

// Retrofit of the scrapper (feeds and articles read from web pages); callbacks on the main thread
public class ScrapperNetworkClient {
    private static Context applicationContext;
    private static Retrofit retrofit;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Retrofit getRetrofit(Context context) {
        String baseUrl = NativeEndpoints.getBaseHosting();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = NetworkClient.build(baseUrl, new OkHttpClient.Builder(), 60);
        }
        return retrofit;
    }
}
