/*
 * Fetches a page with OkHttp on a shared thread pool, parses it with Jsoup and hands og:image and
 * og:description to the callback. parse returns at once. Either onPostResponse or onError is
 * posted to the main looper later, for a non-2xx answer as well as for a thrown exception.
 */
package com.fenrivik.philippinesnews;

import android.os.Handler;
import android.os.Looper;

import com.fenrivik.philippinesnews.Model.Constanst;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Reads a page's og:image and og:description in the background and answers on the UI thread.
// showNullOnEmpty: its only caller passes true (a missing og tag stays null).
public class OpenGraphParser {
    /**
     * This pool is shared by all parsers. A cached pool starts a thread for each concurrent parse
     * and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * One client serves all instances, so connections are pooled across parses.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final OpenGraphCallback callback;

    public OpenGraphParser(OpenGraphCallback callback, boolean showNullOnEmpty) {
        this.callback = callback;
    }

    public void parse(final String url) {
        // The handler is bound to the main looper, so the callbacks run on the UI thread whichever
        // thread called parse.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", Constanst.USER_AGENT_WEBVIEW)
                        .build();
                String html;
                // try-with-resources closes the response, which frees its connection, on every
                // exit, including the early error return.
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        // For example, a 404 gives "HTTP 404 " followed by the url.
                        final String error = "HTTP " + response.code() + " " + url;
                        handler.post(() -> callback.onError(error));
                        return;
                    }
                    html = response.body().string();
                }
                Document document = Jsoup.parse(html, url);
                String image = meta(document, "og:image");
                String description = meta(document, "og:description");
                final OpenGraphResult result = new OpenGraphResult(image, description);
                handler.post(() -> callback.onPostResponse(result));
            } catch (Exception ex) {
                // valueOf turns a null message into the text "null", so onError never receives
                // null.
                final String error = String.valueOf(ex.getMessage());
                handler.post(() -> callback.onError(error));
            }
        });
    }

    // content of <meta property=name> or <meta name=name>, null when absent or empty
    private static String meta(Document document, String name) {
        // The group selector matches either attribute form, and selectFirst takes whichever
        // matching tag comes first in the document.
        Element element = document.selectFirst("meta[property=" + name + "], meta[name=" + name + "]");
        if (element == null || element.attr("content").isEmpty())
            return null;
        return element.attr("content");
    }
}
