/*
 * Robolectric tests of how a newspaper page's rows look and act. open stores rows under one feed
 * marked as just loaded, so the page lists them from the database. The tests then make row views
 * with the adapter's getView and click their parts. They cover the font, image and collapse
 * choices from DetailSiteActivity's menu, and the quick read, bookmark, share and expand actions.
 * They also check links opened in a custom tab or the default browser registered in Robolectric's
 * package manager, a toast when no browser starts, page data fetched on Wi-Fi, and a fetched image
 * kept out of a reused row view.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.fenrivik.philippinesnews.Model.FeedAdapter;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Display settings of DetailSiteActivity's menu, FeedAdapter row actions. */
@RunWith(RobolectricTestRunner.class)
public class ReadingRowsTest {
    private String base;
    private DatabaseHelper db;
    private Settings settings;
    /**
     * The site item the rows are stored under; open sets it, and the tests use it to look rows up
     * by ID and link.
     */
    private SiteItem item;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.backend();
        TestSupport.resetDatabase();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        settings = new Settings(RuntimeEnvironment.getApplication());
    }

    /**
     * The activity from the latest open call; the menu choices and the started-intent checks read
     * it.
     */
    private DetailSiteActivity activity;

    /** Stores the rows (in list order) under a freshly loaded feed and opens the newspaper on it. */
    private ListView open(FeedData... rows) throws Exception {
        Site site = ReadingFeedTest.storeSite(db, "Manila Daily Courier",
                new String[]{"Top Stories", base + "manila-courier/rss/top.xml", "0"});
        item = db.getSiteItemsBySiteID(site.getID()).get(0);
        // A load time of now marks the feed as just loaded, so the page lists the stored rows.
        item.setLoadedTime(Utitlites.ConvertDateToLong(new Date()));
        db.UpdateSiteItem(item);
        // Inserted last to first so the page shows them in argument order. With rows (a, b), b is
        // stored first and the list shows a, then b.
        for (int i = rows.length - 1; i >= 0; i--) {
            rows[i].setSiteID(site.getID());
            rows[i].setSiteItemID(item.getID());
            db.InsertFeedData(rows[i]);
        }
        activity = ReadingFeedTest.open(site);
        ListView list = ReadingFeedTest.page(activity, 0).findViewById(R.id.listFeed);
        // Waits for exactly rows.length rows.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows.length);
        return list;
    }

    static FeedData row(String title, String link, String image) {
        // A row whose description is "About <title>", with a fixed publish date. A null image
        // leaves the row without one, which the image fetch tests need.
        return new FeedData(0, 0, 0, 0, title, "About " + title, 0, "Mon, 02 Jun 2025 07:45:00 +0800", link, image, null);
    }

    private static View view(ListView list, int position) {
        // Builds a new row view, passing no view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean bold(TextView text) {
        // True when the title's typeface has the bold style; unread rows show bold titles.
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /** A browser that answers http links (so CustomTabHelper's default-browser path can start it). */
    static void installBrowser(boolean chrome) {
        // Registers an activity that answers ACTION_VIEW for http links in the default category.
        // With chrome true it also adds a service answering the custom-tabs service action.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, filter);
        if (chrome) {
            ComponentName service = new ComponentName("com.android.chrome", "com.android.chrome.Service");
            pm.addServiceIfNotPresent(service);
            pm.addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        }
    }

    @Test
    public void displayChoicesAreStoredAndAppliedToTheRows() throws Exception {
        ListView list = open(row("Typhoon signal raised over northern Luzon",
                base + "manila-courier/news/typhoon-signal-raised.html", base + "img/typhoon-signal-raised.png"));
        View before = view(list, 0);
        // Defaults: title at 16, image shown, description collapsed.
        assertEquals(16f, ((TextView) before.findViewById(R.id.title)).getTextSize(), 0.01);
        assertEquals(View.VISIBLE, before.findViewById(R.id.imgFeedImage).getVisibility());
        assertEquals(View.GONE, before.findViewById(R.id.description).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_fontsize));
        // Font choice 2 stores size 18; a new row then shows the title at 20 and the description
        // at 18. Image choice 0 stores 0 and the image is hidden. Collapse choice 1 stores 1 and
        // the description is shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_downloadimage));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_collapse_expand));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(18, settings.getTextSize());
        assertEquals(0, settings.getChooseImage());
        assertEquals(1, settings.getCollapseExpand());

        // A newly built view picks up the stored choices.
        View after = view(list, 0);
        assertEquals(20f, ((TextView) after.findViewById(R.id.title)).getTextSize(), 0.01);
        assertEquals(18f, ((TextView) after.findViewById(R.id.description)).getTextSize(), 0.01);
        assertEquals(View.GONE, after.findViewById(R.id.imgFeedImage).getVisibility());
        assertEquals(View.VISIBLE, after.findViewById(R.id.description).getVisibility());
    }

    @Test
    public void rowOpensQuickReadMarksReadBookmarksSharesAndExpands() throws Exception {
        settings.setIsQuickRead(true);
        String link = base + "manila-courier/news/typhoon-signal-raised.html";
        ListView list = open(row("Typhoon signal raised over northern Luzon", link, base + "img/typhoon-signal-raised.png"));
        View row = view(list, 0);
        TextView title = row.findViewById(R.id.title);
        // The unread row's title starts out bold.
        assertTrue(bold(title));

        title.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The link and the site item ID are passed as the FEED_URL and SITE_ITEM_ID_KEY extras.
        assertEquals(link, next.getStringExtra("FEED_URL"));
        assertEquals(item.getID(), next.getIntExtra("SITE_ITEM_ID_KEY", 0));
        // Opening unbolds the title in the same view and stores the row as read.
        assertFalse(bold(title));
        FeedData stored = db.getFeedDatabySiteItemIDAndUrl(item.getID(), link);
        assertEquals(1, stored.getIsRead());

        // The bookmark toggles: the first click stores favorite 1, the second stores 0 again.
        row.findViewById(R.id.img_favorite).performClick();
        assertEquals(1, db.getFeedDatabySiteItemIDAndUrl(item.getID(), link).getIsFavorite());
        row.findViewById(R.id.img_favorite).performClick();
        assertEquals(0, db.getFeedDatabySiteItemIDAndUrl(item.getID(), link).getIsFavorite());

        row.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing starts a chooser that wraps an intent whose EXTRA_TEXT is the article link.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Expand toggles the description between visible and gone.
        row.findViewById(R.id.img_expand).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.description).getVisibility());
        row.findViewById(R.id.img_expand).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.description).getVisibility());
    }

    @Test
    public void googleNewsLinksAndQuickReadOffOpenTheCustomTabOrBrowser() throws Exception {
        settings.setIsQuickRead(true);
        String google = "http://news.google.com/rss/articles/abc";
        String article = base + "manila-courier/news/peso-steadies.html";
        ListView list = open(row("Peso steadies in Google News", google, base + "img/peso-steadies.png"),
                row("Peso steadies as central bank holds rates", article, base + "img/peso-steadies.png"));
        // Only the default browser is registered, with no custom-tabs service.
        installBrowser(false);

        // no Chrome: the default browser gets the link
        view(list, 0).findViewById(R.id.title).performClick();
        // Even with quick read on, the Google News link goes to the browser as ACTION_VIEW with
        // the link as its data.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(google, browser.getDataString());

        // quick read off, Chrome present: a custom tab
        settings.setIsQuickRead(false);
        installBrowser(true);
        // A click on the row's main layout opens the article too, not only a click on the title.
        view(list, 1).findViewById(R.id.layoutMainFeed).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(article, tab.getDataString());
        // The session extra marks the started intent as a custom tab.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void eachCustomTabSharesItsOwnArticle() throws Exception {
        String peso = base + "manila-courier/news/peso-steadies.html";
        String typhoon = base + "manila-courier/news/typhoon-signal-raised.html";
        ListView list = open(row("Peso steadies as central bank holds rates", peso, base + "img/peso-steadies.png"),
                row("Typhoon signal raised over northern Luzon", typhoon, base + "img/typhoon-signal-raised.png"));
        installBrowser(true);
        // Each click builds its own custom tab intent. The second tab's action-button
        // PendingIntent must share the second article, not the first.
        view(list, 0).findViewById(R.id.title).performClick();
        assertEquals(peso, shadowOf(activity).getNextStartedActivity().getDataString());
        view(list, 1).findViewById(R.id.title).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        PendingIntent share = tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
        assertEquals(typhoon, shadowOf(share).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aBrowserThatFailsToStartIsReported() {
        installBrowser(false);
        // A context whose startActivity always throws ActivityNotFoundException, as when no app
        // can open the link.
        Context failing = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                throw new ActivityNotFoundException();
            }
        };
        new CustomTabHelper().openCustomTab(failing, "http://news.example.com/peso-steadies.html");
        assertEquals("No browser available to open this link.", ShadowToast.getTextOfLatestToast());
    }

    private static void wifi() {
        // Gives the active network Wi-Fi transport, which the page data fetch tests set up before
        // binding rows.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    @Test
    public void openGraphFillsAMissingImageAndDescriptionOnWifi() throws Exception {
        wifi();
        String link = base + "cebu-tribune/news/gilas-pool-named.html";
        // Stored with no image, so building its view starts a fetch of the page's data.
        ListView list = open(row("Gilas Pilipinas names basketball pool for Asia Cup", link, null));

        view(list, 0);
        // The fetch writes to the stored row in the background, so the test polls until an image
        // appears.
        assertTrue(TestSupport.waitFor(() -> db.getFeedDatabySiteItemIDAndUrl(item.getID(), link).getLinkImage() != null));
        FeedData stored = db.getFeedDatabySiteItemIDAndUrl(item.getID(), link);
        assertEquals(base + "img/gilas-pool-named.png", stored.getLinkImage());
        assertNotNull(stored.getDescription());
        // The description now comes from the page, no longer the "About" text that row() stored.
        assertFalse(stored.getDescription().startsWith("About"));
    }

    @Test
    public void anImageFetchedForARowStaysOutOfTheRowThatReusedItsView() throws Exception {
        ListView list = open(row("Typhoon signal raised over northern Luzon",
                base + "manila-courier/news/typhoon-signal-raised.html", base + "img/typhoon-signal-raised.png"));
        wifi();
        // Row 0 has no image and a backend link, so binding it on Wi-Fi starts a fetch. Row 1 is a
        // Google News link with no image.
        FeedData fetched = row("Gilas Pilipinas names basketball pool for Asia Cup", base + "cebu-tribune/news/gilas-pool-named.html", null);
        FeedAdapter adapter = new FeedAdapter(activity, R.layout.feed_list_rows, new ArrayList<>(List.of(fetched,
                row("Gilas pool in Google News", "http://news.google.com/rss/articles/gilas", null))), db, 0);
        // The view made for row 0 is passed back to be reused for row 1, so row 0's fetch finishes
        // while that view already shows row 1.
        View reused = adapter.getView(1, adapter.getView(0, null, list), list);
        assertTrue(TestSupport.waitFor(() -> fetched.getLinkImage() != null));
        // The late image lands on row 0's data only and must not show in the view that row 1 now
        // uses.
        assertEquals(View.GONE, reused.findViewById(R.id.imgFeedImage).getVisibility());
    }
}
