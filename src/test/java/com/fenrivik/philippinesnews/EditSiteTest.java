/*
 * Robolectric tests that drive EditSiteActivity and DetailSiteActivity against the server from
 * TestSupport.backend(). setUp resets the database and stores one newspaper with three default,
 * visible feeds at positions 0 to 2. Each test then opens an activity by SITE_ID and acts through
 * list rows, row popups, option menu items and AlertDialogs. It checks three views of the same
 * data: the editor rows, the stored SiteItems and the detail tabs. Saving a URL waits on a network
 * check, so results are awaited with TestSupport.waitFor on the latest toast or on the row list.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Editing a stored newspaper's feeds (EditSiteActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditSiteTest {
    /**
     * Feed paths are appended to this with no separator, as in base +
     * "manila-courier/rss/top.xml", so every stored URL points at the test server.
     */
    private String base;
    private Context app;
    private DatabaseHelper db;
    /**
     * Set from the Site that InsertSite returns; each activity intent and each database query in
     * the tests uses it.
     */
    private int siteId;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.backend();
        // Reset before each test so rows left by an earlier test cannot change the counts asserted
        // here, such as three or four stored feeds.
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getInstance(app);
        // the newspaper as SelectNewspapersActivity stores it from the stand-in's sites.json (PH)
        Site site = new Site();
        site.SetSiteName("Manila Daily Courier");
        site.SetSiteURL(base + "manila-courier/");
        site.SetSiteIconPath(base + "img/manila-courier.png");
        site.SetIsDefault(1);
        site.setCountryCode("PH");
        // The returned Site carries the id the database gave it; the local one still holds the
        // default 0.
        site = db.InsertSite(site);
        siteId = site.getID();
        // Each pair is a tab title and a path under base. The array order becomes positions 0, 1
        // and 2, which is the order the editor rows, the stored list and the tabs are expected to
        // show.
        String[][] feeds = {{"Top Stories", "manila-courier/rss/top.xml"}, {"Nation", "manila-courier/atom/nation.xml"},
                {"Business", "manila-courier/business/feed"}};
        for (int i = 0; i < feeds.length; i++) {
            SiteItem item = new SiteItem();
            item.setSiteID(siteId);
            item.setSiteItemName(feeds[i][0]);
            // The backups start equal to the current values; the rename test then checks that the
            // name backup still says "Nation" after the visible name changes.
            item.setSiteItemNameBackup(feeds[i][0]);
            item.setSiteItemURL(base + feeds[i][1]);
            item.setSiteItemURLBackup(base + feeds[i][1]);
            item.setPosition(i);
            // Feeds stored here are marked default (1) and not hidden (0); a feed added through
            // the editor is expected to be stored with IsDefault 0.
            item.setIsDefault(1);
            item.setIsHide(0);
            item.setEncoding("utf-8");
            db.InsertSiteItem(item);
        }
    }

    private EditSiteActivity openEditor() {
        // setup() takes the activity through create, start and resume, so its list is filled
        // before it is returned.
        return Robolectric.buildActivity(EditSiteActivity.class,
                new Intent(app, EditSiteActivity.class).putExtra("SITE_ID", siteId)).setup().get();
    }

    private DetailSiteActivity openDetail() throws Exception {
        DetailSiteActivity detail = Robolectric.buildActivity(DetailSiteActivity.class,
                new Intent(app, DetailSiteActivity.class).putExtra("SITE_ID", siteId)).setup().get();
        // The tabs are filled after setup returns, so this waits until at least one exists before
        // any test reads them.
        TestSupport.waitFor(() -> !tabs(detail).isEmpty());
        return detail;
    }

    private static List<String> tabs(DetailSiteActivity detail) {
        // The first child of the tabs view is taken as the strip, and each child of the strip as a
        // TextView carrying a tab title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static List<String> rows(EditSiteActivity editor) {
        ListView list = editor.findViewById(R.id.editSiteList);
        List<String> names = new ArrayList<>();
        // Names are read from the adapter, not from child views, so rows outside the visible area
        // are counted as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SiteItem) list.getAdapter().getItem(i)).getSiteItemName());
        }
        return names;
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        // The assertions expect this query to leave out hidden rows and to order by position;
        // getAllSiteItemsBySiteID is used where hidden rows must be counted too.
        for (SiteItem item : db.getSiteItemsBySiteID(siteId)) {
            names.add(item.getSiteItemName());
        }
        return names;
    }

    private static AlertDialog dialog() {
        // Runs the posted main-thread work first, so a dialog shown from a callback is the one
        // getLatestDialog returns.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String field(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private static AlertDialog fillAndSave(AlertDialog dialog, String title, String url) {
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        ((EditText) dialog.findViewById(R.id.url)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The same dialog is returned so a test can compare it with the dialog shown afterwards.
        return dialog;
    }

    private static void clickRow(EditSiteActivity editor, int position) {
        ListView list = editor.findViewById(R.id.editSiteList);
        // performItemClick needs a row view, so one is built through getView; the position is
        // passed as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Clicks an item of the androidx PopupMenu the row's button showed (its list is in a window of its own). */
    private static void clickPopupItem(int itemId) {
        // Runs the main looper so the popup window is attached before the root windows are
        // scanned.
        ShadowLooper.idleMainLooper();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView menu = findList(windows.getRootView(name));
            // The popup's list is told apart from the activity's own ListView by its items: the
            // popup holds MenuItems, the editor list holds SiteItems.
            if (menu != null && menu.getAdapter().getItem(0) instanceof android.view.MenuItem) {
                for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                    if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                        // A null view is passed; the click is matched by its position i.
                        menu.performItemClick(null, i, i);
                        ShadowLooper.idleMainLooper();
                        return;
                    }
                }
            }
        }
        // Reached when no window lists a menu item with this id, which fails the test.
        throw new AssertionError("popup item not shown");
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void detailEditMenuOpensEditorThatRenamesAndChangesUrl() throws Exception {
        DetailSiteActivity detail = openDetail();
        // RoboMenuItem stands in for the tapped edit action, and the assertion requires the
        // activity to report the item as handled.
        assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit)));
        Intent next = TestSupport.nextStarted(detail);
        assertEquals(EditSiteActivity.class.getName(), next.getComponent().getClassName());
        // The editor is built from the started intent itself, so the SITE_ID extra the detail
        // screen put there is what the editor loads.
        EditSiteActivity editor = Robolectric.buildActivity(EditSiteActivity.class, next).setup().get();
        assertEquals("Manila Daily Courier", editor.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Top Stories", "Nation", "Business"), rows(editor));

        // Row 1 is "Nation"; the dialog is expected to open filled with its title and URL.
        clickRow(editor, 1);
        AlertDialog edit = dialog();
        assertEquals("Nation", field(edit, R.id.title));
        assertEquals(base + "manila-courier/atom/nation.xml", field(edit, R.id.url));
        fillAndSave(edit, "Regions", base + "davao-herald/feed.xml");

        // The save checks the new URL first, so the success toast comes only after that check
        // ends, and the database is read after it.
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.saved_success).equals(ShadowToast.getTextOfLatestToast())));
        SiteItem saved = db.getSiteItemsBySiteID(siteId).get(1);
        assertEquals("Regions", saved.getSiteItemName());
        assertEquals(base + "davao-herald/feed.xml", saved.getSiteItemURL());
        assertEquals("Nation", saved.getSiteItemNameBackup());
        // A freshly opened detail screen must show the new name in the tab's place.
        assertEquals(Arrays.asList("Top Stories", "Regions", "Business"), tabs(openDetail()));
    }

    @Test
    public void urlsThatServeNoFeedAndEmptyFieldsAreRefused() throws Exception {
        EditSiteActivity editor = openEditor();
        clickRow(editor, 0);
        // The URL answers, but with an HTML page rather than a feed, so the save is refused.
        String page = base + "cebu-tribune/sports/"; // an HTML page, not a feed
        AlertDialog first = fillAndSave(dialog(), "Sport", page);
        String refused = String.format(app.getString(R.string.url_feed_invalid), page);
        assertTrue(TestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        AlertDialog again = dialog();
        // The refusal opens a new dialog instead of keeping the old one, and the values typed
        // before must be carried into it.
        assertNotSame(first, again);
        assertEquals("Sport", field(again, R.id.title));
        assertEquals(page, field(again, R.id.url));

        // An empty title is expected to be refused at once, with no network check, in a message
        // dialog.
        fillAndSave(again, "", page);
        assertEquals(app.getString(R.string.title_not_empty), shadowMessage(dialog()));
        // Confirming the message is expected to bring back the edit dialog, which the next line
        // then fills with an empty URL.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        fillAndSave(dialog(), "Sport", "");
        assertEquals(app.getString(R.string.url_not_empty), shadowMessage(dialog()));

        // Both refused edits must leave the stored first feed as setUp wrote it.
        SiteItem unchanged = db.getSiteItemsBySiteID(siteId).get(0);
        assertEquals("Top Stories", unchanged.getSiteItemName());
        assertEquals(base + "manila-courier/rss/top.xml", unchanged.getSiteItemURL());

        // adding: a URL the stand-in does not serve (404) is refused and nothing is stored
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        AlertDialog add = dialog();
        // The add dialog opens with an empty URL field, unlike the edit dialog.
        assertEquals("", field(add, R.id.url));
        String missing = base + "no-such-paper/rss.xml";
        fillAndSave(add, "Missing", missing);
        String refusedAdd = String.format(app.getString(R.string.url_feed_invalid), missing);
        assertTrue(TestSupport.waitFor(() -> refusedAdd.equals(ShadowToast.getTextOfLatestToast())));
        // getAllSiteItemsBySiteID counts hidden rows too, so 3 here proves no row was stored at
        // all.
        assertEquals(3, db.getAllSiteItemsBySiteID(siteId).size());
        assertEquals(Arrays.asList("Top Stories", "Nation", "Business"), rows(editor));
    }

    private static String shadowMessage(AlertDialog dialog) {
        // Reads the message text set on the dialog through its Robolectric shadow.
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void addedFeedIsListedAndDeletedOneIsHiddenFromEditorAndTabs() throws Exception {
        EditSiteActivity editor = openEditor();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        String url = base + "straits-post/atom/singapore.xml";
        fillAndSave(dialog(), "Singapore", url);
        // Adding also waits on the URL check, so the test waits for the new row instead of reading
        // the list at once.
        assertTrue(TestSupport.waitFor(() -> rows(editor).contains("Singapore")));
        assertEquals(4, rows(editor).size());
        SiteItem added = db.getSiteItemsBySiteID(siteId).stream()
                .filter(i -> i.getSiteItemName().equals("Singapore")).findFirst().get();
        assertEquals(url, added.getSiteItemURL());
        // A feed the user adds is stored as not default (0), unlike the three from setUp.
        assertEquals(0, added.getIsDefault());

        ListView list = editor.findViewById(R.id.editSiteList);
        // The index is looked up by name so the test does not depend on where the new row was
        // placed.
        int nation = rows(editor).indexOf("Nation");
        list.getAdapter().getView(nation, null, list).findViewById(R.id.button_popup).performClick();
        clickPopupItem(R.id.popup_menu_item_delete);
        AlertDialog confirm = dialog();
        assertEquals(String.format(app.getString(R.string.delete_confirm), "Nation"), shadowMessage(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the toast and the refreshed list exist before they are asserted.
        ShadowLooper.idleMainLooper();

        assertEquals(String.format(app.getString(R.string.delete_title_success), "Nation"), ShadowToast.getTextOfLatestToast());
        assertTrue(!rows(editor).contains("Nation") && rows(editor).size() == 3);
        // Three visible rows, and four in getAllSiteItemsBySiteID.
        assertEquals(4, db.getAllSiteItemsBySiteID(siteId).size()); // hidden, not removed
        List<String> tabs = tabs(openDetail());
        // Visible tabs: Top Stories, Business and the added Singapore.
        assertTrue(tabs.contains("Singapore") && !tabs.contains("Nation") && tabs.size() == 3);
    }

    @Test
    public void editFromRowPopupRenamesTheListedRow() throws Exception {
        EditSiteActivity editor = openEditor();
        ListView list = editor.findViewById(R.id.editSiteList);
        // Opening row 1's popup and choosing edit must lead to the same dialog as clicking the
        // row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_popup).performClick();
        clickPopupItem(R.id.popup_menu_item_edit);
        // The URL is the one already stored, so the check passes and only the name changes.
        fillAndSave(dialog(), "Regions", base + "manila-courier/atom/nation.xml");
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.saved_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(Arrays.asList("Top Stories", "Regions", "Business"), rows(editor));
    }

    @Test
    public void dragReordersRowsStoresPositionsAndTabsFollow() throws Exception {
        EditSiteActivity editor = openEditor();
        ListView list = editor.findViewById(R.id.editSiteList);
        // Measure and layout at 480 by 800 give the list child views with positions, which the
        // touch events below rely on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View last = list.getChildAt(2);
        // The drop point is x = 10 at the vertical middle of the third row, row 2.
        float x = 10, y = (last.getTop() + last.getBottom()) / 2f;

        // a move without a long-press first reorders nothing
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        assertEquals(Arrays.asList("Top Stories", "Nation", "Business"), rows(editor));

        // A long click on row 0 starts the drag. Moving to row 2 and lifting there moves "Top
        // Stories" from position 0 to 2, so the other rows shift up one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));

        List<String> moved = Arrays.asList("Nation", "Business", "Top Stories");
        assertEquals(moved, rows(editor));
        // The new order must also be stored and must reach the tabs of a newly opened detail
        // screen.
        assertEquals(moved, stored());
        assertEquals(moved, tabs(openDetail()));
    }

    @Test
    public void undoAfterConfirmationRestoresTheServersFeeds() throws Exception {
        // Rows 0 to 2 are Top Stories, Nation and Business. Row 0 is renamed "Mine" and given a
        // new URL, positions 0 and 2 are swapped, and Nation is hidden.
        List<SiteItem> items = db.getSiteItemsBySiteID(siteId);
        items.get(0).setSiteItemName("Mine");
        items.get(0).setSiteItemURL(base + "davao-herald/feed.xml");
        items.get(0).setPosition(2);
        items.get(2).setPosition(0);
        items.get(1).setIsHide(1);
        for (SiteItem item : items) {
            db.UpdateSiteItem(item);
        }
        // A feed the user owns, marked not default and placed at position 3, after the three from
        // setUp.
        SiteItem own = new SiteItem();
        own.setSiteID(siteId);
        own.setSiteItemName("Own");
        own.setSiteItemURL(base + "straits-post/rss/home.xml");
        own.setPosition(3);
        own.setIsDefault(0);
        db.InsertSiteItem(own);

        EditSiteActivity editor = openEditor();
        // Shown by position, with hidden Nation left out: Business (0), Mine (2), Own (3).
        assertEquals(Arrays.asList("Business", "Mine", "Own"), rows(editor));
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_undo));
        AlertDialog confirm = dialog();
        assertEquals(String.format(app.getString(R.string.reset_confirm), "Manila Daily Courier"), shadowMessage(confirm));
        // Cancelling the confirmation must leave the stored rows as they were.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Arrays.asList("Business", "Mine", "Own"), stored());

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_undo));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        List<String> server = Arrays.asList("Top Stories", "Nation", "Business");
        // After confirming, the editor and the database show the three feeds from setUp again in
        // their first order. Row 0 must have its first URL back.
        assertEquals(server, rows(editor));
        assertEquals(server, stored());
        assertEquals(base + "manila-courier/rss/top.xml", db.getSiteItemsBySiteID(siteId).get(0).getSiteItemURL());
        // Among all stored rows, counting hidden ones, exactly one stays hidden after the undo.
        assertEquals(1, db.getAllSiteItemsBySiteID(siteId).stream().filter(i -> i.getIsHide() == 1).count());
    }
}
