// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real library: topic
// subscriptions and the device token live in memory; every call returns an already completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseMessaging {
    /** For tests: the topics this device is subscribed to now. */
    public static final Set<String> subscribedTopics = Collections.synchronizedSet(new LinkedHashSet<>());
    /** For tests: every topic passed to unsubscribeFromTopic, in order. */
    public static final List<String> unsubscribedTopics = new CopyOnWriteArrayList<>();

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        subscribedTopics.remove(topic);
        unsubscribedTopics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
