/*
 * Checks that the main and detail screens ask for banner and native ads only while ads are not
 * blocked and consent allows. It does this by reading the ad unit IDs recorded on the static lists
 * of AdView and AdLoader, and by counting ad rows in the detail list. setUp resets the database,
 * the consent state and both lists before each test, then stores one site with one feed of eight
 * stories so the detail list has a known size. openDetail waits for that list to fill and returns
 * its feed and ad row counts, which each test asserts.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.encypt.NativeEndpoints;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

/** Banners and native ads are requested only while ads are not blocked and consent allows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAdsTest {
    private Settings settings;
    private Site site;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // Clears ConsentHelper's static consentInformation field through reflection so nothing
        // stored by an earlier test carries over; the field is static, so null is passed as the
        // target.
        Field consent = ConsentHelper.class.getDeclaredField("consentInformation");
        consent.setAccessible(true);
        consent.set(null, null);
        // Consent is granted by default here; detailScreenRequestsNoAdsWithoutConsent turns it off
        // before opening a screen.
        UserMessagingPlatform.canRequestAds = true;
        // Both lists are static and outlive a single test, so they are emptied first; the
        // assertions below compare exact contents.
        AdView.requestedAdUnitIds.clear();
        AdLoader.requestedAdUnitIds.clear();
        settings = new Settings(RuntimeEnvironment.getApplication());

        // a newspaper with one fresh feed of eight stored items (the first native ad goes after the 7th)
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        site = new Site();
        site.SetSiteName("Manila Daily Courier");
        site = db.InsertSite(site);
        SiteItem item = new SiteItem(site.getID(), "Top", "Top", "http://localhost:9/top.xml", "http://localhost:9/top.xml",
                0, 1, 1, Utitlites.ConvertDateToLong(new Date()), 0, "", null);
        db.InsertSiteItem(item);
        for (int i = 0; i < 8; i++) {
            db.InsertFeedData(new FeedData(site.getID(), item.getID(), 0, 0, "Story " + i, "", 0, "",
                    "http://localhost:9/" + i, "", null));
        }
    }

    /** Opens the newspaper's detail screen and returns its first page's {feed rows, ad rows} once loaded. */
    private int[] openDetail(boolean adsExpected) throws Exception {
        // The detail screen is chosen by the SITE_ID extra, using the ID on the Site row that
        // InsertSite returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailSiteActivity.class).putExtra("SITE_ID", site.getID());
        DetailSiteActivity activity = Robolectric.buildActivity(DetailSiteActivity.class, intent).setup().get();
        // A one-element array lets the lambda passed to waitFor hand back the list it finds, since
        // captured locals must be effectively final.
        ListView[] list = new ListView[1];
        TestSupport.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DetailSitePageFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.listFeed);
                }
            }
            // Ready only once a page fragment's list has an adapter with at least the eight stored
            // stories; ad rows may be added later.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() >= 8;
        });
        if (adsExpected) {
            // A count above eight means at least one native ad row has been inserted among the
            // stories.
            TestSupport.waitFor(() -> list[0].getAdapter().getCount() > 8);
        } else {
            // With no ads expected there is no count change to wait for, so it sleeps briefly and
            // calls waitFor once more with a condition already met before counting.
            Thread.sleep(300);
            TestSupport.waitFor(() -> true);
        }
        int ads = 0;
        ListAdapter adapter = list[0].getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row counts as an ad when its FeedData view type is TYPE_AD. For example, 9 rows
            // with one ad give the result {8, 1}.
            ads += ((FeedData) adapter.getItem(i)).getViewType() == FeedData.TYPE_AD ? 1 : 0;
        }
        return new int[]{adapter.getCount() - ads, ads};
    }

    @Test
    public void mainAndDetailScreensRequestBannerAndNativeAds() throws Exception {
        Robolectric.buildActivity(CompactSiteActivity.class).setup();
        // The compact main screen alone requests exactly one banner.
        assertTrue(TestSupport.waitFor(() -> AdView.requestedAdUnitIds.size() == 1));

        int[] rows = openDetail(true);
        // There are two banner requests in all: one from the main screen above and one from the
        // detail screen.
        assertEquals(List.of(NativeEndpoints.getAdMobBannerAdsUnitId(), NativeEndpoints.getAdMobBannerAdsUnitId()),
                AdView.requestedAdUnitIds);
        assertTrue(AdLoader.requestedAdUnitIds.contains(NativeEndpoints.getAdMobNativeAdsUnitId()));
        // All eight stories remain, with exactly one native ad row added.
        assertEquals(8, rows[0]);
        assertEquals(1, rows[1]);
    }

    @Test
    public void blockedAdsAreNeverRequested() throws Exception {
        // Blocking is saved before either screen is built, so neither screen ever sees ads
        // allowed.
        settings.setIsAdsBlocked(true);
        Robolectric.buildActivity(CompactSiteActivity.class).setup();
        int[] rows = openDetail(false);
        assertEquals(8, rows[0]);
        assertEquals(0, rows[1]);
        assertTrue(AdView.requestedAdUnitIds.isEmpty());
        assertTrue(AdLoader.requestedAdUnitIds.isEmpty());
    }

    @Test
    public void detailScreenRequestsNoAdsWithoutConsent() throws Exception {
        // Ads stay unblocked but consent is refused, and only the detail screen is opened.
        UserMessagingPlatform.canRequestAds = false;
        int[] rows = openDetail(false);
        assertEquals(0, rows[1]);
        assertTrue(AdView.requestedAdUnitIds.isEmpty());
        assertTrue(AdLoader.requestedAdUnitIds.isEmpty());
    }
}
