package com.fenrivik.philippinesnews.scratchmodel;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.fenrivik.philippinesnews.BackgroundTaskAsyncCoroutine;
import com.fenrivik.philippinesnews.Model.Country;
import com.fenrivik.philippinesnews.Model.SitesSource;
import com.fenrivik.philippinesnews.Model.article.ArticleScrappe;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.fenrivik.philippinesnews.network.ScrapperNetworkClient;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ModelScratchTest {
    public static class LoopActivity extends Activity {
        @Override
        public void startActivity(Intent intent) {
            Utils.CustomStartActivity(this, intent);
        }
    }

    @Test
    public void customStartDoesNotRecurse() {
        LoopActivity a = Robolectric.buildActivity(LoopActivity.class).setup().get();
        a.startActivity(new Intent("x.y"));
        assertEquals("x.y", Shadows.shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void asyncTask() throws Exception {
        AtomicReference<String> pre = new AtomicReference<>(), bg = new AtomicReference<>(), post = new AtomicReference<>();
        new BackgroundTaskAsyncCoroutine<Void, Integer, String>() {
            @Override public void onPreExecute() { pre.set(Thread.currentThread().getName()); super.onPreExecute(); }
            @Override public String doInBackground(Void... v) { bg.set(Thread.currentThread().getName()); return "r"; }
            @Override public void onPostExecute(String r) { post.set(r + (Looper.myLooper() == Looper.getMainLooper())); }
        }.execute();
        for (int i = 0; i < 100 && post.get() == null; i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
        assertEquals("rtrue", post.get());
        assertTrue(bg.get().startsWith("AsyncTask"));
        System.out.println("pre=" + pre.get() + " bg=" + bg.get());
    }

    @Test
    public void locale() {
        android.content.Context c = LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "fr");
        assertEquals("fr", c.getResources().getConfiguration().getLocales().get(0).getLanguage());
        LocaleHelper.onAttach(RuntimeEnvironment.getApplication());
    }

    @Test
    public void network() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            String p = ex.getRequestURI().toString();
            String body = p.startsWith("/api/countries") ? "[{\"CountryName\":\"Viet\",\"CountryCode\":\"vn\",\"Icon\":\"i\"}]"
                    : p.startsWith("/api/sites") ? "{\"version\":3,\"sites\":[{\"name\":\"A\",\"url\":\"http://a\",\"is_default\":1,\"modify\":0,\"isLeaf\":0,\"feeds\":[{\"name\":\"f\",\"url\":\"http://f\",\"isDirect\":1,\"encoding\":\"utf-8\"}]}]}"
                    : p.startsWith("/scrapper/article") ? "{\"title\":\"T\",\"content\":\"<article>x</article>\",\"publishedTime\":\"2024-05-01T10:00:00Z\"}"
                    : "A*?hl=en " + p;
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close();
        });
        s.start();
        System.setProperty("newspapers.server", "http://127.0.0.1:" + s.getAddress().getPort() + "/");
        try {
            APIService api = NetworkClient.getRetrofit(RuntimeEnvironment.getApplication()).create(APIService.class);
            Response<List<Country>> r = api.getCountryList().execute();
            assertEquals("vn", r.body().get(0).getCountryCode());
            SitesSource ss = api.getSiteListByCountry("vn").execute().body();
            assertEquals(3, ss.version);
            assertEquals(1, ss.getSites()[0].getfeeds()[0].isDirect());
            assertEquals("A*?hl=en /api/hotparams?country=vn", api.getHotTopicAndHotTrendParam("vn").execute().body());
            APIService sc = ScrapperNetworkClient.getRetrofit(RuntimeEnvironment.getApplication()).create(APIService.class);
            ArticleScrappe art = sc.getArticle("http://x/y", true).execute().body();
            assertNotNull(art.publishedTime);
            assertEquals("A*?hl=en /scrapper/links?url=http%3A%2F%2Fx", sc.getLinksByUrl("http://x").execute().body());
            AtomicReference<String> got = new AtomicReference<>();
            api.getAdmobKey().enqueue(new Callback<String>() {
                public void onResponse(Call<String> c, Response<String> rr) { got.set(rr.body() + (Looper.myLooper() == Looper.getMainLooper())); }
                public void onFailure(Call<String> c, Throwable t) { got.set("fail " + t); }
            });
            for (int i = 0; i < 200 && got.get() == null; i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
            assertEquals("A*?hl=en /api/admobkeytrue", got.get());
        } finally {
            s.stop(0);
            System.clearProperty("newspapers.server");
        }
    }
}
