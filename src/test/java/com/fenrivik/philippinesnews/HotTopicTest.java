/*
 * Tests the hot topics page of the main screen, the hot topic reader (DetailHotTopicActivity) and
 * the Google News request URLs both build. Pages are reached through the tags a
 * FragmentPagerAdapter gives its fragments, topics are stored under Constanst.hotTopicSiteID with
 * storeItem, and pull-to-refresh is triggered by calling the SwipeRefreshLayout listener directly.
 * Failing sources are simulated by pointing the newspapers.server or newspapers.googlenews
 * property at localhost port 1, and every test that changes a property restores it in a finally
 * block. Assertions poll with TestSupport.waitFor because the screens load in the background.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hot topics page, hot topic reader, and the Google News URLs they build. */
@RunWith(RobolectricTestRunner.class)
public class HotTopicTest {
    /**
     * The app's helper instance, shared with the screens under test, so their inserts and deletes
     * are seen here.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // Only starts the backend; its URL is not needed because these tests read from the
        // database and screens.
        TestSupport.backend();
        TestSupport.resetDatabase();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static Fragment page(FragmentActivity activity, int pagerId, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; this
        // returns null until that page has been created.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    /**
     * Stores a topic row under siteId, using the name as its URL too; the returned item carries
     * the ID the database gave it.
     */
    static SiteItem storeItem(DatabaseHelper db, int siteId, String name) {
        SiteItem item = new SiteItem();
        item.setSiteID(siteId);
        item.setSiteItemName(name);
        item.setSiteItemURL(name);
        item.setEncoding("2025-06-02");
        return db.InsertSiteItem(item);
    }

    static void refresh(View root, int swipeId) throws Exception {
        // The listener is a private field, so it is read by reflection; calling onRefresh runs the
        // same code as a swipe without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(swipeId))).onRefresh();
    }

    private ChipGroup chips(MainActivity activity) {
        // The chips live on page 1 of the main screen's view pager.
        return page(activity, R.id.viewpager, 1).getView().findViewById(R.id.chipsHotTopics);
    }

