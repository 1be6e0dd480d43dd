/*
 * Robolectric tests of reading one newspaper. A Site and its SiteItem feeds are stored,
 * DetailSiteActivity is opened on the site's ID, and each tab's DetailSitePageFragment downloads,
 * parses, stores and lists its feed. Loading happens in the background, so page and titles poll
 * with TestSupport.waitFor until the pager, the fragment view and a finished list are there. Feeds
 * come either from the TestSupport backend or from a small local HttpServer built by serve. A test
 * can change that server's content between openings to see what comes from the cache and what is
 * fetched again. Other tests cover the error label, ads inserted among rows, a hidden feed and the
 * drawer state, reaching private members by reflection.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** A newspaper's feeds read in DetailSiteActivity / DetailSitePageFragment. */
@RunWith(RobolectricTestRunner.class)
public class ReadingFeedTest {
    /**
     * Backend base URL; the feed URLs passed to storeSite are built under it.
     */
    private String base;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.backend();
        TestSupport.resetDatabase();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores a newspaper the way SelectNewspapersActivity does; feeds are {name, url, isDirect}. */
    static Site storeSite(DatabaseHelper db, String name, String[]... feeds) {
        // The site URL is taken from the first feed, so at least one feed must be passed; an empty
        // feeds array throws ArrayIndexOutOfBoundsException here.
        Site site = new Site();
        site.SetSiteName(name);
        site.SetSiteURL(feeds[0][1]);
        ArrayList<SiteItem> items = new ArrayList<>();
        for (String[] feed : feeds) {
            SiteItem item = new SiteItem();
            item.setSiteItemName(feed[0]);
            item.setSiteItemURL(feed[1]);
            item.setIsFavorite(Integer.parseInt(feed[2])); // the feed's isDirect
            // Position is the item's index in the list, so the tabs follow the order the feeds
            // were passed: 0, 1, 2 and so on.
            item.setPosition(items.size());
            items.add(item);
        }
        site.setSiteItemList(items);
        // InsertSite returns the stored site whose ID the items need. Each item is then given that
        // ID and inserted only after the site row exists.
        Site stored = db.InsertSite(site);
        for (SiteItem item : stored.getSiteItemList()) {
            item.setSiteID(stored.getID());
            db.InsertSiteItem(item);
        }
        return stored;
    }

    static DetailSiteActivity open(Site site) {
        // The newspaper is looked up by the stored site's ID in the SITE_ID extra; setup() runs
        // the activity through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailSiteActivity.class).putExtra("SITE_ID", site.getID());
        return Robolectric.buildActivity(DetailSiteActivity.class, intent).setup().get();
    }

