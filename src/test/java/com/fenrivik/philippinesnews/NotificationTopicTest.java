/*
 * Covers the notification topic screen, which takes topics from the server or from the database,
 * lists them through TopicAdapter, and subscribes or unsubscribes Firebase topics as switches
 * change. setUp resets the database, clears the static topic lists on FirebaseMessaging that
 * record subscribe and unsubscribe calls, and grants POST_NOTIFICATIONS. The "SelectNewsPaper"
 * extra decides where Done leads: with it the screen moves on to the main screen chosen by
 * Settings.getFullLayout and finishes, and without it the screen only finishes. When the
 * permission is denied, the screen skips topics and moves on at once.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivik.philippinesnews.Model.FCMTopic;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Notification topics (NotificationTopicActivity + TopicAdapter). */
@RunWith(RobolectricTestRunner.class)
public class NotificationTopicTest {
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.resetDatabase();
        // These lists are static, so they must be cleared here or subscriptions from one test
        // would show up in the next.
        FirebaseMessaging.subscribedTopics.clear();
        FirebaseMessaging.unsubscribedTopics.clear();
        // Granted up front so the screen goes on to load topics; the last test denies it again.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void topicsFromServerAreStoredAndSwitchSubscribes() throws Exception {
        // Setting "SelectNewsPaper" to true shows the Done button and makes Done continue to the
        // main screen.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NotificationTopicActivity.class)
                .putExtra("SelectNewsPaper", true);
        NotificationTopicActivity activity = Robolectric.buildActivity(NotificationTopicActivity.class, start).setup().get();
        ListView list = activity.findViewById(R.id.listTopicNotification);
        // The wait ends once the adapter is set and both server topics for country "PH" are
        // stored.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && db.getFCMTopicByCountryCode("PH").size() == 2));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btDone).getVisibility());

        // the topic the server marks subscribed is subscribed when shown
        View breaking = row(list, 0);
        assertEquals("Breaking news", ((TextView) breaking.findViewById(R.id.txtTopicName)).getText().toString());
        assertTrue(((SwitchMaterial) breaking.findViewById(R.id.tgTopic)).isChecked());
        assertTrue(FirebaseMessaging.subscribedTopics.contains("ph_breaking"));

        // switching Sports on subscribes it and stores the state
        SwitchMaterial sports = row(list, 1).findViewById(R.id.tgTopic);
        assertFalse(sports.isChecked());
        // Each click flips the switch, writes the new state to the stored topic and calls
        // FirebaseMessaging. The stored flag is polled rather than read once.
        sports.performClick();
        assertTrue(TestSupport.waitFor(() -> stored("ph_sports").getIsSubscribe() == 1));
        assertTrue(FirebaseMessaging.subscribedTopics.contains("ph_sports"));
        // and off again unsubscribes it
        sports.performClick();
        assertTrue(TestSupport.waitFor(() -> stored("ph_sports").getIsSubscribe() == 0));
        // Only "ph_sports" was ever unsubscribed; the earlier subscription to "ph_breaking" is
        // left alone.
        assertEquals(List.of("ph_sports"), FirebaseMessaging.unsubscribedTopics);

        // Done continues to the main screen when opened from SelectNewspapersActivity
        activity.findViewById(R.id.btDone).performClick();
        Intent next = TestSupport.nextStarted(activity);
        // A full layout value of 0 expects CompactSiteActivity, and any other value expects
        // MainActivity.
        Class<?> main = new Settings(activity).getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
        assertEquals(main.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the stored "PH" topic with this code, and throws an AssertionError naming the code
     * if none is stored.
     */
    private FCMTopic stored(String code) {
        for (FCMTopic topic : db.getFCMTopicByCountryCode("PH")) {
            if (code.equals(topic.getTopicCode())) {
                return topic;
            }
        }
        throw new AssertionError("topic not stored: " + code);
    }

    @Test
    public void storedTopicsAreShownWithoutServerAndMenuOpensSettings() throws Exception {
        // A topic stored by hand with ID 42 and country "PH", and no subscribed flag set.
        FCMTopic topic = new FCMTopic();
        topic.setID(42);
        topic.setTopicName("Local topic");
        topic.setTopicCode("ph_local");
        topic.setCountryCode("PH");
        db.InsertFCMTopic(topic);

        NotificationTopicActivity activity = Robolectric.buildActivity(NotificationTopicActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listTopicNotification);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Local topic", ((TextView) row(list, 0).findViewById(R.id.txtTopicName)).getText().toString());
        // Showing it subscribes nothing, and the stored count stays at one, so no server topics
        // were added on this path.
        assertTrue(FirebaseMessaging.subscribedTopics.isEmpty());
        assertEquals(1, db.getFCMTopicByCountryCode("PH").size());

        // The menu leads to the restricted publisher screen and to the system's per-app
        // notification settings, with this package in the "android.provider.extra.APP_PACKAGE"
        // extra.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.restricted_publishers));
        assertEquals(RestrictedPublisherActivity.class.getName(),
                TestSupport.nextStarted(activity).getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.device_setting));
        Intent settings = TestSupport.nextStarted(activity);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Done without SelectNewsPaper only closes the screen
        activity.findViewById(R.id.btDone).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionContinuesWithoutTopics() throws Exception {
        // Denied so that the activity has to ask. The request is then read back from the shadow
        // and answered with PERMISSION_DENIED.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NotificationTopicActivity.class)
                .putExtra("SelectNewsPaper", true);
        NotificationTopicActivity activity = Robolectric.buildActivity(NotificationTopicActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // The denied answer skips topics entirely: the screen moves on to the main screen,
        // finishes, and stores no "PH" topics.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = TestSupport.nextStarted(activity);
        Class<?> main = new Settings(activity).getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
        assertEquals(main.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(db.getFCMTopicByCountryCode("PH").isEmpty());
    }
}
