/*
 * Lists the pushed news items stored in the local database under the notification site ID, and
 * lets the user open them, mark all of them read or delete them all. When the activity starts with
 * a push URL extra, onCreate first marks that stored item read and opens it. It opens in
 * ArticleDetailActivity when quick read is on, otherwise in a custom tab, and only then is the
 * list built. The list is reloaded on resume, after mark-all-read and after delete-all, each time
 * by building a fresh FeedAdapter from the database, so the ArrayList field and the adapter are
 * replaced together. Leaving through Up or Back starts the compact or full home screen chosen by
 * the full-layout setting.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.FeedAdapter;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

public class NotificationActivity extends AppCompatActivity {
    /**
     * Rows of the notification list; onItemClick indexes into it by position, so it must be the
     * same list the current adapter was built from.
     */
    ArrayList<FeedData> arrayList = new ArrayList<>();
    DatabaseHelper databaseHelper;
    Settings settings;
    Activity activity;
    private FeedAdapter listAdapter;
    TextView textViewEmpty;
    ListView listView;

    public static InterstitialAd interstitial;
    LinearLayout adsLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, before any view of this activity is created.
        Utils.setAutoDarkMode(this);
        super.onCreate(savedInstanceState);

        // Any exception thrown during setup, such as a failed database call, shows a generic error
        // toast and closes the activity rather than leaving a half-built screen.
        try {
            activity = this;
            settings = new Settings(activity);
            databaseHelper = DatabaseHelper.getInstance(NotificationActivity.this);

            Intent intent = getIntent();
            // The launch count is bumped and the pushed article opened before setContentView, so
            // the list loaded below already shows that item as read when the user comes back here.
            if (intent.hasExtra("PUSH_NOTIFICATION_URL")) {
                var count = settings.getLaunchAppFromNotifyCount();
                count++;
                settings.setLaunchAppFromNotifyCount(count);
                openBrowserFromNotificationClick(activity, intent);
            }

            setContentView(R.layout.activity_notification);
            EdgeToEdgeHelper.apply(this, R.id.layout_main);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

            adsLayout = findViewById(R.id.adsLayout);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            //enable back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.default_notification_channel_name));

            listView = findViewById(R.id.listFeedNotification);
            textViewEmpty = findViewById(R.id.txtError);
            arrayList = databaseHelper.getFeedDatabySiteItemID(Constanst.NotificationSiteID);
            listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, arrayList, databaseHelper, 90);

            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped item is marked read in memory and in the database before
                    // ShowWebViewActivity opens, so the reload in onResume shows it as read.
                    FeedData feedData = arrayList.get(position);
                    feedData.setIsRead(1);
                    databaseHelper.UpdateFeedData(feedData);

                    Intent intent = new Intent(activity, ShowWebViewActivity.class);
                    intent.putExtra("FEED_URL", feedData.getLink());
                    intent.putExtra("FEED_TITLE_KEY", feedData.getTitle());
                    Utils.CustomStartActivity(activity, intent);
                }
            });
            // Shows the empty-state text when the database returned no notification items for this
            // load.
            if (arrayList.size() == 0) {
                textViewEmpty.setVisibility(View.VISIBLE);
            } else {
                textViewEmpty.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_mess, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openBrowserFromNotificationClick(Activity activity, Intent intent) {
        try {
            // The extra is removed once it has been read, so later reads of this same intent no
            // longer see a push URL.
            var url = intent.getStringExtra("PUSH_NOTIFICATION_URL");
            intent.removeExtra("PUSH_NOTIFICATION_URL");
            // Any exception in this method, such as a failed lookup, is caught below, so nothing
            // opens and onCreate carries on building the list.
            var feedData = databaseHelper.getFeedDatabySiteItemIDAndUrl(Constanst.NotificationSiteID, url);
            feedData.setIsRead(1);
            databaseHelper.UpdateFeedData(feedData);

            // Links containing news.google.com always go to a custom tab; other links go to the
            // in-app article reader only when quick read is on. For example, a regular site link
            // with quick read off also opens in a custom tab.
            if (settings.getIsQuickRead() && !feedData.getLink().contains("news.google.com")) {
                Intent detailIntent = new Intent(activity, ArticleDetailActivity.class);
                detailIntent.putExtra("SITE_ITEM_ID_KEY", feedData.getSiteItemID());
                detailIntent.putExtra("FEED_URL", feedData.getLink());
                detailIntent.putExtra("FEED_TITLE_KEY", feedData.getTitle());
                Utils.CustomStartActivity(activity, detailIntent);
            } else {
                new CustomTabHelper().openCustomTab(activity, feedData.getLink());
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads so that read flags changed by the opened article screens show up; this also runs
        // right after onCreate, so the first load happens twice.
        arrayList = databaseHelper.getFeedDatabySiteItemID(Constanst.NotificationSiteID);
        listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, arrayList, databaseHelper, 90);
        listView.setAdapter(listAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // As task root (nothing below it in the back stack), finish alone is enough; otherwise
            // finishAndRemoveTask removes the whole task after the home screen is started.
            if (isTaskRoot()) {
                // A full-layout value of 0 selects CompactSiteActivity; any other value selects
                // MainActivity.
                Class<?> cls = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
                Intent intent = new Intent(activity, cls);
                Utils.CustomStartActivity(activity, intent);
                finish();
            } else {
                Class<?> cls = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
                Intent intent = new Intent(activity, cls);
                Utils.CustomStartActivity(activity, intent);

                finishAndRemoveTask();
            }
            return true;
        } else if (id == R.id.readAll) {
            // Marks every notification item read in the database, then rebuilds the list so the
            // new read state is shown.
            databaseHelper.MarkAllNotifyToRead();
            arrayList = databaseHelper.getFeedDatabySiteItemID(Constanst.NotificationSiteID);
            listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, arrayList, databaseHelper, 90);
            listView.setAdapter(listAdapter);
            return true;
        } else if (id == R.id.delete_all) {
            // Deletion happens only from the positive button; Cancel just dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete)
                    .setMessage(getResources().getString(R.string.delete_all_confirm))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // After deleting, the list is reloaded from the database, so it shows
                            // whatever remains under the notification site ID.
                            databaseHelper.DeleteAllNotification();
                            arrayList = databaseHelper.getFeedDatabySiteItemID(Constanst.NotificationSiteID);
                            listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, arrayList, databaseHelper, 90);

                            listView.setAdapter(listAdapter);
                            dialogInterface.dismiss();
                            Toast.makeText(activity, getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            dialog.show();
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
        // super.onBackPressed finishes this activity first; the home screen is then started, and
        // in the non-root case the task is removed as well.
        super.onBackPressed();
        if (isTaskRoot()){
            Class<?> cls = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
            Intent intent = new Intent(activity, cls);
            Utils.CustomStartActivity(activity, intent);
            finish();
        }else{
            getIntent();
            Intent launchIntent;
            launchIntent = settings.getFullLayout() == 0 ? new Intent(this, CompactSiteActivity.class) : new Intent(this, MainActivity.class);
            Utils.CustomStartActivity(activity, launchIntent);
            finishAndRemoveTask();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so this activity's resources resolve in the
        // app's chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
