/*
 * Binds a list of FCMTopic items to rows that show a topic name and a switch. Each time a row is
 * bound, topics whose subscribe flag is 1 are subscribed again through Firebase Messaging. The
 * switch is then set from isCheck. Toggling it queues a subscribe or unsubscribe call on the
 * adapter's single background thread. When that call completes, the subscribe flag is set only on
 * success, but the topic is written to DatabaseHelper in both cases. shutdown stops that thread;
 * toggles made after it are not run by the executor.
 */
package com.fenrivik.philippinesnews.Model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrivik.philippinesnews.R;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TopicAdapter extends ArrayAdapter<FCMTopic> implements View.OnClickListener {

    /**
     * The same list handed to ArrayAdapter, which getView reads back through getItem.
     */
    private final List<FCMTopic> dataSet;
    private final Context mContext;
    private final DatabaseHelper databaseHelper;
    /**
     * A single worker thread, so toggle requests start one at a time in the order the user makes
     * them.
     */
    private final ExecutorService executor;

    private static class ViewHolder {
        TextView txtName;
        SwitchMaterial switchTopic;
    }

    public TopicAdapter(List<FCMTopic> data, Context context) {
        super(context, R.layout.fcm_topic_row, data);
        this.dataSet = data;
        this.mContext = context;
        this.databaseHelper = DatabaseHelper.getInstance(mContext);;
        // Each adapter owns its own thread, which stays alive until shutdown is called.
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * After this call, execute rejects new tasks, so switch changes from rows still on screen
     * would no longer reach Firebase.
     */
    public void shutdown() {
        executor.shutdown();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FCMTopic topic = getItem(position);
        // This runs on every bind, so scrolling repeats the subscribe call for already-subscribed
        // topics. Its result is not checked.
        if (topic.getIsSubscribe() == 1)
            FirebaseMessaging.getInstance().subscribeToTopic(topic.getTopicCode());
        // Check if an existing view is being reused, otherwise inflate the view
        TopicAdapter.ViewHolder viewHolder; // view lookup cache stored in tag

        // Inflate a new row and cache its views in a holder only when there is no recycled view to
        // reuse.
        if (convertView == null) {

            viewHolder = new TopicAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.fcm_topic_row, parent, false);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtTopicName);
            viewHolder.switchTopic = (SwitchMaterial) convertView.findViewById(R.id.tgTopic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopicAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.txtName.setText(topic.getTopicName());
        // drop the listener of a recycled row so setChecked does not act on its old topic
        viewHolder.switchTopic.setOnCheckedChangeListener(null);
        // The switch state comes from isCheck, not from getIsSubscribe.
        viewHolder.switchTopic.setChecked(topic.isCheck());

        // The lambda captures this row's topic, so a later toggle acts on the item bound here even
        // if the view is recycled afterwards.
        viewHolder.switchTopic.setOnCheckedChangeListener((buttonView, isChecked) -> executor.execute(() -> {

            if (isChecked) {
                FirebaseMessaging.getInstance()
                        .subscribeToTopic(topic.getTopicCode())
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Log.d("TopicAdapter", topic.getTopicName() + ": Subscribed");
                                // The in-memory flag changes only when Firebase reports success.
                                topic.setIsSubscribe(1);
                            } else {
                                // On failure the flag keeps its old value, and the database update
                                // that follows writes that old value back.
                                Log.e("TopicAdapter", "Failed to subscribe");
                            }
                            //update db
                            databaseHelper.UpdateFCMTopic(topic);
                        });
            } else {
                FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic(topic.getTopicCode())
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Log.d("TopicAdapter", topic.getTopicName() + ": Unsubscribed");
                                topic.setIsSubscribe(0);
                            } else {
                                Log.e("TopicAdapter", "Failed to unsubscribe");
                            }
                            //update db
                            databaseHelper.UpdateFCMTopic(topic);
                        });
            }
        }));

        return convertView;
    }
}
