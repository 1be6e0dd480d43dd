package com.fenrivik.philippinesnews.network;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

// Retrofit answering plain strings from any base URL (Google News); callbacks on the main thread
public class NetworkClientString {
    private static Context applicationContext;
    private static Retrofit retrofit;
    private static Context retrofitContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Retrofit getRetrofit(Context context, String baseUrl) {
        Context ctx = applicationContext != null ? applicationContext : context.getApplicationContext();
        if (retrofit == null || retrofitContext != ctx || !retrofit.baseUrl().toString().equals(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")) {
            retrofitContext = ctx;
            retrofit = NetworkClient.build(baseUrl, new OkHttpClient.Builder()
                    .cache(new Cache(new File(ctx.getCacheDir(), "http_string"), 10 * 1024 * 1024)), 30);
        }
        return retrofit;
    }
}
