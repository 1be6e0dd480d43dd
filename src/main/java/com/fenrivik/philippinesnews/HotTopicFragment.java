/*
 * Shows trending topics for the user's selected country as a group of tappable chips, with the
 * local database acting as a cache. getDataFromServer fetches the topic list through Retrofit. On
 * success, processTopics syncs it into the database off the main thread and publishes the result
 * through hotTopicsLiveData, whose observer rebuilds the chips; on any failure the stored topics
 * are drawn instead. A chip opens DetailHotTopicActivity on tap, and a long press reveals its
 * close icon for deletion, while the floating button adds a topic the user names. All background
 * work shares one lazily created cached thread pool, which onDestroy shuts down and createExecutor
 * rebuilds on demand.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.Topic;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.fenrivik.philippinesnews.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotTopicFragment extends Fragment {

    private ProgressBar progressBar;
    private ChipGroup chipsHotTopics;
    private DatabaseHelper databaseHelper;
    private Activity activity;
    private ExecutorService executorService;
    private List<SiteItem> hotTopics;
    /**
     * Set only from a main-thread Handler post in processTopics. Its observer, registered in
     * onCreate, redraws the chips.
     */
    private MutableLiveData<List<SiteItem>> hotTopicsLiveData;
    private APIService apiService;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Settings settings;

    /**
     * The LiveData exists from construction, so onCreate can register its observer on it.
     */
    public HotTopicFragment() {
        hotTopics = new ArrayList<>();
        hotTopicsLiveData = new MutableLiveData<>();
    }

    public static HotTopicFragment newInstance() {
        return new HotTopicFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        executorService = createExecutor();
        settings = new Settings(activity);
        databaseHelper = DatabaseHelper.getInstance(activity);
        // Retrofit service built from the activity; getDataFromServer is its only user.
        apiService = NetworkClient.getRetrofit(activity).create(APIService.class);

        // Uses the fragment as lifecycle owner, so chip rebuilds are delivered only while it is at
        // least started and stop once it is destroyed.
        hotTopicsLiveData.observe(this, this::setCategoryChips);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hot_topic_list, container, false);

        progressBar = rootView.findViewById(R.id.progessBarHotTopic);
        chipsHotTopics = rootView.findViewById(R.id.chipsHotTopics);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);


        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.green));

        // The swipe spinner is cleared at once, because loading progress is shown by progressBar,
        // which getDataFromServer toggles.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getDataFromServer();
            swipeRefreshLayout.setRefreshing(false);
        });

        FloatingActionButton fab = rootView.findViewById(R.id.fab);

        fab.setOnClickListener(view -> {
            showAddTopicDialog();
        });


        // The first load starts here because it needs progressBar and chipsHotTopics, which are
        // assigned above.
        getDataFromServer();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Shutdown the executor service when the fragment is destroyed
        if (executorService != null && !executorService.isShutdown()) {
            // shutdown lets queued tasks finish but accepts no new ones. A later createExecutor
            // call builds a fresh pool.
            executorService.shutdown();
        }
        super.onDestroy();
    }

    private void getDataFromServer() {
        progressBar.setVisibility(View.VISIBLE);
        // Requests topics for the country code stored in Settings.
        Call<List<Topic>> call = apiService.getTopicByCountry(settings.getCountryCodeSelected());

        call.enqueue(new Callback<List<Topic>>() {
            @Override
            public void onResponse(Call<List<Topic>> call, Response<List<Topic>> response) {
                // A non-2xx reply is handled like a network failure, and the chips come from
                // cached database rows instead.
                if (response.isSuccessful()) {
                    List<Topic> topics = response.body();
                    processTopics(topics);
                } else {
                    loadCachedTopics();
                }
                // Hidden on every outcome; setCategoryChips shows it again while it builds the
                // chips.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Topic>> call, Throwable t) {
                loadCachedTopics();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void processTopics(List<Topic> topics) {
        // Returns the shared pool, not a new one per call.
        ExecutorService executor = createExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // Database writes run on the pool. Only the LiveData update is posted back, because
            // setValue must run on the main thread.
            List<SiteItem> allHotTopicList = updateTopicsInDatabase(topics);
            handler.post(() -> {
                hotTopicsLiveData.setValue(allHotTopicList);
            });
        });
    }

    /**
     * Upserts each server topic by name and returns them in server order with positions 0, 1, 2
     * and so on. For example, for [A, B] where only B is stored, A is inserted at position 0 and B
     * is updated with the new image URL and position 1.
     */
    private List<SiteItem> updateTopicsInDatabase(List<Topic> topics) {
        List<SiteItem> allHotTopicList = new ArrayList<>();
        int position = 0;
        String today = Utitlites.ConvertDateToString(new Date());

        for (Topic topic : topics) {
            // Topics are matched by name. A new row uses the name as its URL, its backup URL and
            // its backup name, and stores today's date string in the encoding field.
            SiteItem siteItem = databaseHelper.getSiteItemsByNameByTopic(topic.TopicName);
            if (siteItem == null) {
                siteItem = new SiteItem();
                siteItem.setSiteID(Constanst.hotTopicSiteID);
                siteItem.setSiteItemName(topic.TopicName);
                siteItem.setSiteItemURL(topic.TopicName);
                siteItem.setSiteItemURLBackup(topic.TopicName);
                siteItem.setSiteItemNameBackup(topic.TopicName);
                siteItem.setPosition(position);
                siteItem.setSiteItemImageURL(topic.URLImage);
                siteItem.setEncoding(today);
                databaseHelper.InsertSiteItem(siteItem);
            } else {
                // An existing row keeps all its other fields; only the image URL and position
                // follow the server.
                siteItem.setSiteItemImageURL(topic.URLImage);
                siteItem.setPosition(position);
                databaseHelper.UpdateSiteItem(siteItem);
            }
            allHotTopicList.add(siteItem);
            position++;
        }
        return allHotTopicList;
    }

    /**
     * Reads every stored topic item on the pool and draws chips from them directly, bypassing the
     * LiveData.
     */
    private void loadCachedTopics() {
        ExecutorService executor = createExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            List<SiteItem> cachedTopics = databaseHelper.getAllSiteItemByTopic();
            handler.post(() -> {
                setCategoryChips(cachedTopics);
            });
        });
    }

    /**
     * Creates the shared pool lazily, and again if onDestroy has shut it down; every background
     * task in this fragment runs on it.
     */
    private ExecutorService createExecutor() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    /**
     * Chip objects are built on the pool, then the group is cleared and refilled on the main
     * thread, so a rebuild replaces the chips instead of appending to them.
     */
    private void setCategoryChips(List<SiteItem> hotTopicList) {
        progressBar.setVisibility(View.VISIBLE);
        ExecutorService executor = createExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            List<Chip> chipList = new ArrayList<>();
            for (SiteItem siteItem : hotTopicList) {
                Chip chip = createChipForTopic(siteItem);
                // createChipForTopic returns null when building a chip throws, so that topic is
                // simply skipped.
                if (chip != null) {
                    chipList.add(chip);
                }
            }
            handler.post(() -> {
                progressBar.setVisibility(View.GONE);
                chipsHotTopics.removeAllViews();
                for (Chip chip : chipList) {
                    chipsHotTopics.addView(chip);
                }
            });
        });

    }

    /**
     * Builds a styled chip that starts with a default news icon. The icon is swapped for the
     * topic's circle-cropped image once Glide loads it.
     */
    private Chip createChipForTopic(SiteItem siteItem) {
        try {
            final Chip chip = new Chip(requireContext());
            chip.setText(siteItem.getSiteItemName());
            chip.setChipBackgroundColor(AppCompatResources.getColorStateList(requireContext(), R.color.topic_background));
            chip.setTextColor(requireContext().getResources().getColor(R.color.text_color));
            int paddingDp = 10;
            // Converts 10 dp to pixels for the screen density, e.g. 20 px at density 2.0.
            int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, requireContext().getResources().getDisplayMetrics());
            chip.setPadding(paddingPx, 0, paddingPx, 0);
            chip.setCloseIconTint(requireContext().getColorStateList(R.color.colorAccent));
            chip.setChipIcon(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_news));
            // The close icon stays hidden until a long press reveals it.
            chip.setCloseIconVisible(false);
            chip.setChipIconVisible(true);

            String imageUrl = siteItem.getSiteItemImageURL();
            RequestBuilder<Drawable> requestBuilder = Glide.with(requireContext())
                    .asDrawable()
                    .load(imageUrl)
                    .circleCrop();

            // If the image fails to load, onResourceReady never runs and the default icon set
            // above remains.
            requestBuilder.into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    chip.setChipIcon(resource);
                }

                // Nothing to release here; the chip keeps whatever icon it last received.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });

            // Returning true consumes the long press, so it is not also handled as a click.
            chip.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chip.setCloseIconVisible(true);
                    return true;
                }
            });

            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String topicName = chip.getText().toString();
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.delete)
                            .setMessage(String.format(getResources().getString(R.string.delete_confirm), topicName))
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    SiteItem siteItemsByNameByTopic = databaseHelper.getSiteItemsByNameByTopic(topicName);
                                    if (siteItemsByNameByTopic != null) {
                                        siteItemsByNameByTopic.setIsHide(1);
                                        databaseHelper.UpdateSiteItem(siteItemsByNameByTopic);
                                        chipsHotTopics.removeView(chip);
                                    }
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), String.format(getResources().getString(R.string.delete_title_success), topicName), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            });

            // Passes the chip's displayed text as the topic to open.
            chip.setOnClickListener(view -> {
                // Handle chip click
                Intent intent = new Intent(requireContext(), DetailHotTopicActivity.class);
                intent.putExtra("HOT_TOPIC_KEY", chip.getText());
                Utils.CustomStartActivity(requireActivity(), intent);
            });

            // A close-icon tap asks for confirmation in deleteTopic.
            chip.setOnCloseIconClickListener(view -> {
                deleteTopic(chip, siteItem);
            });
            return chip;
        } catch (Exception e) {
        }
        // Reached only when building the chip threw, for example requireContext after the fragment
        // has detached.
        return null;
    }

    /**
     * After confirmation, deletes the topic's row on the pool, then removes its chip on the UI
     * thread. Cancel does nothing.
     */
    private void deleteTopic(Chip chip, SiteItem siteItem) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete)
                .setMessage(String.format(getResources().getString(R.string.delete_confirm), siteItem.getSiteItemName()))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    ExecutorService executor = createExecutor();
                    executor.execute(() -> {
                        databaseHelper.DeleteSiteItem(siteItem);
                        // View changes must run on the main thread, hence runOnUiThread after the
                        // database call.
                        activity.runOnUiThread(() -> chipsHotTopics.removeView(chip));
                    });
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks for a topic name. A blank or whitespace-only entry, such as "  " which trims to empty,
     * shows a toast and saves nothing, and the dialog still closes because AlertDialog buttons
     * dismiss it.
     */
    private void showAddTopicDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View alertDialogView = layoutInflater.inflate(R.layout.dialog_add_topic, null);
        EditText txtTopic = alertDialogView.findViewById(R.id.txt_topic_name);

        // Not cancelable, so back presses and outside taps do nothing; only Save or Cancel closes
        // it.
        new AlertDialog.Builder(activity)
                .setView(alertDialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    String topicName = txtTopic.getText().toString().trim();
                    if (TextUtils.isEmpty(topicName)) {
                        Toast.makeText(activity, R.string.title_not_empty, Toast.LENGTH_LONG).show();
                        return;
                    }
                    saveNewTopic(topicName);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .create()
                .show();
    }

    /**
     * The date string is taken before the background task and ends up in the encoding field, as in
     * updateTopicsInDatabase.
     */
    private void saveNewTopic(String topicName) {
        String today = Utitlites.ConvertDateToString(new Date());

        ExecutorService executor = createExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            SiteItem siteItem = databaseHelper.getSiteItemsByNameByTopic(topicName);
            // A stored topic with the same name is unhidden and marked default instead of
            // inserting a duplicate row.
            if (siteItem != null) {
                siteItem.setIsHide(0);
                siteItem.setIsDefault(1);
                siteItem.setEncoding(today);
                databaseHelper.UpdateSiteItem(siteItem);
            } else {
                siteItem = new SiteItem();
                siteItem.setSiteID(Constanst.hotTopicSiteID);
                siteItem.setSiteItemName(topicName);
                siteItem.setSiteItemURL(topicName);
                siteItem.setSiteItemURLBackup(topicName);
                siteItem.setSiteItemNameBackup(topicName);
                // New user topics go in at position 0.
                siteItem.setPosition(0);
                siteItem.setIsDefault(1);
                siteItem.setEncoding(today);
                databaseHelper.InsertSiteItem(siteItem);
            }

            // Reloads every stored topic so the redrawn chips include the one just saved.
            List<SiteItem> allHotTopicList = databaseHelper.getAllSiteItemByTopic();
            handler.post(() -> {
                Toast.makeText(activity, R.string.saved_success, Toast.LENGTH_SHORT).show();
                setCategoryChips(allHotTopicList);
            });
        });
    }
}