    /**
     * Returns the first chip whose text equals name exactly, or null if none does, which lets
     * tests wait for a chip to appear or vanish.
     */
    private Chip chip(ChipGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            if (chip.getText().toString().equals(name)) return chip;
        }
        return null;
    }

    @Test
    public void serverTopicsBecomeStoredChipsAndAChipOpensTheReader() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The backend returns two topics; waiting for two chips also waits for the page and its
        // view to exist.
        assertTrue(TestSupport.waitFor(() -> chips(activity) != null && chips(activity).getChildCount() == 2));
        List<SiteItem> stored = db.getAllSiteItemByTopic();
        assertEquals(2, stored.size());
        // Topics from the server are stored under the hot topic site ID, not a newspaper's.
        assertEquals(Constanst.hotTopicSiteID, stored.get(0).getSiteID());

        chip(chips(activity), "Basketball").performClick();
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(DetailHotTopicActivity.class.getName(), next.getComponent().getClassName());
        // The chip passes its text as HOT_TOPIC_KEY, which the reader uses to pick its page.
        assertEquals("Basketball", next.getStringExtra("HOT_TOPIC_KEY"));
    }

    @Test
    public void addDialogRefusesEmptyNameAndStoresANewTopic() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> chips(activity) != null && chips(activity).getChildCount() == 2));
        View fab = page(activity, R.id.viewpager, 1).getView().findViewById(R.id.fab);

        fab.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_topic_name)).setText("   ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.title_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getAllSiteItemByTopic().size());

        fab.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_topic_name)).setText(" Gilas Pilipinas ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> chip(chips(activity), "Gilas Pilipinas") != null));
        // a user's topic is stored as a default one and comes first
        assertEquals("Gilas Pilipinas", db.getAllSiteItemByTopic().get(0).getSiteItemName());
        // Two server topics plus the new one.
        assertEquals(3, chips(activity).getChildCount());
    }

    @Test
    public void longPressThenConfirmRemovesTheTopic() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> chips(activity) != null && chips(activity).getChildCount() == 2));
        Chip typhoon = chip(chips(activity), "Typhoon");
        // The close icon is hidden until a long press shows it, so a plain tap cannot delete.
        assertFalse(typhoon.isCloseIconVisible());

        typhoon.performLongClick();
        assertTrue(typhoon.isCloseIconVisible());
        // The close icon only asks; the topic goes when the dialog's positive button is pressed.
        typhoon.performCloseIconClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(TestSupport.waitFor(() -> chip(chips(activity), "Typhoon") == null));
        // The lookup by name returns null once the row is deleted, and one of the two topics
        // remains.
        assertNull(db.getSiteItemsByNameByTopic("Typhoon"));
        assertEquals(1, db.getAllSiteItemByTopic().size());
    }

    @Test
    public void serverDownShowsTheStoredTopics() throws Exception {
        storeItem(db, Constanst.hotTopicSiteID, "Stored topic");
        String server = System.getProperty("newspapers.server");
        // Nothing listens on port 1, so fetching topics fails and the page must fall back to what
        // is stored.
        System.setProperty("newspapers.server", "http://localhost:1/");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(TestSupport.waitFor(() -> chips(activity) != null && chip(chips(activity), "Stored topic") != null));
            // Only the stored topic shows, since the server's two topics never arrive.
            assertEquals(1, chips(activity).getChildCount());
        } finally {
            System.setProperty("newspapers.server", server);
        }
    }

    private ListView feedList(DetailHotTopicActivity activity, int position) {
        Fragment fragment = page(activity, R.id.pager, position);
        // Null until the page fragment and its view exist, so waits can poll it safely.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.listFeed);
    }

    @Test
    public void readerListsGoogleNewsPerTopicStoresItAndTheDrawerJumps() throws Exception {
        storeItem(db, Constanst.hotTopicSiteID, "Typhoon");
        SiteItem basketball = storeItem(db, Constanst.hotTopicSiteID, "Basketball");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailHotTopicActivity.class)
                .putExtra("HOT_TOPIC_KEY", "Basketball");
        DetailHotTopicActivity activity = Robolectric.buildActivity(DetailHotTopicActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Topics are stored Typhoon then Basketball, so opening Basketball selects position 1.
        assertEquals(1, pager.getCurrentItem());

        assertTrue(TestSupport.waitFor(() -> feedList(activity, 1) != null && feedList(activity, 1).getCount() == 1));
        FeedData item = (FeedData) feedList(activity, 1).getItemAtPosition(0);
        // The backend's Google News result for Basketball holds one story.
        assertTrue(item.getTitle().contains("Gilas Pilipinas names basketball pool"));
        // what it fetched is stored under the topic (so read marks and bookmarks stay) ...
        List<FeedData> stored = db.getFeedDatabySiteItemID(basketball.getID());
        assertEquals(1, stored.size());
        assertEquals(item.getLink(), stored.get(0).getLink());
        // ... and a refresh does not repeat it
        View page = page(activity, R.id.pager, 1).getView();
        // A refresh fetches the same story again; the stored copy must not be duplicated and the
        // list must not grow.
        refresh(page, R.id.activity_main_swipe_refresh_layout);
        // The progress bar going to GONE marks that the refresh has finished.
        assertTrue(TestSupport.waitFor(() -> page.findViewById(R.id.progessBarDetailHotTopic).getVisibility() == View.GONE));
        assertEquals(1, feedList(activity, 1).getCount());
        assertEquals(1, db.getFeedDatabySiteItemID(basketball.getID()).size());

        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        // Drawer row 0 is Typhoon; clicking it moves the pager to page 0, whose list then loads
        // two stories.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(TestSupport.waitFor(() -> feedList(activity, 0) != null && feedList(activity, 0).getCount() == 2));
    }

    private DetailHotTopicActivity openReader(String topic) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailHotTopicActivity.class)
                .putExtra("HOT_TOPIC_KEY", topic);
        return Robolectric.buildActivity(DetailHotTopicActivity.class, intent).setup().get();
    }

    @Test
    public void aTopicWhoseNameHoldsAnotherOpensItsOwnPage() throws Exception {
        storeItem(db, Constanst.hotTopicSiteID, "Typhoon");
        storeItem(db, Constanst.hotTopicSiteID, "Typhoon signal");
        DetailHotTopicActivity activity = openReader("Typhoon signal");
        // Typhoon signal contains Typhoon, yet the reader must open position 1, its own page, not
        // the first name it contains.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(TestSupport.waitFor(() -> feedList(activity, 1) != null && feedList(activity, 1).getCount() == 1));
    }

    @Test
    public void aRefreshAfterAFailedLoadHidesTheError() throws Exception {
        storeItem(db, Constanst.hotTopicSiteID, "Typhoon");
        String googleNews = System.getProperty("newspapers.googlenews");
        // Nothing listens on port 1, so page 0's load fails and shows its error text.
        System.setProperty("newspapers.googlenews", "http://localhost:1");
        DetailHotTopicActivity activity = openReader("Typhoon");
        try {
            assertTrue(TestSupport.waitFor(() -> feedList(activity, 0) != null && page(activity, R.id.pager, 0)
                    .getView().findViewById(R.id.txtError).getVisibility() == View.VISIBLE));
        } finally {
            // The property is restored before the refresh, so the refresh reaches the working
            // source.
            System.setProperty("newspapers.googlenews", googleNews);
        }
        View page = page(activity, R.id.pager, 0).getView();
        refresh(page, R.id.activity_main_swipe_refresh_layout);
        assertTrue(TestSupport.waitFor(() -> feedList(activity, 0).getCount() == 2));
        // A successful refresh must hide the error left by the failed load.
        assertEquals(View.GONE, page.findViewById(R.id.txtError).getVisibility());
    }

    @Test
    public void anAdShownBeforeARefreshIsNotInsertedAgain() throws Exception {
        SiteItem typhoon = storeItem(db, Constanst.hotTopicSiteID, "Typhoon");
        // A loaded time of now marks the topic as fresh, so the reader shows the ten stored
        // stories from the database.
        typhoon.setLoadedTime(Utitlites.ConvertDateToLong(new Date()));
        db.UpdateSiteItem(typhoon);
        for (int i = 0; i < 10; i++) {
            db.InsertFeedData(new FeedData(Constanst.hotTopicSiteID, typhoon.getID(), 0, 0, "Story " + i, "", 0, "",
                    "http://localhost:9/" + i, "", null));
        }
        DetailHotTopicActivity activity = openReader("Typhoon");
        // the cached stories and the first ad (after the 7th story)
        assertTrue(TestSupport.waitFor(() -> feedList(activity, 0) != null && feedList(activity, 0).getCount() == 11));
        View page = page(activity, R.id.pager, 0).getView();
        refresh(page, R.id.activity_main_swipe_refresh_layout);
        assertTrue(TestSupport.waitFor(() -> page.findViewById(R.id.progessBarDetailHotTopic).getVisibility() == View.GONE));
        ListView list = feedList(activity, 0);
        // An identity-based set counts ad objects by reference, so one ad object shown in two rows
        // counts only once.
        Set<Object> ads = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < list.getCount(); i++) {
            FeedData row = (FeedData) list.getItemAtPosition(i);
            if (row.getViewType() == FeedData.TYPE_AD) ads.add(row.getNativeAd());
        }
        // After the refresh the list has 14 rows holding two distinct ad objects, so the first ad
        // is not inserted a second time.
        assertEquals(14, list.getCount());
        assertEquals(2, ads.size());
    }

    @Test
    public void closingTheDrawerWithAdsBlockedTellsThePage() throws Exception {
        new Settings(RuntimeEnvironment.getApplication()).setIsAdsBlocked(true);
        storeItem(db, Constanst.hotTopicSiteID, "Typhoon");
        DetailHotTopicActivity activity = openReader("Typhoon");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer state is a private field of the page fragment, read by reflection on page 0.
        Field drawerOpen = DetailHotTopicFragment.class.getDeclaredField("isDrawerOpenState");
        drawerOpen.setAccessible(true);
        // Opening and closing without animation changes the state at once, so it can be checked
        // without waiting.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawerOpen.getBoolean(page(activity, R.id.pager, 0)));
        drawer.closeDrawer(GravityCompat.START, false);
        assertFalse(drawerOpen.getBoolean(page(activity, R.id.pager, 0)));
    }

    @Test
    public void googleNewsUrlsAreWellFormedWithDefaultAndServerParameters() throws Exception {
        // The server thread adds while the test thread reads and clears, so a thread-safe list is
        // used.
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress(0), 0);
        recorder.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // An empty RSS channel is enough: only the request URIs are under test.
            byte[] body = "<rss version=\"2.0\"><channel></channel></rss>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        recorder.start();
        String googleNews = System.getProperty("newspapers.googlenews");
        System.setProperty("newspapers.googlenews", "http://localhost:" + recorder.getAddress().getPort());
        try {
            storeItem(db, Constanst.hotTopicSiteID, "Typhoon");
            Settings settings = new Settings(RuntimeEnvironment.getApplication());
            // the default parameter, then the server's "?ned=..." as SelectNewspapersActivity stores it
            String[] params = {null, "?ned=en_ph&hl=en-PH&gl=PH&ceid=PH:en".substring(1)};
            // Without a stored parameter the URLs use "ned=us&hl=en&gl=US"; with one, the stored
            // string is appended as it is.
            String[] expected = {"ned=us&hl=en&gl=US", "ned=en_ph&hl=en-PH&gl=PH&ceid=PH:en"};
            for (int i = 0; i < 2; i++) {
                // The value stored in round 1 stays in Settings; round 0 runs first so it still
                // sees the default.
                if (params[i] != null) settings.setHotTopicParamURL(params[i]);
                // Cleared before each screen opens, so get(0) is that screen's first request.
                requests.clear();
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailHotTopicActivity.class)
                        .putExtra("HOT_TOPIC_KEY", "Typhoon");
                Robolectric.buildActivity(DetailHotTopicActivity.class, intent).setup();
                assertTrue(TestSupport.waitFor(() -> !requests.isEmpty()));
                // The reader sends the topic as q, then "&" and the parameter.
                assertEquals("/rss/search?q=Typhoon&" + expected[i], requests.get(0));

                requests.clear();
                HotTopicSearchActivity search = Robolectric.buildActivity(HotTopicSearchActivity.class).setup().get();
                HotTopicTrendSearchTest.submit(search, "Typhoon");
                assertTrue(TestSupport.waitFor(() -> !requests.isEmpty()));
                // Search puts the query twice in the path, then "?" and the same parameter.
                assertEquals("/news/rss/explore/section/q/Typhoon/Typhoon?" + expected[i], requests.get(0));
            }
        } finally {
            System.setProperty("newspapers.googlenews", googleNews);
            recorder.stop(0);
        }
    }
}
