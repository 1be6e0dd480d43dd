package com.fenrivik.philippinesnews;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class UnsubscribeWorker extends Worker {
    public UnsubscribeWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Log.i("MyWorker", "UnsubscribeWorker Start()");
        String[] topicArray = getInputData().getStringArray("TOPICS_REMOVE_KEY");
        List<Task<Void>> tasks = new ArrayList<>();
            for (final String topic : topicArray) {
                tasks.add(FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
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
                        }));
            }
        Task<Void> all = Tasks.whenAll(tasks);
        try {
            if (!all.isComplete()) {
                Tasks.await(all);
            }
        } catch (Exception e) {
            return Result.retry();
        }
        if (!all.isSuccessful()) {
            return Result.retry();
        }
        Log.i("MyWorker", "UnsubscribeWorker Result.success()");
        return Result.success();
    }
}
