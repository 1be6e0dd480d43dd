package com.fenrivik.philippinesnews.network;

import android.content.Context;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

// Retrofit answering plain strings from absolute URLs (Google News); callbacks on the main thread
public class NetworkClientString {
    private static Context applicationContext;
    private static Retrofit retrofit;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Retrofit getRetrofit(Context context, String baseUrl) {
        if (retrofit == null) {
            retrofit = NetworkClient.build(baseUrl, new OkHttpClient.Builder(), 30);
        }
        return retrofit;
    }
}
