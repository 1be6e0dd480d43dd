/*
 * Drives the trends page of MainActivity, the keyword search screen and the trend reader under
 * Robolectric. Each test checks what their lists show against data served under the base URL set
 * up before each test. Each test builds an activity and waits through TestSupport.waitFor until an
 * asynchronous load fills a ListView. It then compares the joined titles or the intent started
 * next. The helpers submit words through the toolbar's SearchView, join list titles for a single
 * comparison, and reach a pager fragment's list by position. Trends stored in the database come
 * only from the test itself, because the database is reset first.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.RejectedExecutionException;

/** Trends page, keyword search on Google News, trend reader. */
@RunWith(RobolectricTestRunner.class)
public class HotTopicTrendSearchTest {
    /**
     * Base URL from TestSupport.backend(); expected article links are built on it.
     */
    private String base;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.backend();
        // Cleared before every test, so the trends a test stores are the only ones the trend
        // reader pages through.
        TestSupport.resetDatabase();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Goes through the SearchView in the toolbar's search item, so the same query listener a user
     * triggers runs; passing true to setQuery submits the text as well as setting it.
     */
    static void submit(HotTopicSearchActivity activity, String words) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery(words, true);
    }

    /**
     * Appends each row's FeedData title and a newline, so two rows give "Typhoon\nBasketball\n"
     * and one assertion checks both order and count; a row that is not a FeedData fails the cast.
     */
    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            titles.append(((FeedData) list.getItemAtPosition(i)).getTitle()).append('\n');
        }
        return titles.toString();
    }

    @Test
    public void trendsAreListedARowOpensItsLinkAndTheButtonOpensSearch() throws Exception {
        // a browser with custom tabs is installed
        ComponentName chrome = new ComponentName("com.android.chrome", "CustomTabsService");
        // Registering a service that answers the custom-tabs action makes the app see a
        // custom-tabs browser as installed when it opens a trend's link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(chrome);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(chrome,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Page 2 is the trends page; its fragment may not exist right after the switch, so the
        // test waits for it before reading its view.
        pager.setCurrentItem(2);
        TestSupport.waitFor(() -> HotTopicTest.page(activity, R.id.viewpager, 2) != null);
        View page = HotTopicTest.page(activity, R.id.viewpager, 2).getView();
        ListView list = page.findViewById(R.id.listViewHotTrend);
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 2));
        assertEquals("Typhoon\nBasketball\n", titles(list));

        // Position 1 is the second trend, Basketball; its link must open as ACTION_VIEW on the
        // served article URL.
        list.performItemClick(null, 1, 1);
        Intent opened = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(base + "cebu-tribune/news/gilas-pool-named.html", opened.getDataString());

        page.findViewById(R.id.fabSearch).performClick();
        assertEquals(HotTopicSearchActivity.class.getName(),
                TestSupport.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void submittedWordsListGoogleNewsResultsWhichARefreshOrANewSearchReplaces() throws Exception {
        HotTopicSearchActivity activity = Robolectric.buildActivity(HotTopicSearchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listFeed);
        submit(activity, "typhoon signal");
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 1));
        assertTrue(titles(list).startsWith("Typhoon signal raised over northern Luzon"));
        assertEquals(View.GONE, activity.findViewById(R.id.progessBar).getVisibility());

        // Pull-to-refresh reruns the last query; idling the main looper lets the refresh start
        // before the wait for the progress bar to hide, and a count still at 1 shows the rows were
        // replaced, not appended.
        HotTopicTest.refresh(activity.findViewById(R.id.layout_main), R.id.activity_main_swipe_refresh_layout);
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.progessBar).getVisibility() == View.GONE));
        assertEquals(1, list.getCount());
        // A new query replaces the rows: a single row whose title starts with "Ferry trips".
        submit(activity, "ferry");
        assertTrue(TestSupport.waitFor(() -> titles(list).startsWith("Ferry trips")));
        assertEquals(1, list.getCount());
    }

    @Test
    public void aRefreshThatCannotStartShowsTheError() throws Exception {
        HotTopicSearchActivity activity = Robolectric.buildActivity(HotTopicSearchActivity.class).setup().get();
        // Every task handed to AsyncTask's executor is rejected, so the refresh cannot start and
        // the screen is expected to show txtError.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            throw new RejectedExecutionException("busy");
        });
        try {
            HotTopicTest.refresh(activity.findViewById(R.id.layout_main), R.id.activity_main_swipe_refresh_layout);
            assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.txtError).getVisibility() == View.VISIBLE));
        } finally {
            // Restores the default executor even when the assertion fails, so later tests run
            // their tasks normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /**
     * Returns null until the fragment at that position exists and has a view, so it can be polled
     * inside waitFor without throwing.
     */
    private ListView feedList(DetailHotTrendActivity activity, int position) {
        Fragment fragment = HotTopicTest.page(activity, R.id.pager, position);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.listFeed);
    }

    @Test
    public void trendReaderListsGoogleNewsForTheStoredTrend() throws Exception {
        // Typhoon is stored first and Basketball second; the intent names Basketball and the pager
        // must open on index 1.
        HotTopicTest.storeItem(db, Constanst.hotTrendSiteID, "Typhoon");
        SiteItem basketball = HotTopicTest.storeItem(db, Constanst.hotTrendSiteID, "Basketball");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailHotTrendActivity.class)
                .putExtra("HOT_TREND_KEY", "Basketball");
        DetailHotTrendActivity activity = Robolectric.buildActivity(DetailHotTrendActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        assertTrue(TestSupport.waitFor(() -> feedList(activity, 1) != null && feedList(activity, 1).getCount() == 1));
        assertTrue(titles(feedList(activity, 1)).startsWith("Gilas Pilipinas names basketball pool"));
        // The fetched result is also saved as a single feed row under Basketball's site item.
        assertEquals(1, db.getFeedDatabySiteItemID(basketball.getID()).size());
        // The neighbouring Typhoon page loads too, with two results.
        assertTrue(TestSupport.waitFor(() -> feedList(activity, 0) != null && feedList(activity, 0).getCount() == 2));
    }

    @Test
    public void aTrendWhoseNameHoldsAnotherOpensItsOwnPage() throws Exception {
        // "Typhoon" is a prefix of "Typhoon signal"; the pager must still land on index 1, the
        // trend whose whole name matches the key.
        HotTopicTest.storeItem(db, Constanst.hotTrendSiteID, "Typhoon");
        HotTopicTest.storeItem(db, Constanst.hotTrendSiteID, "Typhoon signal");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailHotTrendActivity.class)
                .putExtra("HOT_TREND_KEY", "Typhoon signal");
        DetailHotTrendActivity activity = Robolectric.buildActivity(DetailHotTrendActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(TestSupport.waitFor(() -> feedList(activity, 1) != null && feedList(activity, 1).getCount() == 1));
    }
}
