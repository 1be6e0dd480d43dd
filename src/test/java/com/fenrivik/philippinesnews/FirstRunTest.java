/*
 * Drives the first-run screens under Robolectric against the test backend whose address
 * TestSupport.backend() returns: the country list, the newspaper list, the hand-off to
 * notification topics, the add-more and change-country paths, and the splash screen. Tests chain
 * screens by building the next activity from the Intent the previous one started, so extras such
 * as COUNTRY_CODE and ADD_NEWSPAPERS are checked as they pass along. Results are read back from
 * the same DatabaseHelper and Settings the app writes. Lists fill in the background, so assertions
 * first poll through TestSupport.waitFor or waitWithClock.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fenrivik.philippinesnews.Model.FCMTopic;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** First run, choosing a country and newspapers, adding more, changing country, the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Backend root URL; stored feed URLs are expected to start with it, and it is written back as
     * the server property after every test.
     */
    private String base;
    private Context context;
    private DatabaseHelper db;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        // Starts or reuses the backend before the database is reset, so the base URL is known to
        // every test.
        base = TestSupport.backend();
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        // The app's own helper instance, so rows the screens insert are visible here without
        // reopening anything.
        db = DatabaseHelper.getInstance(context);
        settings = new Settings(context);
    }

    @After
    public void restoreServer() {
        // serverFailureIsRetriedThenReported points the app at its own server; without this reset,
        // later tests would reach a stopped port.
        System.setProperty("newspapers.server", base);
    }

    @Test
    public void chosenCountryAndNewspapersAreStoredAndNotificationTopicsOpen() throws Exception {
        // A stored choice of Singapore must show as the adapter's selection before any click; the
        // click on Philippines below then replaces it.
        settings.setCountryCodeSelected("SG");
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        // The backend offers three countries, listed alphabetically; loadedList waits until all
        // three rows are in the adapter.
        ListView countryList = loadedList(countries, R.id.countryListView, 3);
        assertEquals(Arrays.asList("Philippines", "Singapore", "United States"), rowTexts(countryList, R.id.countryName));
        assertEquals("SG", ((CountryAdapter) countryList.getAdapter()).getSelectedCountry().getCountryCode());

        Intent next = chooseCountry(countries, countryList, "Philippines");
        assertEquals(SelectNewspapersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PH", next.getStringExtra("COUNTRY_CODE"));
        assertEquals("Philippines", next.getStringExtra("COUNTRY_NAME_KEY"));
        // Only the add-more path carries ADD_NEWSPAPERS; a first run must not.
        assertFalse(next.hasExtra("ADD_NEWSPAPERS"));

        SelectNewspapersActivity papers = Robolectric.buildActivity(SelectNewspapersActivity.class, next).setup().get();
        ListView paperList = loadedList(papers, R.id.listViewNewspapers, 3);
        // The toggle must leave row 2 unchecked; waitFor polls because the change is not asserted
        // to happen at once.
        papers.findViewById(R.id.cbBoxUn).performClick();
        assertTrue(TestSupport.waitFor(() -> !rowChecked(paperList, 2)));
        // Checking rows 0 and 2 but not row 1 means only those two newspapers should be stored, in
        // row order.
        setRowChecked(paperList, 0, true);
        setRowChecked(paperList, 2, true);
        papers.findViewById(R.id.btNext).performClick();

        next = TestSupport.nextStarted(papers);
        assertEquals(NotificationTopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SelectNewsPaper", next.getStringExtra("SelectNewsPaper"));
        List<Site> sites = db.getAllSite();
        assertEquals(Arrays.asList("Manila Daily Courier", "Davao Herald"), siteNames(sites));
        // The first run stores its newspapers with the default flag set to 1, unlike the add-more
        // path, which stores 0.
        assertEquals(1, sites.get(0).GetIsDefault());
        assertEquals("PH", sites.get(0).getCountryCode());
        List<SiteItem> feeds = db.getSiteItemsBySiteID(sites.get(0).getID());
        // Manila Daily Courier has three feeds, stored with base-relative URLs in the backend's
        // order; the third, Business, is stored as a favourite.
        assertEquals(Arrays.asList(base + "manila-courier/rss/top.xml", base + "manila-courier/atom/nation.xml",
                base + "manila-courier/business/feed"), feedUrls(feeds));
        assertEquals("Business", feeds.get(2).getSiteItemName());
        assertEquals(1, feeds.get(2).getIsFavorite());
        // Davao Herald has one feed, which is stored under the site's own name and URL.
        List<SiteItem> leaf = db.getSiteItemsBySiteID(sites.get(1).getID());
        assertEquals(Collections.singletonList(base + "davao-herald/feed.xml"), feedUrls(leaf));
        assertEquals("Davao Herald", leaf.get(0).getSiteItemName());
        assertEquals("PH", settings.getCountryCodeSelected());
        assertEquals("Philippines", settings.getCountryNameSelected());
        // Completing the choice records database version 3 in Settings.
        assertEquals(3, settings.getDatabaseVersion());
        // The trends URL is filled in after the next screen starts, so it is polled until
        // non-empty before its value is checked.
        assertTrue(TestSupport.waitFor(() -> !settings.getHotTrendURLNew().isEmpty()));
        assertEquals(base + "trends/rss?geo=PH", settings.getHotTrendURLNew());
        assertEquals("ned=en_ph&hl=en-PH&gl=PH&ceid=PH:en", settings.getHotTopicParamURL());
    }

    @Test
    public void selectionStaysOnItsCountryWhenTheListIsFiltered() throws Exception {
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        ListView countryList = loadedList(countries, R.id.countryListView, 3);
        // Selects by row before filtering, so the test shows the selection follows the country and
        // not the row index.
        clickRow(countryList, "Singapore");
        ((CountryAdapter) countryList.getAdapter()).filter("Sing");
        assertEquals(Collections.singletonList("Singapore"), rowTexts(countryList, R.id.countryName));
        // After filtering, Singapore is row 0 and its row view must still show the checkmark.
        assertEquals(View.VISIBLE, countryList.getAdapter().getView(0, null, countryList).findViewById(R.id.checkmarkIcon).getVisibility());
        assertEquals("SG", ((CountryAdapter) countryList.getAdapter()).getSelectedCountry().getCountryCode());
    }

    @Test
    public void nextWithoutCountryOrNewspaperIsRefused() throws Exception {
        // FR is not among the three countries the backend lists, so no row starts out selected.
        settings.setCountryCodeSelected("FR");
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        loadedList(countries, R.id.countryListView, 3);
        // Next with nothing selected must only toast; no activity is started.
        countries.findViewById(R.id.btNext).performClick();
        assertEquals(context.getString(R.string.select_country), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(countries).getNextStartedActivity());

        Intent intent = new Intent(context, SelectNewspapersActivity.class).putExtra("COUNTRY_CODE", "US")
                .putExtra("COUNTRY_NAME_KEY", "United States");
        SelectNewspapersActivity papers = Robolectric.buildActivity(SelectNewspapersActivity.class, intent).setup().get();
        ListView paperList = loadedList(papers, R.id.listViewNewspapers, 3);
        // Unchecking rows 0 and 2 leaves no newspaper checked, so Next must refuse.
        papers.findViewById(R.id.cbBoxUn).performClick();
        assertTrue(TestSupport.waitFor(() -> !rowChecked(paperList, 0) && !rowChecked(paperList, 2)));
        papers.findViewById(R.id.btNext).performClick();
        // Runs pending main-thread work so the no-newspaper dialog is shown before its title is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.no_newspaper),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A refused Next writes nothing: no sites, and the stored country stays FR instead of
        // becoming US.
        assertEquals(0, db.CountAllSite());
        assertEquals("FR", settings.getCountryCodeSelected());
        assertNull(Shadows.shadowOf(papers).getNextStartedActivity());
    }

    @Test
    public void noConnectionWarnsAndDisablesNext() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the country screen see no connection when it is created.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.no_connection_initial),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the warning must still leave Next disabled, so the user cannot move on
        // offline.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(countries.findViewById(R.id.btNext).isEnabled());
    }

    @Test
    public void serverFailureIsRetriedThenReported() throws Exception {
        // The first `failures` requests get a 500; later ones are answered by fetching the same
        // path from the real backend.
        AtomicInteger failures = new AtomicInteger(1);
        AtomicInteger hits = new AtomicInteger();
        HttpServer flaky = HttpServer.create(new InetSocketAddress(0), 0);
        flaky.createContext("/", exchange -> {
            byte[] body = "down".getBytes();
            int status = 500;
            // With failures at 1, hit 1 fails and hit 2 is served; setting failures to 100 later
            // makes every request fail.
            if (hits.incrementAndGet() > failures.get()) {
                // The request URI starts with a slash and base ends with one, so the first
                // character is dropped before joining them.
                try (InputStream in = new URL(base + exchange.getRequestURI().toString().substring(1)).openStream()) {
                    body = in.readAllBytes();
                    status = 200;
                }
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        flaky.start();
        // Port 0 above lets the system pick a free port; the app reads its server from this
        // property, which restoreServer resets afterwards.
        System.setProperty("newspapers.server", "http://localhost:" + flaky.getAddress().getPort() + "/");
        try {
            SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
            ListView countryList = countries.findViewById(R.id.countryListView);
            // The retry is delayed, so the looper clock must be advanced; a plain waitFor would
            // not let it run.
            assertTrue(waitWithClock(() -> countryList.getAdapter().getCount() == 3));
            // Two hits: the failing first request and one successful retry.
            assertEquals(2, hits.get());

            // a failed newspaper list is retried under one loading dialog, which goes once the list is shown
            hits.set(0);
            // failures is still 1 and hits starts again at 0, so the newspaper list also fails
            // once and then loads on retry.
            Intent intent = new Intent(context, SelectNewspapersActivity.class).putExtra("COUNTRY_CODE", "PH");
            ListView paperList = Robolectric.buildActivity(SelectNewspapersActivity.class, intent).setup().get()
                    .findViewById(R.id.listViewNewspapers);
            assertTrue(waitWithClock(() -> paperList.getAdapter() != null && paperList.getAdapter().getCount() == 3));
            // Checks that none of the dialogs shown so far, the loading dialog included, is still
            // showing once the list is on screen.
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));

            // Every request now fails, so the screen must give up with the error toast.
            failures.set(100);
            hits.set(0);
            Robolectric.buildActivity(SelectNewspapersActivity.class, intent).setup();
            String error = context.getString(R.string.error_mess);
            assertTrue(waitWithClock(() -> error.equals(ShadowToast.getTextOfLatestToast())));
            // Four hits: the first try plus three retries before the error is shown.
            assertEquals(4, hits.get());
            // A failed load stores no sites.
            assertEquals(0, db.CountAllSite());
        } finally {
            flaky.stop(0);
        }
    }

    @Test
    public void addMoreFromCompactScreenAddsAnotherCountrysNewspapers() throws Exception {
        // Sets up an existing user: one stored default Philippine site, a chosen country and an
        // update-check date of now.
        Site stored = new Site();
        stored.SetSiteName("Manila Daily Courier");
        stored.SetSiteURL(base + "manila-courier/");
        stored.SetIsDefault(1);
        stored.setCountryCode("PH");
        db.InsertSite(stored);
        settings.setCountryCodeSelected("PH");
        settings.setCountryNameSelected("Philippines");
        settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
        settings.setFullLayout(0);

        CompactSiteActivity compact = Robolectric.buildActivity(CompactSiteActivity.class).setup().get();
        // The add-more menu item starts the country screen with ADD_NEWSPAPERS set.
        compact.onOptionsItemSelected(new RoboMenuItem(R.id.nav_addmore));
        Intent next = Shadows.shadowOf(compact).getNextStartedActivity();
        assertEquals(SelectCountryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ADD_NEWSPAPERS", false));

        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, next).setup().get();
        next = chooseCountry(countries, loadedList(countries, R.id.countryListView, 3), "Singapore");
        // The country screen passes ADD_NEWSPAPERS on to the newspaper screen along with the new
        // country.
        assertTrue(next.getBooleanExtra("ADD_NEWSPAPERS", false));
        assertEquals("SG", next.getStringExtra("COUNTRY_CODE"));

        SelectNewspapersActivity papers = Robolectric.buildActivity(SelectNewspapersActivity.class, next).setup().get();
        loadedList(papers, R.id.listViewNewspapers, 3);
        // No boxes are changed, so Singapore's three newspapers are stored as the list first shows
        // them, checked.
        papers.findViewById(R.id.btNext).performClick();
        TestSupport.nextStarted(papers);

        List<Site> sites = db.getAllSite();
        // The new sites come after the existing one, in the backend's order.
        assertEquals(Arrays.asList("Manila Daily Courier", "Straits Morning Post", "Lion City Ledger", "Orchard Weekly"),
                siteNames(sites));
        // Newspapers added later are not default ones and keep their own country, SG.
        assertEquals(0, sites.get(1).GetIsDefault());
        assertEquals("SG", sites.get(1).getCountryCode());
        assertEquals(3, db.getSiteItemsBySiteID(sites.get(1).getID()).size());
        // Adding another country's papers leaves the selected country at PH.
        assertEquals("PH", settings.getCountryCodeSelected());
    }

    @Test
    public void changeCountryUnsubscribesTopicsClearsDataAndChoosesAnew() throws Exception {
        // the device starts WorkManager through the merged manifest's startup provider; its job scheduler is the test's
        assertTrue(context.getPackageManager().getProviderInfo(new ComponentName(context,
                "androidx.startup.InitializationProvider"), PackageManager.GET_META_DATA).metaData
                .containsKey("androidx.work.WorkManagerInitializer"));
        // A SynchronousExecutor runs enqueued work on the calling thread, so clearing the data
        // does not depend on a background worker.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // These topic lists are static and so outlive a test; clearing them makes the later
        // equality checks count only this test's calls.
        FirebaseMessaging.subscribedTopics.clear();
        FirebaseMessaging.unsubscribedTopics.clear();
        // Seeds the site and feeds shared with StartupActivityTest, so the clear-down below has
        // sites and feeds to remove.
        StartupActivityTest.storeSiteWithFeeds(context);
        // Two PH topics: ph_breaking marked subscribed (1), ph_sports not (0); only the subscribed
        // one should be unsubscribed.
        for (int i = 1; i <= 2; i++) {
            FCMTopic topic = new FCMTopic();
            topic.setID(i);
            topic.setTopicCode(i == 1 ? "ph_breaking" : "ph_sports");
            topic.setCountryCode("PH");
            topic.setIsSubscribe(i == 1 ? 1 : 0);
            db.InsertFCMTopic(topic);
        }
        // Matches the stored subscribe flag; subscribedTopics must then be empty after the change,
        // which the clear above makes possible.
        FirebaseMessaging.getInstance().subscribeToTopic("ph_breaking");
        settings.setCountryCodeSelected("PH");
        settings.setCountryNameSelected("Philippines");

        UserSettingActivity settingsScreen = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        UserSettingsFragment fragment = (UserSettingsFragment) settingsScreen.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        // The country preference opens the country screen with CHANGE_COUNTRY_KEY set.
        fragment.findPreference("country_preference").performClick();
        Intent next = Shadows.shadowOf(settingsScreen).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("CHANGE_COUNTRY_KEY", false));

        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, next).setup().get();
        ListView countryList = loadedList(countries, R.id.countryListView, 3);
        clickRow(countryList, "Singapore");
        countries.findViewById(R.id.btNext).performClick();
        // With CHANGE_COUNTRY_KEY, Next asks for confirmation naming the chosen country before
        // anything is cleared.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.confirm_country_message, "Singapore"),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        next = TestSupport.nextStarted(countries);
        assertEquals(SelectNewspapersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SG", next.getStringExtra("COUNTRY_CODE"));
        // Only ph_breaking, whose flag was 1, is unsubscribed; ph_sports with flag 0 is left
        // alone.
        assertEquals(Collections.singletonList("ph_breaking"), FirebaseMessaging.unsubscribedTopics);
        assertTrue(FirebaseMessaging.subscribedTopics.isEmpty());
        // Sites, topics and feeds are polled until all three are empty, since none of them is
        // asserted to be gone at once.
        assertTrue(TestSupport.waitFor(() -> db.CountAllSite() == 0 && db.getAllFCMTopic().isEmpty()
                && db.GetCountFeed() == 0));
        // The hot topic parameters and trends URL are reset to empty strings, to be filled in
        // again for the new country.
        assertEquals("", settings.getHotTopicParamURL());
        assertEquals("", settings.getHotTrendURLNew());
    }

    @Test
    public void splashScreenShowsHeadlineAndOpensMainScreen() throws Exception {
        StartupActivityTest.storeSiteWithFeeds(context);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash headline is the stored unread story's title, prefixed by its site name in
        // brackets.
        assertEquals("[Manila Daily Courier] Unread headline",
                ((TextView) splash.findViewById(R.id.txtInstructionText)).getText().toString());
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the main screen, so Back does not return to
        // it.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView siteList = main.findViewById(R.id.siteList);
        // The main screen's site list shows the one stored site once its adapter is set.
        assertTrue(TestSupport.waitFor(() -> siteList.getAdapter() != null && siteList.getAdapter().getCount() == 1));
    }

    /**
     * Waits until the adapter exists and holds exactly `count` rows; a larger count also keeps
     * polling until waitFor gives up, and the assertion fails.
     */
    private static ListView loadedList(Activity activity, int id, int count) throws InterruptedException {
        ListView list = activity.findViewById(id);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        return list;
    }

    /** Clicks the country's row, then Next; returns the screen it opens. */
    private static Intent chooseCountry(Activity activity, ListView list, String name) throws InterruptedException {
        // The country screen's Next needs a selected row, so the click on the row comes first.
        clickRow(list, name);
        activity.findViewById(R.id.btNext).performClick();
        return TestSupport.nextStarted(activity);
    }

    private static void clickRow(ListView list, String name) {
        // The name must be one of the shown rows; indexOf gives -1 otherwise.
        int row = rowTexts(list, R.id.countryName).indexOf(name);
        // Clicks a freshly built row view, which goes through the row's own click handling rather
        // than the ListView's item click.
        list.getAdapter().getView(row, null, list).performClick();
    }

    private static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew by the adapter with no recycled view, so the text reflects
            // the adapter's current data even if the ListView has not laid rows out.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static boolean rowChecked(ListView list, int row) {
        // Reads a freshly built row, so it shows the adapter's checked state for that row rather
        // than a view the ListView may hold.
        return ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.cbBox)).isChecked();
    }

    private static void setRowChecked(ListView list, int row, boolean checked) {
        ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.cbBox)).setChecked(checked);
    }

    private static List<String> siteNames(List<Site> sites) {
        List<String> names = new ArrayList<>();
        for (Site site : sites) names.add(site.GetSiteName());
        return names;
    }

    private static List<String> feedUrls(List<SiteItem> items) {
        List<String> urls = new ArrayList<>();
        for (SiteItem item : items) urls.add(item.getSiteItemURL());
        return urls;
    }

    /** Like TestSupport.waitFor, but lets the main looper's clock run so that delayed retries happen. */
    private static boolean waitWithClock(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds: each advances the looper clock by 100 ms and sleeps 20 ms of real
        // time, so up to 50 s of looper time and about 10 s of sleep.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
