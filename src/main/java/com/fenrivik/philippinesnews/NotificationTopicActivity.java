/*
 * Lets the user pick which FCM notification topics to follow for the selected country, and links
 * to the restricted-publisher screen and the system notification settings. On Android 13 and up,
 * onCreate asks for POST_NOTIFICATIONS before showing topics, while older versions show them
 * directly. showTopicNotification reads the stored topics for the country on a background thread.
 * When none are stored, it fetches them through APIService, shows them and saves each one, so
 * later visits read them locally. The SelectNewsPaper extra decides whether Done or a denied
 * permission starts a fresh home-screen task or just closes this task.
 */
package com.fenrivik.philippinesnews;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenrivik.philippinesnews.Model.FCMTopic;
import com.fenrivik.philippinesnews.Model.TopicAdapter;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationTopicActivity extends AppCompatActivity {
    List<FCMTopic> arrayList = new ArrayList<>();
    DatabaseHelper databaseHelper;
    private TopicAdapter listAdapter;
    ListView listView;
    Activity activity;
    Settings settings;
    APIService apiService;

    ProgressBar progressBar;
    Button btDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

        FirebaseApp.initializeApp(this);
        activity = this;
        settings = new Settings(activity);
        // Retrofit service used by showTopicNotification only when the database holds no topics
        // for the selected country.
        apiService = NetworkClient.getRetrofit(activity).create(APIService.class);

        setContentView(R.layout.activity_notification_topic);
        EdgeToEdgeHelper.apply(this, R.id.layout_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.notification));

        listView = findViewById(R.id.listTopicNotification);
        databaseHelper = DatabaseHelper.getInstance(NotificationTopicActivity.this);
        getIntent().hasExtra("CHANGE_COUNTRY_KEY");
        progressBar = findViewById(R.id.progressBar);
        btDone = findViewById(R.id.btDone);
        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With SelectNewsPaper, the home screen starts in a new task with the old one
                // cleared, so Back cannot return to this flow; in both branches this task is
                // removed.
                if (getIntent().hasExtra("SelectNewsPaper")) {

                    Class<?> cls = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
                    Intent intent = new Intent(activity, cls);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Utils.CustomStartActivity(activity, intent);

                    finishAndRemoveTask();
                } else {
                    finishAndRemoveTask();
                }
            }
        });

        // Row taps have no effect at the list level.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); on those
        // versions topics are listed only after it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            askNotificationPermission();

        } else {
            showTopicNotification();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up and Back both go through backtoMain, which goes to StartupActivity rather than
            // back to the previous screen.
            backtoMain();
            return true;
        } else if (id == R.id.restricted_publishers) {
            // Opens the restricted-publishers screen without closing this one.
            Utils.CustomStartActivity(activity, new Intent(activity, RestrictedPublisherActivity.class));
            return true;
        } else if (id == R.id.device_setting) {
            // The action and extras cover different platform releases: app_package and app_uid are
            // read by older releases, and android.provider.extra.APP_PACKAGE by newer ones.
            Intent settingsIntent = new Intent();
            settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            settingsIntent.putExtra("app_package", getPackageName());
            settingsIntent.putExtra("app_uid", getApplicationInfo().uid);
            settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            startActivity(settingsIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        backtoMain();
    }

    private void backtoMain() {

        // StartupActivity is started and this activity finished, so Back from there does not
        // return here.
        Intent intent = new Intent(activity, StartupActivity.class);
        Utils.CustomStartActivity(activity, intent);
        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_notification_settings, menu);
        return true;
    }

    /**
     * Handles the result of the notification permission request
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // The launcher is created as a field initializer so it is registered before the
                // activity starts, which the Activity Result API requires. A grant shows the
                // topics, and a denial leaves the screen the same way Done does.
                if (isGranted) {
                    // FCM SDK (and your app) can post notifications.
                    try {
                        showTopicNotification();
                    } catch (Exception e) {
                        Log.e("MY_APP_TAG_ERROR", e.getMessage());
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG);
                    }

                } else {
                    if (getIntent().hasExtra("SelectNewsPaper")) {
                        Class<?> cls = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
                        Intent intent = new Intent(activity, cls);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        Utils.CustomStartActivity(activity, intent);

                        finishAndRemoveTask();
                    } else {
                        finishAndRemoveTask();
                    }
                }
            });

    private void askNotificationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // An existing grant skips the prompt; both other branches launch the same request
            // whether or not a rationale should be shown.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // FCM SDK (and your app) can post notifications.
                showTopicNotification();

            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {

                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);

            } else {

                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);

            }
        }

    }

    /**
     * Shows the stored topics for the selected country, loading them from the server when none are stored
     */
    private void showTopicNotification() {
        try {
             // The database query runs on a single background thread. Calling shutdown right after
             // execute still lets the queued task finish, after which the thread stops.
             ExecutorService executor = Executors.newSingleThreadExecutor();
             executor.execute(() -> {
                 arrayList = databaseHelper.getFCMTopicByCountryCode(settings.getCountryCodeSelected());
                 // An empty local result for the country triggers the network fetch. The progress
                 // bar is shown and Done hidden until a response or a failure arrives.
                 if (arrayList.isEmpty()) {
                     runOnUiThread(() -> {
                         progressBar.setVisibility(View.VISIBLE);
                         btDone.setVisibility(View.INVISIBLE);
                     });

                     apiService.getFCMTopicByCountry(settings.getCountryCodeSelected()).enqueue(new Callback<List<FCMTopic>>() {
                         @Override
                         public void onResponse(Call<List<FCMTopic>> call, Response<List<FCMTopic>> response) {
                             if (response.isSuccessful()) {
                                 // The server list replaces arrayList and backs a new adapter.
                                 // Each topic is then inserted, so the next call finds stored
                                 // topics and takes the local branch.
                                 arrayList = response.body();
                                 runOnUiThread(() -> {
                                     listAdapter = new TopicAdapter(arrayList, activity);
                                     listView.setAdapter(listAdapter);
                                 });

                                 for (var topic : arrayList) {
                                     databaseHelper.InsertFCMTopic(topic);
                                 }

                             } else {
                                 // On an unsuccessful response no topics are stored, so opening
                                 // the screen again repeats the fetch.
                                 Toast.makeText(activity, R.string.error_mess, Toast.LENGTH_LONG).show();
                             }
                             progressBar.setVisibility(View.GONE);
                             btDone.setVisibility(View.VISIBLE);
                         }

                         @Override
                         public void onFailure(Call<List<FCMTopic>> call, Throwable t) {
                             // A network failure also stores nothing; the progress bar is hidden
                             // and Done shown again so the user can leave.
                             progressBar.setVisibility(View.GONE);
                             btDone.setVisibility(View.VISIBLE);
                             Toast.makeText(activity, R.string.error_mess, Toast.LENGTH_LONG).show();
                         }
                     });

                 } else {
                     // Stored topics are shown directly with no network call.
                     runOnUiThread(() -> {
                         listAdapter = new TopicAdapter(arrayList, activity);
                         listView.setAdapter(listAdapter);
                     });
                 }
             });
             executor.shutdown();
        } catch (Exception e) {
            // Exceptions thrown while submitting the work are only logged; the screen stays as it
            // is.
            Log.d("", e.getMessage());
        }

    }


    @Override
    protected void onDestroy() {
        // listAdapter stays null when no topic list was shown, for example after a denied
        // permission or a failed fetch, so shutdown is called only on a created TopicAdapter.
        if (listAdapter != null) {
            listAdapter.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so this activity's resources resolve in the
        // app's chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
