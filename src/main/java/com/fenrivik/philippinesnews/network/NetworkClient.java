/*
 * Caches one Retrofit for the app server and provides the shared build setup that the other client
 * holders in this package also use. getRetrofit rebuilds the cached instance whenever the base URL
 * setting no longer matches, so a changed server property takes effect on the next call.
 */
package com.fenrivik.philippinesnews.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenrivik.philippinesnews.encypt.NativeEndpoints;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

// Retrofit of the app's server: plain strings and JSON; callbacks on the main thread
public class NetworkClient {
    private static Retrofit retrofit;

    public static Retrofit getRetrofit(Context context) {
        String baseUrl = NativeEndpoints.getBaseHosting();
        // Example: after newspapers.server changes, baseUrl() no longer equals the new string, and
        // a fresh Retrofit is built with 30-second timeouts.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = build(baseUrl, new OkHttpClient.Builder(), 30);
        }
        return retrofit;
    }

    // plain strings and JSON, with the given timeouts, callbacks on the main thread
    static Retrofit build(String baseUrl, OkHttpClient.Builder client, int timeoutSeconds) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                        .build())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
