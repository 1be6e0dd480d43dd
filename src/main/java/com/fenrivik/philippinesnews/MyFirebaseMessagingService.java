/*
 * Turns each incoming push message into a stored article row and a system notification that opens
 * it when tapped. onMessageReceived reads title, link and image from the data payload, stores a
 * row when CheckFeedExists finds none for that link, then always calls sendNotification. A push
 * repeating an earlier link is therefore not stored twice, but it still notifies.
 */
package com.fenrivik.philippinesnews;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

// Receives a push message: stores it as a notification article (SiteItemID Constanst.NotificationSiteID)
// and posts a system notification that opens NotificationActivity on it.
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String link = data.get("link");
        String image = data.get("image");
        // The data payload wins. The notification title is used only when the data has none, and
        // title can still be null after this.
        if (title == null && remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
        }
        // Without a link there is nothing to store or open, so the message is dropped before any
        // database or notification work.
        if (link == null) {
            Log.e(Constanst.TAG_ERROR, "Push message without link");
            return;
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // A count of 0 means no row has this link under the notification site id yet. Any other
        // count skips the insert, but the notification below still fires.
        if (databaseHelper.CheckFeedExists(link, Constanst.NotificationSiteID) == 0) {
            Date now = new Date();
            FeedData feedData = new FeedData();
            // Both the site id and the site item id are set to NotificationSiteID, which keeps
            // these rows apart from feed items.
            feedData.setSiteID(Constanst.NotificationSiteID);
            feedData.setSiteItemID(Constanst.NotificationSiteID);
            feedData.setIsRead(0);
            feedData.setIsFavorite(0);
            feedData.setTitle(title);
            feedData.setLink(link);
            feedData.setLinkImage(image);
            // The push carries no date, so load time and publication date are both the moment of
            // arrival.
            feedData.setLoadTime(Utitlites.ConvertDateToLong(now));
            feedData.setPubDateString(Utitlites.ConvertDateToString(now));
            databaseHelper.InsertFeedData(feedData);
        }

        sendNotification(title, link);
    }

    private void sendNotification(String title, String link) {
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8 (API 26). Creating a channel again with
        // an existing id is harmless, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra(Constanst.PUSH_NOTIFICATION_URL, link);
        intent.putExtra(Constanst.PUSH_NOTIFICATION_TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With the fixed request code and FLAG_UPDATE_CURRENT, each new notification updates the
        // extras of the same pending intent rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Constanst.NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.icon_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(title)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Reusing NOTIFICATION_ID replaces the previous notification, so only the latest push
        // stays visible.
        notificationManager.notify(Constanst.NOTIFICATION_ID, builder.build());
    }
}
