/*
 * Exercises the restricted publisher screen, where names are added, renamed and deleted through
 * dialogs and stored by DatabaseHelper. Tests seed the database before calling open, so the
 * activity reads that data when it is set up. Each user step is replayed on the real widgets: the
 * add menu item, a row tap, the row's popup menu and the confirm dialog. After each step the
 * stored names are read straight from the database and compared with what the list and the empty
 * text show. Save and delete clicks are followed by idling the main looper so their posted work
 * has finished before anything is checked.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenrivik.philippinesnews.Model.RestrictedPublisher;
import com.fenrivik.philippinesnews.database.DatabaseHelper;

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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Restricted publishers (RestrictedPublisherActivity). */
@RunWith(RobolectricTestRunner.class)
public class NotificationRestrictedPublisherTest {
    private DatabaseHelper db;
    private RestrictedPublisherActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds and sets up a new activity and keeps a reference to its list. Call it after seeding
     * so that the seeded names are loaded.
     */
    private void open() {
        activity = Robolectric.buildActivity(RestrictedPublisherActivity.class).setup().get();
        list = activity.findViewById(R.id.restrictedPublisherList);
    }

    /** Types the name into the open publisher dialog and presses Save; returns that dialog. */
    private AlertDialog save(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.publisherName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * The stored publisher names, in the order getAllRestrictedPublishers returns them; the list
     * positions used below follow this order.
     */
    private List<String> names() {
        return db.getAllRestrictedPublishers().stream().map(RestrictedPublisher::getPublisherName).toList();
    }

    /**
     * Asks the adapter for a freshly built row view at this position, so its text and popup button
     * reflect the current data.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addRenameDelete() {
        open();
        // With no publishers stored, the empty text is visible from the start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        // Leading and trailing spaces are trimmed, so "  Daily Rumour " is stored as "Daily
        // Rumour".
        save("  Daily Rumour ");
        assertEquals(List.of("Daily Rumour"), names());
        assertEquals(activity.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Daily Rumour", ((TextView) row(0).findViewById(R.id.txtPublisherName)).getText().toString());

        // a tap on the row renames it
        list.performItemClick(row(0), 0, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Daily Rumour", ((EditText) edit.findViewById(R.id.publisherName)).getText().toString());
        save("Weekly Rumour");
        assertEquals(List.of("Weekly Rumour"), names());

        // delete from the row's popup, after confirming
        row(0).findViewById(R.id.button_popup).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.popup_menu_item_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("Weekly Rumour"), names());
        row(0).findViewById(R.id.button_popup).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.popup_menu_item_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(names().isEmpty());
        // Once the last name is gone, the list is hidden and the empty text returns.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void emptyAndDuplicateNamesAreRefused() {
        db.insertRestrictedPublisher("Daily Rumour");
        db.insertRestrictedPublisher("Morning Star");
        open();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        // A blank name shows the "not empty" toast, and a new dialog is opened to ask again, so
        // the next save goes to that new dialog.
        AlertDialog first = save("   ");
        assertEquals(activity.getString(R.string.title_not_empty), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());   // asked again
        // Duplicates are matched ignoring case, so "daily rumour" is refused because "Daily
        // Rumour" exists.
        save("daily rumour");
        assertEquals(activity.getString(R.string.restricted_publisher_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Daily Rumour", "Morning Star"), names());

        // renaming onto another publisher's name is refused; keeping its own name in other case is allowed
        list.performItemClick(row(1), 1, 1);
        save("DAILY RUMOUR");
        assertEquals(activity.getString(R.string.restricted_publisher_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Daily Rumour", "Morning Star"), names());
        save("MORNING STAR");
        assertEquals(List.of("Daily Rumour", "MORNING STAR"), names());
    }
}
