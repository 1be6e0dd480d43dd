// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real library: a push message
// with its data payload and, if it had one, its notification part. Tests build one with the constructors.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** A data-only message. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** A message with data and a notification part with this title. */
    public RemoteMessage(Map<String, String> data, String notificationTitle) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notificationTitle == null ? null : new Notification(notificationTitle);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;

        private Notification(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
