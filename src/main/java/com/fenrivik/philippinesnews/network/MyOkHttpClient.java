package com.fenrivik.philippinesnews.network;

import com.fenrivik.philippinesnews.Model.Constanst;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Downloads a feed the way a desktop browser asks for it (its user agent)
public class MyOkHttpClient {
    private final OkHttpClient client;

    public MyOkHttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    // body of url read in the given encoding, null when the server does not answer 2xx
    public String DownloadFeed(String url, String encoding) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", Constanst.USER_AGENT_WEBVIEW_DESKTOP)
                .header("Accept", "application/rss+xml, application/atom+xml, application/xml, text/xml, text/html, */*")
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null)
                return null;
            return response.body().source().readString(Charset.forName(encoding));
        }
    }
}
