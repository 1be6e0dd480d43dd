// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real library: nothing delivers
// messages; a test calls onMessageReceived on the app's subclass itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
