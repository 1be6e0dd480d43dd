/*
 * Drives the notification inbox end to end under Robolectric. setUp resets the database and pushes
 * two messages through MyFirebaseMessagingService, so every test starts with two unread
 * notification rows stored under Constanst.NotificationSiteID. The main test follows that data
 * from the main screen's badge into NotificationActivity, then taps one row, marks all read and
 * deletes all, checking the database, the list adapter and the badge after each step. Badge values
 * are polled with TestSupport.waitFor, and dialog clicks are flushed with
 * ShadowLooper.idleMainLooper before the database is read.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ru.nikartm.support.ImageBadgeView;

/** The notification inbox (NotificationActivity) and the main screen's badge. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInboxTest {
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getInstance(app);
        // Both messages go through one service instance in this order, and the inbox lists
        // "Second" first, which the tap below relies on.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Map.of("title", "First", "link", "http://news.example/1")));
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Second", "link", "http://news.example/2")));
    }

    /**
     * Counts the stored notification rows whose read flag is 0. With the two seeded messages it
     * starts at 2 and drops by one for each row marked read.
     */
    private int unread() {
        int count = 0;
        for (FeedData feed : db.getFeedDatabySiteItemID(Constanst.NotificationSiteID)) {
            count += feed.getIsRead() == 0 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void listOpenMarkAllReadDeleteAllAndBadge() throws Exception {
        // the main screen's badge counts the unread messages and opens the inbox
        ActivityController<CompactSiteActivity> mainController = Robolectric.buildActivity(CompactSiteActivity.class).setup();
        CompactSiteActivity main = mainController.get();
        ImageBadgeView badge = main.findViewById(R.id.image_notification);
        // The badge value is polled rather than read once, and 2 matches the two messages from
        // setUp.
        assertTrue(TestSupport.waitFor(() -> badge.getBadgeValue() == 2));
        badge.performClick();
        assertEquals(NotificationActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());

        // nextStarted only returns the recorded intent, so the inbox is built separately to test
        // its own behaviour.
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = inbox.findViewById(R.id.listFeedNotification);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, inbox.findViewById(R.id.txtError).getVisibility());

        // a tap opens the newest message in the web view and marks it read
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent web = TestSupport.nextStarted(inbox);
        assertEquals(ShowWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.example/2", web.getStringExtra("FEED_URL"));
        assertEquals("Second", web.getStringExtra("FEED_TITLE_KEY"));
        assertEquals(1, db.getFeedDatabySiteItemIDAndUrl(Constanst.NotificationSiteID, "http://news.example/2").getIsRead());
        assertEquals(1, unread());

        // Pausing and resuming the main screen makes it recount, which drops the badge from 2 to
        // 1.
        mainController.pause().resume();
        assertTrue(TestSupport.waitFor(() -> badge.getBadgeValue() == 1));

        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.readAll));
        assertEquals(0, unread());
        // Mark-all-read changes the flags but keeps both rows; position 1 is the older "First"
        // message.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, ((FeedData) list.getAdapter().getItem(1)).getIsRead());
        mainController.pause().resume();
        assertTrue(TestSupport.waitFor(() -> badge.getBadgeValue() == 0));

        // delete all asks first: cancel keeps the messages, confirm removes them
        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.delete_all));
        // Cancel leaves the two rows in place. The looper is idled so that any work posted by the
        // click has run before the database is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, db.getFeedDatabySiteItemID(Constanst.NotificationSiteID).size());
        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.delete_all));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(db.getFeedDatabySiteItemID(Constanst.NotificationSiteID).isEmpty());
        // Confirming empties both the database and the shown adapter, and ends with the "deleted"
        // toast.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(inbox.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyInboxShowsTheEmptyText() throws Exception {
        // Removes the setUp rows before the activity starts, so it loads an empty list and shows
        // txtError instead.
        db.DeleteAllNotification();
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.txtError).getVisibility());
        assertEquals(0, ((ListView) inbox.findViewById(R.id.listFeedNotification)).getAdapter().getCount());
    }
}
