package com.fenrivik.philippinesnews.network;

import android.content.Context;

import com.fenrivik.philippinesnews.encypt.NativeEndpoints;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

// Retrofit of the scrapper (feeds and articles read from web pages); callbacks on the main thread
public class ScrapperNetworkClient {
    private static Context applicationContext;
    private static Retrofit retrofit;
    private static Context retrofitContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Retrofit getRetrofit(Context context) {
        String baseUrl = NativeEndpoints.getBaseHosting();
        Context ctx = applicationContext != null ? applicationContext : context.getApplicationContext();
        if (retrofit == null || retrofitContext != ctx || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofitContext = ctx;
            retrofit = NetworkClient.build(baseUrl, new OkHttpClient.Builder()
                    .cache(new Cache(new File(ctx.getCacheDir(), "http_scrapper"), 10 * 1024 * 1024)), 60);
        }
        return retrofit;
    }
}
