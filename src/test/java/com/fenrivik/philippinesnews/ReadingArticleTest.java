/*
 * Tests the two ways an article is read inside the app. ArticleDetailActivity takes a URL, a site
 * item ID and a title from its intent, then fetches the page from the local test backend and shows
 * its title, publisher, date and an excerpt. When the fetch fails or finds no article, it sends
 * the URL to the browser and finishes. ShowWebViewActivity loads the URL in a WebView under the
 * given title. setUp starts the backend, resets the database and calls
 * ReadingRowsTest.installBrowser(true), and results that arrive later are polled with
 * TestSupport.waitFor.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.text.DateFormat;
import java.time.OffsetDateTime;
import java.util.Date;

/** Quick read (ArticleDetailActivity), in-app web view (ShowWebViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReadingArticleTest {
    /**
     * Root URL of the local backend. Paths such as "manila-courier/..." are appended to it
     * directly.
     */
    private String base;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.backend();
        TestSupport.resetDatabase();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        ReadingRowsTest.installBrowser(true);
    }

    /**
     * Starts the quick-read screen for a URL. The title extra is always "title", so any real title
     * shown later must come from the fetched page.
     */
    private ArticleDetailActivity read(String url, int siteItemId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("FEED_URL", url).putExtra("SITE_ITEM_ID_KEY", siteItemId).putExtra("FEED_TITLE_KEY", "title");
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    @Test
    public void quickReadShowsTheScrappersArticleAndStoresTheBookmark() throws Exception {
        String link = base + "manila-courier/news/typhoon-signal-raised.html";
        // The site and its first site item are stored first. The test then expects the site name
        // as author and finds the feed row by that item's ID when checking the bookmark.
        Site site = ReadingFeedTest.storeSite(db, "Manila Daily Courier", new String[]{"Top Stories", base + "manila-courier/rss/top.xml", "0"});
        SiteItem item = db.getSiteItemsBySiteID(site.getID()).get(0);
        db.InsertFeedData(new FeedData(site.getID(), item.getID(), 0, 0, "Typhoon signal raised over northern Luzon", "",
                0, "", link, null, null));
        ArticleDetailActivity activity = read(link, item.getID());

        TextView title = activity.findViewById(R.id.article_title);
        // The title is polled until it is non-empty, because it is filled in only after the fetch
        // completes.
        assertTrue(TestSupport.waitFor(() -> title.getText().length() > 0));
        assertEquals("Typhoon signal raised over northern Luzon", title.getText().toString());
        assertEquals("Manila Daily Courier", ((TextView) activity.findViewById(R.id.article_author)).getText().toString());
        // The expected text is the page's publish time formatted with the default locale's short
        // date and short time styles.
        Date published = Date.from(OffsetDateTime.parse("2025-06-02T07:45:00+08:00").toInstant());
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(published),
                ((TextView) activity.findViewById(R.id.article_pub_date)).getText().toString());
        WebView webView = activity.findViewById(R.id.webViewArticle);
        // The article body goes through loadDataWithBaseURL. It contains the opening paragraph and
        // the excerpt class but not the later paragraph, and the read-full button stays visible.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Weather officials raised wind signal No. 2 over six provinces in northern Luzon"));
        assertTrue(html.contains("class=\"excerpt\""));
        assertFalse(html.contains("Forecasters expect the storm"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_read_full).getVisibility());

        // bookmark on, then off: what is stored is what the icon shows
        View bookmark = activity.findViewById(R.id.img_favorite);
        bookmark.performClick();
        assertTrue(TestSupport.waitFor(() -> db.getFeedDatabySiteItemIDAndUrl(item.getID(), link).getIsFavorite() == 1));
        bookmark.performClick();
        assertTrue(TestSupport.waitFor(() -> db.getFeedDatabySiteItemIDAndUrl(item.getID(), link).getIsFavorite() == 0));

        // Share starts a chooser whose wrapped intent carries the link as EXTRA_TEXT.
        activity.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Read full hands the link to the browser and closes the quick-read screen.
        activity.findViewById(R.id.button_read_full).performClick();
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedOrShortAnswerOpensTheCustomTabInstead() throws Exception {
        // the scrapper fails on a missing page, and finds no article on a newspaper's home page
        for (String url : new String[]{base + "manila-courier/news/missing.html", base + "manila-courier/"}) {
            ArticleDetailActivity activity = read(url, 0);
            assertTrue(TestSupport.waitFor(activity::isFinishing));
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(url, browser.getDataString());
        }
    }

    @Test
    public void webViewShowsThePageAndItsTitleAndOpensTheBrowser() {
        String url = base + "manila-courier/news/peso-steadies.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebViewActivity.class)
                .putExtra("FEED_URL", url).putExtra("FEED_TITLE_KEY", "Peso steadies as central bank holds rates");
        ShowWebViewActivity activity = Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup().get();
        // The web view loads the URL directly, and the action bar shows the title extra.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Peso steadies as central bank holds rates", activity.getSupportActionBar().getTitle());

        // The "open_default" item reports itself handled and sends the same URL to the browser.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.open_default)));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }
}
