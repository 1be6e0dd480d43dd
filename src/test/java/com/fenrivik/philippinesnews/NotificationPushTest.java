/*
 * Follows a push message from the moment it reaches MyFirebaseMessagingService to the tap on the
 * notification it posts. Each test hands a RemoteMessage to a freshly created service. It then
 * reads the stored row back from DatabaseHelper and the posted notification from the shadow
 * NotificationManager. The tap is replayed by starting NotificationActivity with the intent saved
 * in the notification's content PendingIntent. The next started activity shows whether the link
 * went to the browser or to ArticleDetailActivity, which depends on the Settings quick-read flag
 * and on the link's host.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;

/** A push message delivered to MyFirebaseMessagingService, and the tap on its notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPushTest {
    private Application app;
    private DatabaseHelper db;
    /**
     * Shadow of the system notification manager. It holds the notifications the service posts, for
     * counting them and for pulling out the tap intent.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getInstance(app);
        notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Creates a new service for each delivery, so no per-instance state carries over between
     * messages.
     */
    private static void deliver(RemoteMessage message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    /**
     * Takes the most recently posted notification and returns the Intent saved in its content
     * PendingIntent. It fails if nothing was posted.
     */
    private Intent tapIntent() {
        List<Notification> all = notifications.getAllNotifications();
        return Shadows.shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    /**
     * Makes an ACTION_VIEW intent for exactly this URL resolve to a browser activity in the shadow
     * package manager, so opening the link has an activity to resolve to.
     */
    private void registerBrowser(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    @Test
    public void messageIsStoredNotifiedAndOpenedFromTheNotification() throws Exception {
        String link = "http://news.example/story-1";
        deliver(new RemoteMessage(Map.of("title", "Storm warning", "link", link, "image", "http://news.example/1.png")));

        // The message is stored as one unread row under the notification site ID, with title, link
        // and image taken from the data map.
        List<FeedData> stored = db.getFeedDatabySiteItemID(Constanst.NotificationSiteID);
        assertEquals(1, stored.size());
        assertEquals("Storm warning", stored.get(0).getTitle());
        assertEquals(link, stored.get(0).getLink());
        assertEquals("http://news.example/1.png", stored.get(0).getLinkImage());
        assertEquals(0, stored.get(0).getIsRead());

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The tap leads to NotificationActivity, which receives the link in the
        // "PUSH_NOTIFICATION_URL" extra.
        Intent tap = tapIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(link, tap.getStringExtra("PUSH_NOTIFICATION_URL"));

        // the tap marks the message read and opens it in the browser (quick read is off)
        registerBrowser(link);
        // Starting the activity with the tap intent is enough: it marks the row read, opens the
        // link in the browser and counts one launch from a notification.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
        assertEquals(1, db.getFeedDatabySiteItemIDAndUrl(Constanst.NotificationSiteID, link).getIsRead());
        assertEquals(1, new Settings(activity).getLaunchAppFromNotifyCount());
    }

    @Test
    public void messageWithoutLinkIsDroppedAndRepeatIsStoredOnce() throws Exception {
        // A message with no "link" key is neither stored nor notified.
        deliver(new RemoteMessage(Map.of("title", "No link")));
        assertTrue(db.getFeedDatabySiteItemID(Constanst.NotificationSiteID).isEmpty());
        assertEquals(0, notifications.size());

        // title from the notification part when the data has none; the same link again is not stored twice
        deliver(new RemoteMessage(Map.of("link", "http://news.example/2"), "From notification"));
        deliver(new RemoteMessage(Map.of("link", "http://news.example/2"), "From notification"));
        List<FeedData> stored = db.getFeedDatabySiteItemID(Constanst.NotificationSiteID);
        assertEquals(1, stored.size());
        assertEquals("From notification", stored.get(0).getTitle());
    }

    @Test
    public void quickReadOpensArticleExceptGoogleNewsLinks() throws Exception {
        // With quick read on, a normal link goes to ArticleDetailActivity with the URL and the
        // notification site ID as its site item.
        new Settings(app).setIsQuickRead(true);
        deliver(new RemoteMessage(Map.of("title", "Quick", "link", "http://news.example/3")));
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tapIntent()).setup().get();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://news.example/3", opened.getStringExtra("FEED_URL"));
        assertEquals(Constanst.NotificationSiteID, opened.getIntExtra("SITE_ITEM_ID_KEY", 0));

        // A news.google.com link skips quick read and opens in the browser. Exactly one activity
        // is started, and the row is still marked read.
        String google = "https://news.google.com/articles/abc";
        deliver(new RemoteMessage(Map.of("title", "Google", "link", google)));
        registerBrowser(google);
        activity = Robolectric.buildActivity(NotificationActivity.class, tapIntent()).setup().get();
        opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(google, opened.getDataString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(1, db.getFeedDatabySiteItemIDAndUrl(Constanst.NotificationSiteID, google).getIsRead());
    }
}
