/*
 * Background work that drops this device's Firebase Cloud Messaging subscriptions for a list of
 * topics passed in as work input.
 */
package com.fenrivik.philippinesnews;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class UnsubscribeWorker extends Worker {
    public UnsubscribeWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Log.i("MyWorker", "UnsubscribeWorker Start()");
        // The caller must put a string array under TOPICS_REMOVE_KEY; getStringArray returns null
        // when that key is absent.
        String[] topicArray = getInputData().getStringArray("TOPICS_REMOVE_KEY");
            for (final String topic : topicArray) {
                // Each unsubscribe is asynchronous; its listener only logs whether that topic's
                // request succeeded.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if(task.isSuccessful()){
                                    Log.i("MyWorker", "UnsubscribeWorker unsubscribeb topic: "+topic);
                                }
                                else{
                                    Log.i("MyWorker", "UnsubscribeWorker unsubscribe failed topic: "+topic);
                                }

                            }
                        });
            }
        Log.i("MyWorker", "UnsubscribeWorker Result.success()");
        // Success is returned once every request has been issued, without waiting for the results,
        // so a failed unsubscribe does not cause a retry.
        return Result.success();
    }
}
