/*
 * Exercises the two main screens: MainActivity, with its newspapers page and navigation drawer,
 * and CompactSiteActivity, with a tab per newspaper. It also covers switching between them and the
 * newspaper-list update dialog, after whose Update now the stored database version reads 3. Each
 * test stores newspapers from the served PH list and builds an activity under Robolectric. It then
 * acts through views, popup menus or menu items, and checks the next started intent, the database
 * or the dialog shown. Helpers insert sites the same way in every test, click entries of the
 * latest PopupWindow by menu id, and poll for the update dialog, recognised by its Update now
 * button. Tests that store version 3 expect no dialog; those that leave the version expect one.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.SitesSource;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The full (MainActivity) and compact (CompactSiteActivity) main screens, layout switch, newspaper update. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Context context;
    private DatabaseHelper db;
    /**
     * Reads and writes the stored layout choice, database version, ignored version and last
     * update-check date that the tests set up and check.
     */
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Emptied before each test, so counts such as getAllSite().size() depend only on what the
        // test stores.
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getInstance(context);
        settings = new Settings(context);
    }

    // Newspapers page lists, opens, edits and deletes; the drawer's items; the three pages
    @Test
    public void fullLayoutListsOpensEditsDeletesNewspapersAndDrawerItemsAct() throws Exception {
        // Manila is stored first, so it is row 0; a feed row under its first site item lets the
        // delete check show that items and feeds go with the site.
        List<Site> sites = storeSites("Manila Daily Courier", "Cebu Tribune");
        Site manila = sites.get(0);
        FeedData feed = new FeedData();
        feed.setSiteItemID(manila.getSiteItemList().get(0).getID());
        feed.setTitle("Story");
        feed.setLink("http://x.example/1");
        db.InsertFeedData(feed);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Three pages, with hot topic at index 1 and trends at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.hot_topic), pager.getAdapter().getPageTitle(1));
        assertEquals(main.getString(R.string.trend), pager.getAdapter().getPageTitle(2));
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        assertTrue(search.isSubmitButtonEnabled());
        TextView version = main.findViewById(R.id.textViewAppVersion);
        assertTrue(version.getText().length() > 0);

        ListView list = main.findViewById(R.id.siteList);
        // The list fills asynchronously, so the test waits until the adapter exists and holds both
        // sites.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // Row 0 is built straight from the adapter, so its popup button can be clicked without
        // laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Manila Daily Courier", ((TextView) row.findViewById(R.id.txtSiteName)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent open = TestSupport.nextStarted(main);
        assertEquals(DetailSiteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(manila.getID(), open.getIntExtra("SITE_ID", -1));

        row.findViewById(R.id.button_popup).performClick();
        clickPopupItem(R.id.popup_menu_item_edit);
        Intent edit = TestSupport.nextStarted(main);
        assertEquals(EditSiteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(manila.getID(), edit.getIntExtra("SITE_ID", -1));

        row.findViewById(R.id.button_popup).performClick();
        // Delete removes the site, its site items and their feed data, shrinks the list to one row
        // and toasts the deleted name.
        clickPopupItem(R.id.popup_menu_item_delete);
        assertEquals(1, db.getAllSite().size());
        assertEquals("Cebu Tribune", db.getAllSite().get(0).GetSiteName());
        assertTrue(db.getSiteItemsBySiteID(manila.getID()).isEmpty());
        assertTrue(db.getFeedDatabySiteItemID(feed.getSiteItemID()).isEmpty());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Manila Daily Courier deleted", ShadowToast.getTextOfLatestToast());

        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(FavoriteArticlesActivity.class.getName(), navItem(main, nav, R.id.nav_favorite).getComponent().getClassName());
        assertEquals(UserSettingActivity.class.getName(), navItem(main, nav, R.id.action_settings).getComponent().getClassName());
        Intent add = navItem(main, nav, R.id.nav_addmore);
        assertEquals(SelectCountryActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("ADD_NEWSPAPERS", false));
        assertEquals("market://details?id=" + main.getPackageName(), navItem(main, nav, R.id.nav_rate).getDataString());
        Intent share = navItem(main, nav, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share chooser wraps the send intent, whose text must carry the store link for this
        // package.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + main.getPackageName()));
        // Contact shows a dialog instead of starting an activity; its phone and email rows each
        // start an intent.
        nav.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        contact.findViewById(R.id.layout_phone).performClick();
        assertEquals(Intent.ACTION_DIAL, TestSupport.nextStarted(main).getAction());
        contact.findViewById(R.id.layout_email).performClick();
        assertMailTo(TestSupport.nextStarted(main));
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        // About must show a new dialog, distinct from the contact one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != contact && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // A tab per newspaper, the drawer jumps to a tab, the popup's and the menu's items
    @Test
    public void compactLayoutTabsDrawerPopupAndMenu() throws Exception {
        // Three newspapers give three tabs; version 3 is stored so that no update dialog appears,
        // as the next check confirms.
        storeSites("Manila Daily Courier", "Cebu Tribune", "Davao Herald");
        settings.setDatabaseVersion(3);
        CompactSiteActivity compact = Robolectric.buildActivity(CompactSiteActivity.class).setup().get();
        ViewPager pager = compact.findViewById(R.id.pager);
        assertTrue(TestSupport.waitFor(() -> pager.getAdapter().getCount() == 3));
        // Polls for about two seconds and expects no update dialog at all.
        assertNull(waitForUpdateDialogBriefly(null));
        assertEquals("Cebu Tribune", pager.getAdapter().getPageTitle(1));
        ListView drawer = compact.findViewById(R.id.list_slidermenu);
        // Drawer row 2 selects tab 2.
        drawer.performItemClick(null, 2, 2);
        assertEquals(2, pager.getCurrentItem());

        // For each id, the settings popup and the options menu must start the same intent;
        // comparing the toUri(0) strings compares action, data, component and extras at once.
        int[] ids = {R.id.action_settings, R.id.nav_favorite, R.id.nav_addmore, R.id.nav_rate, R.id.nav_share};
        for (int id : ids) {
            compact.findViewById(R.id.ic_settings).performClick();
            clickPopupItem(id);
            Intent byPopup = TestSupport.nextStarted(compact);
            compact.onOptionsItemSelected(new RoboMenuItem(id));
            Intent byMenu = TestSupport.nextStarted(compact);
            assertEquals(byPopup.toUri(0), byMenu.toUri(0));
        }
        // The loop shows only that both paths agree; these two lines pin what share and rate
        // actually start.
        assertEquals(Intent.ACTION_CHOOSER, launchedBy(compact, R.id.nav_share).getAction());
        assertEquals("market://details?id=" + compact.getPackageName(), launchedBy(compact, R.id.nav_rate).getDataString());

        compact.findViewById(R.id.ic_settings).performClick();
        clickPopupItem(R.id.nav_contact);
        // Through the popup, contact opens a dialog whose email row starts the mail chooser; the
        // options-menu contact item is expected to start that chooser with no dialog click in
        // between.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layout_email).performClick();
        assertMailTo(TestSupport.nextStarted(compact));
        compact.onOptionsItemSelected(new RoboMenuItem(R.id.nav_contact));
        assertMailTo(TestSupport.nextStarted(compact));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        compact.onOptionsItemSelected(new RoboMenuItem(R.id.nav_about));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // The drawer opened and closed before the newspapers are loaded; then their tabs appear
    @Test
    public void compactDrawerOpenedAndClosedBeforeTheNewspapersLoad() throws Exception {
        storeSites("Manila Daily Courier");
        settings.setDatabaseVersion(3);
        // Built with create, start and resume only, skipping the postCreate and visible steps of
        // setup(), so the drawer can move while the newspapers may still be loading.
        CompactSiteActivity compact = Robolectric.buildActivity(CompactSiteActivity.class).create().start().resume().get();
        DrawerLayout drawer = compact.findViewById(R.id.drawer_layout);
        // The activity was never made visible, so the drawer is measured and laid out at 480 by
        // 480 by hand before opening and closing it without animation.
        int size = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        drawer.measure(size, size);
        drawer.layout(0, 0, 480, 480);
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        ViewPager pager = compact.findViewById(R.id.pager);
        assertTrue(TestSupport.waitFor(() -> pager.getAdapter().getCount() == 1));
    }

    // Each screen's switch opens the other one, Settings' layout choice restarts the app, the next launch follows it
    @Test
    public void switchLayoutBothWaysIsRememberedAtNextLaunch() throws Exception {
        storeSites("Manila Daily Courier");
        settings.setDatabaseVersion(3);

        // The full screen's switch starts the compact screen and finishes itself; a fresh launch
        // then opens the compact screen, so the choice was stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch));
        assertEquals(CompactSiteActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(CompactSiteActivity.class.getName(), launchedScreen());

        CompactSiteActivity compact = Robolectric.buildActivity(CompactSiteActivity.class).setup().get();
        compact.findViewById(R.id.ic_settings).performClick();
        clickPopupItem(R.id.action_switch);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(compact).getComponent().getClassName());
        assertTrue(compact.isFinishing());
        assertEquals(MainActivity.class.getName(), launchedScreen());

        // With the stored layout set to 0, the compact screen's switch must store 1 while it opens
        // the full screen.
        settings.setFullLayout(0);
        compact = Robolectric.buildActivity(CompactSiteActivity.class).setup().get();
        compact.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(compact).getComponent().getClassName());
        assertEquals(1, settings.getFullLayout());

        UserSettingActivity settingsScreen = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        // Runs pending main-looper work before the preference fragment is looked up in its
        // container.
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settingsScreen.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        Preference layout = fragment.findPreference("FULL_LAYOUT_KEY");
        // The listener must accept "0", restart through StartupActivity, and leave the compact
        // screen as the one the next launch opens.
        assertTrue(layout.callChangeListener("0"));
        assertEquals(StartupActivity.class.getName(), TestSupport.nextStarted(settingsScreen).getComponent().getClassName());
        assertEquals(CompactSiteActivity.class.getName(), launchedScreen());
    }

    // The server's newer list → dialog of new/updated/deleted newspapers; "Update now" applies exactly these
    @Test
    public void updateNowAppliesNewUpdatedAndDeletedNewspapers() throws Exception {
        // Manila's third stored item is replaced by a "Sports" item at position 2, so its stored
        // feeds no longer match the served ones and it is listed as updated.
        Site manila = storeSites("Manila Daily Courier", "Luzon Evening Star").get(0);
        db.DeleteSiteItem(manila.getSiteItemList().get(2));
        SiteItem dropped = item("Sports", TestSupport.backend() + "manila-courier/sports/", 2);
        dropped.setSiteID(manila.getID());
        db.InsertSiteItem(dropped);
        // Old Gazette and My Own Blog differ only in isDefault, 1 against 0; Old Gazette must
        // appear under Delete and My Own Blog must survive the update.
        Site gone = localSite("Old Gazette", 1);
        localSite("My Own Blog", 0);

        CompactSiteActivity compact = Robolectric.buildActivity(CompactSiteActivity.class).setup().get();
        AlertDialog dialog = waitForUpdateDialog(null);
        // The dialog's detail text joins the names of each group with commas under New, Update and
        // Delete.
        String detail = ((TextView) dialog.findViewById(R.id.txtMoreDetail)).getText().toString();
        assertTrue(detail, detail.contains("New: Cebu Tribune,Davao Herald"));
        assertTrue(detail, detail.contains("Update: Manila Daily Courier"));
        assertTrue(detail, detail.contains("Delete: Luzon Evening Star,Old Gazette"));

        dialog.findViewById(R.id.btnUpdateNow).performClick();
        // The update runs asynchronously; the stored version reaching 3 marks it done.
        assertTrue(TestSupport.waitFor(() -> settings.getDatabaseVersion() == 3));
        List<String> names = new ArrayList<>();
        for (Site site : db.getAllSite()) names.add(site.GetSiteName());
        // Manila, Cebu Tribune, Davao Herald and My Own Blog remain: Luzon Evening Star and Old
        // Gazette were deleted, and the two new sites were added.
        assertEquals(4, names.size());
        assertTrue(names.contains("Cebu Tribune") && names.contains("Davao Herald") && names.contains("My Own Blog"));
        assertFalse(names.contains("Old Gazette") || names.contains("Luzon Evening Star"));
        List<String> feeds = new ArrayList<>();
        for (SiteItem item : db.getSiteItemsBySiteID(manila.getID())) feeds.add(item.getSiteItemName());
        // Manila's items now match the served feeds in order, and the added Sports item is gone.
        assertEquals(List.of("Top Stories", "Nation", "Business"), feeds);
        assertTrue(db.getSiteItemsBySiteID(gone.getID()).isEmpty());
        // New sites are stored with their items too; Cebu Tribune is found by its served URL and
        // has two.
        assertEquals(2, db.getSiteItemsBySiteID(db.getSiteByURL(TestSupport.backend() + "cebu-tribune/").getID()).size());
        ViewPager pager = compact.findViewById(R.id.pager);
        // The compact screen's tabs follow the update to four sites.
        assertTrue(TestSupport.waitFor(() -> pager.getAdapter().getCount() == 4));
    }

    // "Remind later" asks again at the next check; "No thanks" stores the version and it is not offered again
    @Test
    public void remindLaterAsksAgainNoThanksSkipsTheVersion() throws Exception {
        // The database version is not set here and stays 1 (checked below), so the first launch
        // offers the update.
        storeSites("Manila Daily Courier");

        Robolectric.buildActivity(CompactSiteActivity.class).setup();
        AlertDialog first = waitForUpdateDialog(null);
        // Remind later only closes the dialog: no version is ignored and the stored version is
        // unchanged.
        first.findViewById(R.id.btnRemindLate).performClick();
        assertFalse(first.isShowing());
        assertEquals(0, settings.getDatabaseVersionIgnoreKey());
        assertEquals(1, settings.getDatabaseVersion());

        // Resetting the last check date to 0 lets the next launch check for updates again.
        settings.setUpdateCheckDate(0);
        Robolectric.buildActivity(CompactSiteActivity.class).setup();
        // Passing the closed first dialog makes the wait succeed only on a newly shown one.
        AlertDialog second = waitForUpdateDialog(first);
        // No thanks stores the offered version 3 as ignored and applies nothing, leaving one site.
        second.findViewById(R.id.btnNoThanks).performClick();
        assertEquals(3, settings.getDatabaseVersionIgnoreKey());
        assertEquals(1, db.getAllSite().size());

        settings.setUpdateCheckDate(0);
        Robolectric.buildActivity(CompactSiteActivity.class).setup();
        // With version 3 ignored, the next check shows no dialog.
        assertNull(waitForUpdateDialogBriefly(second));
    }

    // The server updates and deletes newspapers not stored here; "Update now" still applies the rest
    @Test
    public void updateNowSkipsUpdatedAndDeletedNewspapersNotStoredHere() throws Exception {
        // Only Cebu Tribune is stored, so the served list's updated and deleted sites are not
        // here; Update now must still finish and add Davao Herald, for two sites.
        storeSites("Cebu Tribune");
        Robolectric.buildActivity(CompactSiteActivity.class).setup();
        waitForUpdateDialog(null).findViewById(R.id.btnUpdateNow).performClick();
        assertTrue(TestSupport.waitFor(() -> settings.getDatabaseVersion() == 3));
        assertEquals(2, db.getAllSite().size());
        assertEquals("Davao Herald", db.getSiteByURL(TestSupport.backend() + "davao-herald/feed.xml").GetSiteName());
    }

    /** Stores the stand-in's PH newspapers of these names as SelectNewspapersActivity does. */
    private List<Site> storeSites(String... names) throws Exception {
        // execute() fetches the PH list synchronously on the test thread; a name not found in the
        // list stores nothing.
        SitesSource source = NetworkClient.getRetrofit(context).create(APIService.class)
                .getSiteListByCountry("PH").execute().body();
        List<Site> stored = new ArrayList<>();
        for (String name : names) {
            for (SitesSource.SiteSource s : source.getSites()) {
                if (!s.getName().equals(name)) continue;
                Site site = new Site();
                site.SetSiteName(s.getName());
                site.SetSiteURL(s.getUrl());
                site.SetIsDefault(1);
                site.SetSiteIconPath(s.getIcon());
                // Position counts only the sites already stored, so storeSites("A", "B") gives A
                // position 0 and B position 1 when both are found.
                site.SetPosition(stored.size());
                site.setCountryCode("PH");
                ArrayList<SiteItem> items = new ArrayList<>();
                // When isLeaf is 0, each served feed becomes a SiteItem positioned in list order;
                // otherwise a single item takes the site's own name and URL.
                if (s.isLeaf() == 0) {
                    for (SitesSource.SiteItemSource f : s.getfeeds()) items.add(item(f.getName(), f.getUrl(), items.size()));
                } else {
                    items.add(item(s.getName(), s.getUrl(), 0));
                }
                site.setSiteItemList(items);
                stored.add(insert(site));
            }
        }
        return stored;
    }

    private Site localSite(String name, int isDefault) {
        Site site = new Site();
        site.SetSiteName(name);
        // Each name yields its own URL under local.example from its hashCode; position 10 places
        // these after the sites stored by storeSites in these tests.
        site.SetSiteURL("http://local.example/" + name.hashCode() + "/");
        site.SetIsDefault(isDefault);
        site.SetSiteIconPath("");
        site.SetPosition(10);
        ArrayList<SiteItem> items = new ArrayList<>();
        items.add(item(name, site.GetSiteURL() + "feed", 0));
        site.setSiteItemList(items);
        return insert(site);
    }

    private SiteItem item(String name, String url, int position) {
        SiteItem item = new SiteItem();
        item.setSiteItemName(name);
        item.setSiteItemURL(url);
        // The backup name and URL are set to the same values as the current ones.
        item.setSiteItemNameBackup(name);
        item.setSiteItemURLBackup(url);
        item.setPosition(position);
        item.setIsDefault(1);
        item.setEncoding("utf-8");
        return item;
    }

    private Site insert(Site site) {
        // The Site returned by InsertSite supplies the ID that each item receives as its site ID
        // before the item's own insert.
        Site inserted = db.InsertSite(site);
        for (SiteItem item : inserted.getSiteItemList()) {
            item.setSiteID(inserted.getID());
            db.InsertSiteItem(item);
        }
        return inserted;
    }

    /** The screen StartupActivity opens at a launch. */
    private String launchedScreen() throws Exception {
        // A fresh StartupActivity starts one of the screens according to the stored layout choice,
        // and that screen's class name is returned.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        return TestSupport.nextStarted(startup).getComponent().getClassName();
    }

    private Intent navItem(MainActivity main, NavigationView nav, int id) throws Exception {
        // performIdentifierAction runs the drawer item's handler as a tap would.
        nav.getMenu().performIdentifierAction(id, 0);
        return TestSupport.nextStarted(main);
    }

    private Intent launchedBy(CompactSiteActivity compact, int id) throws Exception {
        compact.onOptionsItemSelected(new RoboMenuItem(id));
        return TestSupport.nextStarted(compact);
    }

    /** The chooser's send-to intent carries mailto: data, so a mail app can take it. */
    private static void assertMailTo(Intent chooser) {
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
    }

    private AlertDialog waitForUpdateDialog(AlertDialog previous) throws Exception {
        // Waits until a showing update dialog appears that is not the earlier one.
        assertTrue(TestSupport.waitFor(() -> isUpdateDialog(ShadowAlertDialog.getLatestAlertDialog(), previous)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog waitForUpdateDialogBriefly(AlertDialog previous) throws Exception {
        // Up to 100 rounds of idling plus a 20 ms sleep, about two seconds, then null; used where
        // the expected outcome is no dialog.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (isUpdateDialog(ShadowAlertDialog.getLatestAlertDialog(), previous)) return ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(20);
        }
        return null;
    }

    private static boolean isUpdateDialog(AlertDialog dialog, AlertDialog previous) {
        // The update dialog is told apart from other dialogs by having a btnUpdateNow view.
        return dialog != null && dialog != previous && dialog.isShowing() && dialog.findViewById(R.id.btnUpdateNow) != null;
    }

    /** Clicks an item of the PopupMenu shown last (androidx PopupMenu: a list in a PopupWindow). */
    private static void clickPopupItem(int id) {
        // Idled first so that the popup's show is processed before the latest PopupWindow is read.
        ShadowLooper.idleMainLooper();
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        // Items are matched by menu id, not position; an id missing from the popup fails the test.
        ListView list = findList(window.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no popup item " + id);
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when there is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
