package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J11: a newspaper's feeds read in DetailSiteActivity / DetailSitePageFragment. */
@RunWith(RobolectricTestRunner.class)
public class ReadingFeedTest {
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
        Site site = new Site();
        site.SetSiteName(name);
        site.SetSiteURL(feeds[0][1]);
        site.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url=" + feeds[0][1]);
        site.SetIsDefault(1);
        site.setCountryCode("PH");
        ArrayList<SiteItem> items = new ArrayList<>();
        for (String[] feed : feeds) {
            SiteItem item = new SiteItem();
            item.setSiteItemName(feed[0]);
            item.setSiteItemURL(feed[1]);
            item.setSiteItemURLBackup(feed[1]);
            item.setSiteItemNameBackup(feed[0]);
            item.setIsFavorite(Integer.parseInt(feed[2]));
            item.setPosition(items.size());
            item.setIsDefault(1);
            item.setEncoding("utf-8");
            items.add(item);
        }
        site.setSiteItemList(items);
        Site stored = db.InsertSite(site);
        for (SiteItem item : stored.getSiteItemList()) {
            item.setSiteID(stored.getID());
            db.InsertSiteItem(item);
        }
        return stored;
    }

    static ActivityController<DetailSiteActivity> open(Site site) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailSiteActivity.class).putExtra("SITE_ID", site.getID());
        return Robolectric.buildActivity(DetailSiteActivity.class, intent).setup();
    }

    /** The root view of the page fragment at the tab position (selecting the tab first). */
    static View page(DetailSiteActivity activity, int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > position);
        pager.setCurrentItem(position);
        View[] found = new View[1];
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
        Site site = storeSite(db, "Manila Daily Courier",
                new String[]{"Top Stories", base + "manila-courier/rss/top.xml", "0"},
                new String[]{"Nation", base + "manila-courier/atom/nation.xml", "0"},
                new String[]{"Business", base + "manila-courier/business/feed", "1"},
                new String[]{"Latest", base + "cebu-tribune/news-sitemap.xml", "0"});
        DetailSiteActivity activity = open(site).get();
        assertEquals("Manila Daily Courier", activity.getSupportActionBar().getTitle());

        // RSS (direct), Atom (direct), RSS through the scrapper, news sitemap: feed order, stored with their site item
        assertEquals(List.of("Typhoon signal raised over northern Luzon", "Peso steadies as central bank holds rates"),
                titles(page(activity, 0), 2));
        assertEquals(List.of("Typhoon signal raised over northern Luzon"), titles(page(activity, 1), 1));
        assertEquals(List.of("Peso steadies as central bank holds rates"), titles(page(activity, 2), 1));
        assertEquals(List.of("Gilas Pilipinas names basketball pool for Asia Cup",
                "Ferry schedules restored between Cebu and Bohol"), titles(page(activity, 3), 2));

        List<SiteItem> items = db.getSiteItemsBySiteID(site.getID());
        FeedData rss = db.getFeedDatabySiteItemID(items.get(0).getID()).get(0);
        assertEquals(base + "manila-courier/news/typhoon-signal-raised.html", rss.getLink());
        assertEquals(base + "img/typhoon-signal-raised.png", rss.getLinkImage());
        assertTrue(rss.getDescription().startsWith("Weather officials raised wind signal No. 2"));
        FeedData atom = db.getFeedDatabySiteItemID(items.get(1).getID()).get(0);
        assertEquals(base + "manila-courier/news/typhoon-signal-raised.html", atom.getLink());
        assertEquals("2025-06-02T07:45:00+08:00", atom.getPubDateString());
        long loaded = items.get(0).getLoadedTime();
        assertNotEquals(0, loaded);

        // reopened while fresh: the stored items are listed, nothing is downloaded again
        ActivityController<DetailSiteActivity> again = open(site);
        View first = page(again.get(), 0);
        assertEquals(List.of("Typhoon signal raised over northern Luzon", "Peso steadies as central bank holds rates"),
                titles(first, 2));
        assertEquals(loaded, db.getSiteItemsByID(items.get(0).getID()).getLoadedTime());
        assertEquals(View.GONE, ((TextView) first.findViewById(R.id.txtError)).getVisibility());
    }
}