    /** The root view of the page fragment at the tab position (selecting the tab first). */
    static View page(DetailSiteActivity activity, int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager's adapter is filled only after the database is read in the background, so the
        // test waits until there is a page at this position before selecting it.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > position);
        pager.setCurrentItem(position);
        View[] found = new View[1];
        // Polls the fragment manager for the DetailSitePageFragment whose position argument
        // matches and whose view exists; the one-element array carries the view out of the lambda.
        TestSupport.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DetailSitePageFragment && f.getView() != null
                        && f.requireArguments().getInt("position") == position) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static List<String> titles(View page, int count) throws InterruptedException {
        ListView list = page.findViewById(R.id.listFeed);
        // Waits for at least count rows and a hidden progress bar, so a page still loading is not
        // read. With count 0 it waits only for the adapter and the bar, which is how failed tabs
        // are read.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count
                && page.findViewById(R.id.progessBar).getVisibility() == View.GONE);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((FeedData) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void eachTabDownloadsParsesStoresAndListsItsFeed() throws Exception {
        // Tabs follow this order: 0 Top Stories, 1 Nation, 2 Business (flagged 1), 3 Latest.
        Site site = storeSite(db, "Manila Daily Courier",
                new String[]{"Top Stories", base + "manila-courier/rss/top.xml", "0"},
                new String[]{"Nation", base + "manila-courier/atom/nation.xml", "0"},
                new String[]{"Business", base + "manila-courier/business/feed", "1"},
                new String[]{"Latest", base + "cebu-tribune/news-sitemap.xml", "0"});
        DetailSiteActivity activity = open(site);
        View firstPage = page(activity, 0); // the title is set with the tabs, after the database is read in the background
        assertEquals("Manila Daily Courier", activity.getSupportActionBar().getTitle());

        // RSS (direct), Atom (direct), RSS through the scrapper, news sitemap: feed order, stored with their site item
        assertEquals(List.of("Typhoon signal raised over northern Luzon", "Peso steadies as central bank holds rates"),
                titles(firstPage, 2));
        assertEquals(List.of("Typhoon signal raised over northern Luzon"), titles(page(activity, 1), 1));
        assertEquals(List.of("Peso steadies as central bank holds rates"), titles(page(activity, 2), 1));
        assertEquals(List.of("Gilas Pilipinas names basketball pool for Asia Cup",
                "Ferry schedules restored between Cebu and Bohol"), titles(page(activity, 3), 2));

        // The checks below expect items in stored order: index 0 is Top Stories (RSS) and index 1
        // is Nation (Atom).
        List<SiteItem> items = db.getSiteItemsBySiteID(site.getID());
        FeedData rss = db.getFeedDatabySiteItemID(items.get(0).getID()).get(0);
        assertEquals(base + "manila-courier/news/typhoon-signal-raised.html", rss.getLink());
        assertEquals(base + "img/typhoon-signal-raised.png", rss.getLinkImage());
        assertTrue(rss.getDescription().startsWith("Weather officials raised wind signal No. 2"));
        FeedData atom = db.getFeedDatabySiteItemID(items.get(1).getID()).get(0);
        assertEquals(base + "manila-courier/news/typhoon-signal-raised.html", atom.getLink());
        // The Atom publish date is kept as its original string, offset included.
        assertEquals("2025-06-02T07:45:00+08:00", atom.getPubDateString());
        // Downloading recorded a load time on the site item; it is compared again after reopening.
        long loaded = items.get(0).getLoadedTime();
        assertNotEquals(0, loaded);

        // reopened while fresh: the stored items are listed, nothing is downloaded again
        View first = page(open(site), 0);
        assertEquals(List.of("Typhoon signal raised over northern Luzon", "Peso steadies as central bank holds rates"),
                titles(first, 2));
        // An unchanged load time shows the reopened page listed the stored rows without
        // downloading.
        assertEquals(loaded, db.getSiteItemsByID(items.get(0).getID()).getLoadedTime());
        assertEquals(View.GONE, ((TextView) first.findViewById(R.id.txtError)).getVisibility());
    }

    /** Serves the given feed text at every path of a local server. */
    private static HttpServer serve(Supplier<String> feed) throws Exception {
        // Port 0 takes any free port. The handler asks the supplier on every request, so changes
        // to the backing list show up on the next download.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            byte[] body = feed.get().getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, which is what is written, not the
            // string's character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void storedItemsComeBackUntilStaleOrPulledAndRelativeLinksAreMadeAbsolute() throws Exception {
        // CopyOnWriteArrayList lets the server thread join the list while the test thread adds
        // items to it.
        List<String> items = new CopyOnWriteArrayList<>(List.of(rssItem("one", "/news/one.html"), rssItem("two", "news/two.html")));
        HttpServer server = serve(() -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Local</title>"
                + String.join("", items) + "</channel></rss>");
        try {
            String home = "http://localhost:" + server.getAddress().getPort() + "/";
            Site site = storeSite(db, "Local Paper", new String[]{"Latest", home + "feeds/latest.xml", "0"});
            assertEquals(List.of("Local story one", "Local story two"), titles(page(open(site), 0), 2));
            SiteItem item = db.getSiteItemsBySiteID(site.getID()).get(0);
            ArrayList<FeedData> stored = db.getFeedDatabySiteItemID(item.getID());
            // Links are resolved against the feed URL home + "feeds/latest.xml". "/news/one.html"
            // starts at the root and gives home + "news/one.html". The enclosure "/img/one.png"
            // gives home + "img/one.png". "news/two.html" is relative to the feeds/ folder and
            // gives home + "feeds/news/two.html".
            assertEquals(home + "news/one.html", stored.get(0).getLink());
            assertEquals(home + "img/one.png", stored.get(0).getLinkImage());
            assertEquals(home + "feeds/news/two.html", stored.get(1).getLink());

            // fresh cache: a new item on the server is not fetched on reopening; a pull to refresh adds only it
            items.add(0, rssItem("three", "/news/three.html"));
            View reopened = page(open(site), 0);
            assertEquals(List.of("Local story one", "Local story two"), titles(reopened, 2));
            SwipeRefreshLayout swipe = reopened.findViewById(R.id.activity_main_swipe_refresh_layout);
            // The refresh listener is read from SwipeRefreshLayout's private mListener field and
            // called directly, without a swipe gesture.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            // Three rows, not five: only the new item was added, and it is listed first.
            assertEquals(List.of("Local story three", "Local story one", "Local story two"), titles(reopened, 3));

            // stale cache (loaded more than 30 minutes ago): reopening downloads again; an image in escaped HTML
            items.add(0, "<item><title>Local story four</title><link>/news/four.html</link><description>&lt;img src=&quot;"
                    + home + "img/four.jpg?w=300&amp;h=200&quot; /&gt;Story four</description></item>");
            item = db.getSiteItemsByID(item.getID());
            // An old load time makes the cached feed stale, so the next opening downloads again.
            item.setLoadedTime(20200101000000L);
            db.UpdateSiteItem(item);
            assertEquals("Local story four", titles(page(open(site), 0), 4).get(0));
            // Four stored rows: the three earlier items were not stored twice, and story four was
            // added.
            assertEquals(4, db.getFeedDatabySiteItemID(item.getID()).size());
            assertEquals(home + "img/four.jpg?w=300&h=200",
                    db.getFeedDatabySiteItemIDAndUrl(item.getID(), home + "news/four.html").getLinkImage());
            // The new download replaced the old load time with a later one.
            assertTrue(db.getSiteItemsByID(item.getID()).getLoadedTime() > 20200101000000L);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Builds an RSS item titled "Local story <name>" whose description is "Story <name>". Its
     * enclosure points at "/img/<name>.png", relative to the server root.
     */
    private static String rssItem(String name, String link) {
        return "<item><title>Local story " + name + "</title><link>" + link + "</link><description>Story " + name
                + "</description><enclosure url=\"/img/" + name + ".png\" type=\"image/png\" length=\"0\"/></item>";
    }

    @Test
    public void scrapperFeedsNeedTheScrapperAndAnInvalidFeedUrlShowsTheErrorLabel() throws Exception {
        Site site = storeSite(db, "Manila Daily Courier",
                new String[]{"Top Stories", base + "manila-courier/rss/top.xml", "0"},
                new String[]{"Business", base + "manila-courier/business/feed", "1"},
                new String[]{"Missing", base + "manila-courier/missing.xml", "0"},
                new String[]{"Sports", base + "cebu-tribune/sports/", "0"});
        // The newspapers.server property is pointed at a localhost port where the test expects no
        // server, so the feed flagged 1 cannot load. The finally block restores the backend so
        // later tests still reach it.
        System.setProperty("newspapers.server", "http://localhost:1/");
        try {
            DetailSiteActivity activity = open(site);
            View direct = page(activity, 0);
            assertEquals(2, titles(direct, 2).size());
            assertEquals(View.GONE, direct.findViewById(R.id.txtError).getVisibility());
            // Tabs 1 to 3 are all expected to fail: the Business feed that needs the server, a
            // missing XML file and the sports URL. Each lists no rows and shows the error label.
            for (int tab = 1; tab <= 3; tab++) {
                View failed = page(activity, tab);
                assertTrue(titles(failed, 0).isEmpty());
                assertEquals(View.VISIBLE, failed.findViewById(R.id.txtError).getVisibility());
            }
        } finally {
            System.setProperty("newspapers.server", base);
        }
    }

    /**
     * Shows the refresh spinner as a real gesture would, then runs the refresh through
     * HotTopicTest's helper.
     */
    private static void pullToRefresh(View page) throws Exception {
        ((SwipeRefreshLayout) page.findViewById(R.id.activity_main_swipe_refresh_layout)).setRefreshing(true);
        HotTopicTest.refresh(page, R.id.activity_main_swipe_refresh_layout);
    }

    @Test
    public void anAdArrivingBesideListedItemsIsNotInsertedAgainAfterARefresh() throws Exception {
        Site site = storeSite(db, "Manila Daily Courier", new String[]{"Top Stories", base + "manila-courier/rss/top.xml", "0"});
        SiteItem item = db.getSiteItemsBySiteID(site.getID()).get(0);
        item.setLoadedTime(Utitlites.ConvertDateToLong(new Date())); // fresh: the ten stored items are listed as they are
        db.UpdateSiteItem(item);
        // Ten rows, each with its own link, stored under the one site item.
        for (int i = 0; i < 10; i++) {
            db.InsertFeedData(new FeedData(site.getID(), item.getID(), 0, 0, "Stored story " + i, "", 0, "",
                    base + "stored/" + i + ".html", "", null));
        }
        UserMessagingPlatform.canRequestAds = false; // no ads while the page opens
        try {
            View page = page(open(site), 0);
            titles(page, 10);
            // native ads answered after the items are listed (the real SDK answers later than the stand-in)
            Method loadNativeAds = DetailSitePageFragment.class.getDeclaredMethod("loadNativeAds");
            loadNativeAds.setAccessible(true);
            loadNativeAds.invoke(FragmentManager.findFragment(page));
            // One ad row is inserted among the ten stored rows, making eleven.
            titles(page, 11);
            pullToRefresh(page); // the feed's two items: the 12th item gets the second ad
            // Fourteen rows: the eleven, the feed's two downloaded items, and the second ad.
            titles(page, 14);
            ListView list = page.findViewById(R.id.listFeed);
            List<NativeAd> ads = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                FeedData row = (FeedData) list.getAdapter().getItem(i);
                if (row.getViewType() == FeedData.TYPE_AD) {
                    ads.add(row.getNativeAd());
                }
            }
            // Exactly two ad rows holding two different NativeAd objects, so the ad already listed
            // was not inserted a second time.
            assertEquals(2, ads.size());
            assertEquals(2, new HashSet<>(ads).size());
        } finally {
            UserMessagingPlatform.canRequestAds = true;
        }
    }

    @Test
    public void pullingToRefreshAFeedDeletedWhileTheScreenIsOpenDoesNotCrash() throws Exception {
        Site site = storeSite(db, "Manila Daily Courier",
                new String[]{"Top Stories", base + "manila-courier/rss/top.xml", "0"},
                new String[]{"Nation", base + "manila-courier/atom/nation.xml", "0"},
                new String[]{"Latest", base + "cebu-tribune/news-sitemap.xml", "0"});
        DetailSiteActivity activity = open(site);
        page(activity, 0);
        // Index 2 is the Latest feed, hidden after the screen has already built its tabs.
        SiteItem latest = db.getSiteItemsBySiteID(site.getID()).get(2);
        latest.setIsHide(1); // deleted in EditSiteActivity; this screen keeps its tab
        db.UpdateSiteItem(latest);
        View deleted = page(activity, 2);
        // The hidden feed's tab lists no rows.
        assertTrue(titles(deleted, 0).isEmpty());
        pullToRefresh(deleted);
        // The refresh must finish with the spinner off.
        assertFalse(((SwipeRefreshLayout) deleted.findViewById(R.id.activity_main_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void closingTheDrawerWithAdsBlockedTellsThePageItClosed() throws Exception {
        new Settings(RuntimeEnvironment.getApplication()).setIsAdsBlocked(true);
        DetailSiteActivity activity = open(storeSite(db, "Manila Daily Courier",
                new String[]{"Top Stories", base + "manila-courier/rss/top.xml", "0"}));
        Fragment page = FragmentManager.findFragment(page(activity, 0));
        // The page's private record of whether the drawer is open, read by reflection.
        Field drawerOpen = DetailSitePageFragment.class.getDeclaredField("isDrawerOpenState");
        drawerOpen.setAccessible(true);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened and closed with animation off, so the state changes at once and the flag can be
        // read right after.
        drawer.openDrawer(Gravity.LEFT, false);
        assertTrue(drawerOpen.getBoolean(page));
        drawer.closeDrawer(Gravity.LEFT, false);
        assertFalse(drawerOpen.getBoolean(page));
    }

    @Test
    public void atomLinksFoundWithoutAnAlternateLinkKeepTheirCase() throws Exception {
        // The entry has no alternate link, only an enclosure link with an image type and a related
        // link. The related link becomes the article link and the enclosure the image, both
        // resolved against the server root with their upper-case letters kept.
        HttpServer server = serve(() -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Local</title>"
                + "<entry><title>Local story one</title><link rel=\"enclosure\" type=\"image/png\" href=\"/Img/One.png\"/>"
                + "<link rel=\"related\" href=\"/News/Story-One.html\"/><published>2025-06-02T07:45:00+08:00</published>"
                + "<summary>Story one</summary></entry></feed>");
        try {
            String home = "http://localhost:" + server.getAddress().getPort() + "/";
            Site site = storeSite(db, "Local Paper", new String[]{"Latest", home + "feeds/latest.xml", "0"});
            assertEquals(List.of("Local story one"), titles(page(open(site), 0), 1));
            FeedData stored = db.getFeedDatabySiteItemID(db.getSiteItemsBySiteID(site.getID()).get(0).getID()).get(0);
            assertEquals(home + "News/Story-One.html", stored.getLink());
            assertEquals(home + "Img/One.png", stored.getLinkImage());
        } finally {
            server.stop(0);
        }
    }
}
