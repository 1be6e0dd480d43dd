package com.fenrivik.philippinesnews.network;

import com.fenrivik.philippinesnews.Model.Constanst;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Downloads a feed the way a desktop browser asks for it (user agent, cookies, redirects)
public class MyOkHttpClient {
    private final OkHttpClient client;

    public MyOkHttpClient() {
        client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    private final Map<String, List<Cookie>> cookieStore = new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        cookieStore.put(url.host(), cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<>();
                    }
                })
                .followRedirects(true)
                .followSslRedirects(true)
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
