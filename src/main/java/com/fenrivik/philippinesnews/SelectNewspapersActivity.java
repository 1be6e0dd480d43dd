/*
 * Lets the user pick which news sites to import for a country, then stores the picks and moves on
 * to the next screen. On start it requests the country's site list from the server, retrying after
 * a delay on failure, and builds Site objects with their feed items on a background thread into
 * siteList, which the list adapter, the select-all and clear-all boxes and the selection step all
 * share. Pressing Next saves first-run settings, inserts the checked sites and items into the
 * database behind a percentage progress dialog, and separately fetches hot-topic and trend
 * settings. After the import it opens either the news screen or the notification-topic screen.
 */
package com.fenrivik.philippinesnews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.SitesSource;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.bumptech.glide.Glide;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectNewspapersActivity extends AppCompatActivity {

    ListView listView;
    CheckBox cboxAll, cboxUnAll;
    CustomAdapter adapter;
    ProgressDialog mDialog;

    /**
     * Holds the checked sites gathered when Next is pressed; it is replaced on each click.
     */
    ArrayList<Site> sitesSelected = new ArrayList<>();
    Settings settings;

    String countryCodeSelected;
    String countryNameSelected;
    /**
     * Stays 1 until a server response sets it, and is saved as the database version only on a
     * first run.
     */
    int databaseVersionFromServer = 1;

    DatabaseHelper databaseHelper;
    APIService apiService;
    private ExecutorService executorService;
    
    /**
     * True when the launching intent carries ADD_NEWSPAPERS, meaning sites are added to an
     * existing set instead of built for the first time.
     */
    private boolean isAddNewspapers = false;
    /**
     * Counts failed attempts in a row and is reset to 0 by a successful response, so the limit of
     * 3 applies to each run of failures.
     */
    private int currentRetryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;
    private static final long RETRY_DELAY_MS = 2000;
    private final Handler mainHandler = new Handler();

    /**
     * Filled on a background thread from the server response and backs the adapter, the all and
     * none boxes and getSitesSelected.
     */
    ArrayList<Site> siteList = new ArrayList<>();

    /**
     * Becomes 1 when the database has no sites yet and 0 otherwise, and is copied onto every site
     * inserted.
     */
    private int isSiteDefault = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pool must exist before fetchDataFromServer, because its response handling runs on
        // this executor.
        executorService = createExecutor();
        setContentView(R.layout.activity_select_newspapers);

        // Set edge-to-edge display
        EdgeToEdgeHelper.apply(this, R.id.detai_site_main);

        this.getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.status_bar));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.listViewNewspapers);
        cboxAll = findViewById(R.id.cbBoxAll);
        cboxUnAll = findViewById(R.id.cbBoxUn);

        databaseHelper = DatabaseHelper.getInstance(this);
        settings = new Settings(this);

        apiService = NetworkClient.getRetrofit(this).create(APIService.class);

        Intent intent = getIntent();
        // Only whether the extra is present counts here, not its value.
        if (intent.hasExtra("ADD_NEWSPAPERS")) {
            isAddNewspapers = true;
        }

        countryCodeSelected = intent.getStringExtra("COUNTRY_CODE");
        countryNameSelected = intent.getStringExtra("COUNTRY_NAME_KEY");
        
        // Use device default country if not provided
        if (countryCodeSelected == null) {
            // Falls back to the device locale's country code, such as "PH", when the caller gives
            // none. The country name is not filled in this case.
            countryCodeSelected = getResources().getConfiguration().locale.getCountry();
        }
        
        // Runs after the views, database and API service are set up, because both the response
        // handling and the adapter use them.
        fetchDataFromServer();
    }

    /**
     * Creates a cached thread pool on first use, and again if onDestroy has shut the old one down,
     * so callers always get a running executor.
     */
    private ExecutorService createExecutor() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setupCheckBoxListeners() {
        if (cboxAll != null) {
            cboxAll.setOnClickListener(v -> {
                ExecutorService executor = createExecutor();
                executor.execute(() -> {
                    // Update all sites as checked
                    for (Site site : siteList) {
                        site.setIscheckedflag(true);
                    }

                    runOnUiThread(() -> {
                        if (cboxUnAll != null) {
                            cboxUnAll.setChecked(false);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    });
                });
            });
        }

        if (cboxUnAll != null) {
            cboxUnAll.setOnClickListener(v -> {
                ExecutorService executor = createExecutor();
                executor.execute(() -> {
                    // Update all sites as unchecked
                    for (Site site : siteList) {
                        site.setIscheckedflag(false);
                    }

                    runOnUiThread(() -> {
                        if (cboxAll != null) {
                            cboxAll.setChecked(false);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    });
                });
            });
        }
    }

    public void onClickNext(View v) {
        // Rebuilt from the current check flags, which the row checkboxes update directly.
        sitesSelected = getSitesSelected();

        // Check if database was initialized for the first run.
        if (!sitesSelected.isEmpty() && databaseHelper.getAllSite().isEmpty()
                && !getIntent().hasExtra("ADD_NEWSPAPERS")) {
            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
            settings.setDatabaseVersion(databaseVersionFromServer);

            settings.setCountryCodeSelected(countryCodeSelected);
            settings.setCountryNameSelected(countryNameSelected);
        }

        // Must be read before importNewspapers inserts anything. Otherwise the first sites ever
        // imported would be marked as not default.
        isSiteDefault = databaseHelper.getAllSite().isEmpty() ? 1 : 0;
        
        // The warning shows only when nothing is checked and the database is empty. With sites
        // already stored, an empty pick still goes on to the import, which inserts nothing and
        // just navigates.
        if (sitesSelected.isEmpty() && databaseHelper.getAllSite().isEmpty()) {
            new AlertDialog.Builder(SelectNewspapersActivity.this)
                    .setTitle(getResources().getString(R.string.no_newspaper))
                    .setMessage(getResources().getString(R.string.no_newspaper_selected))
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            if (getIntent().hasExtra("ADD_NEWSPAPERS")) {
                // Removing the extra from this activity's intent means later checks here no longer
                // see add mode.
                getIntent().removeExtra("ADD_NEWSPAPERS");
            }
            importNewspapers(sitesSelected);
            fetchHotTopicsAndTrends();
        }
    }

    /**
     * Runs the inserts on a worker thread and posts the dialog creation, progress updates and
     * final dismiss to the UI thread in that order. The dialog therefore exists before any
     * progress value reaches it.
     */
    private void importNewspapers(ArrayList<Site> sites) {
        ExecutorService executor = createExecutor();
        executor.execute(() -> {
            // An empty list skips the loop, so the division below never sees zero. The dialog
            // simply closes and navigation follows.
            final int size = sites.size();
            runOnUiThread(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    mDialog = new ProgressDialog(SelectNewspapersActivity.this);
                    mDialog.setMessage(getString(R.string.data_processing));
                    mDialog.setCancelable(false);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Progress is reported as a percentage
                    mDialog.setMax(100);
                    mDialog.show();
                }
            });

            AtomicInteger counter = new AtomicInteger(0);
            for (Site site : sites) {
                // Icon paths that are empty or shorter than 10 characters are replaced with the
                // favicon service URL built from the site address.
                if (site.GetSiteIconPath().isEmpty() || site.GetSiteIconPath().length() < 10) {
                    site.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url=" + site.GetSiteURL());
                }
                site.SetIsDefault(isSiteDefault);

                // Items take the ID of the returned inserted site. This replaces the placeholder
                // ID set when the items were built in processFetchedData.
                Site siteInsert = databaseHelper.InsertSite(site);
                for (SiteItem itemInsert : siteInsert.getSiteItemList()) {
                    itemInsert.setSiteID(siteInsert.getID());
                    databaseHelper.InsertSiteItem(itemInsert);
                }

                int progress = counter.incrementAndGet();
                runOnUiThread(() -> {
                    // Integer percentage. With 3 sites the updates are 1*100/3=33, 66, then 100.
                    mDialog.setProgress(progress * 100 / size);
                });
            }

            runOnUiThread(() -> {
                mDialog.dismiss();
                navigateToNextActivity();
            });
        });
    }

    private void navigateToNextActivity() {
        Intent intent;
        // Stored FCM topics mean topic setup is already done. The news screen then opens as the
        // root of a cleared task, using the compact view when the full-layout setting is 0.
        if (!databaseHelper.getAllFCMTopic().isEmpty()) {
            Class<?> newsActivityClass = (settings.getFullLayout() == 0)
                    ? CompactSiteActivity.class : MainActivity.class;
            intent = new Intent(SelectNewspapersActivity.this, newsActivityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(SelectNewspapersActivity.this, NotificationTopicActivity.class);
            // Marks the launch as coming from this screen for NotificationTopicActivity.
            intent.putExtra("SelectNewsPaper", "SelectNewsPaper");
        }
        Utils.CustomStartActivity(SelectNewspapersActivity.this, intent);
        finish();
    }

    private void fetchDataFromServer() {
        runOnUiThread(() -> {
            // A retry finds the earlier dialog still showing and reuses it, instead of stacking a
            // second one.
            if (!isFinishing() && !isDestroyed() && (mDialog == null || !mDialog.isShowing())) {
                mDialog = new ProgressDialog(SelectNewspapersActivity.this);
                mDialog.setMessage(getString(R.string.loading_newspaper));
                mDialog.show();
            }
        });

        Call<SitesSource> call = apiService.getSiteListByCountry(countryCodeSelected);
        // Retrofit delivers these callbacks on the main thread, which is where currentRetryCount
        // and the retry handler are used.
        call.enqueue(new Callback<SitesSource>() {
            @Override
            public void onResponse(Call<SitesSource> call, Response<SitesSource> response) {
                if (response.isSuccessful()) {
                    currentRetryCount = 0;
                    processFetchedData(response.body());
                } else {
                    retryDataFromServer();
                }
            }

            @Override
            public void onFailure(Call<SitesSource> call, Throwable t) {
                retryDataFromServer();
            }
        });
    }

    /**
     * Turns the response into Site objects on a worker thread, then builds the adapter on the UI
     * thread. A null body returns at once, without touching the list.
     */
    private void processFetchedData(SitesSource sitesSource) {
        ExecutorService executor = createExecutor();
        executor.execute(() -> {
            if (sitesSource == null) return;

            databaseVersionFromServer = sitesSource.getVersion();
            // New sites are numbered after the highest position already stored in the database.
            int currentMaxPosition = databaseHelper.GetMaxSitePosition();

            for (SitesSource.SiteSource siteSource : sitesSource.getSites()) {
                Site site = new Site();
                site.SetSiteName(siteSource.getName());
                site.SetSiteURL(siteSource.getUrl());
                site.SetIsDefault(siteSource.is_default());
                site.setModify(siteSource.getModify());
                site.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url=" + siteSource.getUrl());
                site.SetPosition(currentMaxPosition);
                site.setCountryCode(countryCodeSelected);

                // Sites marked with modify 2 are left out of the list but still use up a position.
                // With a max of 5 and three sites where the middle one is 2, the listed sites get
                // positions 5 and 7.
                if (site.getModify() != 2) {
                    siteList.add(site);
                }
                currentMaxPosition++;

                // A value of 0 means the site has separate feeds, each becoming one item at
                // positions 0, 1, 2 and so on. Otherwise the site itself becomes a single item at
                // position 0.
                if (siteSource.isLeaf() == 0) {
                    ArrayList<SiteItem> siteItems = new ArrayList<>();
                    for (SitesSource.SiteItemSource itemSource : siteSource.getfeeds()) {
                        SiteItem siteItem = new SiteItem();
                        // The site is not inserted yet, so this ID is a placeholder that
                        // importNewspapers replaces.
                        siteItem.setSiteID(site.getID());
                        siteItem.setSiteItemName(itemSource.getName());
                        siteItem.setIsFavorite(itemSource.isDirect());
                        siteItem.setSiteItemURL(itemSource.getUrl());
                        siteItem.setSiteItemURLBackup(itemSource.getUrl());
                        siteItem.setSiteItemNameBackup(itemSource.getName());
                        siteItem.setIsSync(0);
                        siteItem.setPosition(siteItems.size());
                        siteItem.setIsDefault(1);
                        siteItem.setIsHide(0);
                        siteItem.setEncoding(itemSource.getEncoding());
                        siteItems.add(siteItem);
                    }
                    site.setSiteItemList(siteItems);
                } else {
                    ArrayList<SiteItem> siteItems = new ArrayList<>();
                    SiteItem siteItem = new SiteItem();
                    siteItem.setSiteID(site.getID());
                    siteItem.setSiteItemName(siteSource.getName());
                    siteItem.setSiteItemURL(siteSource.getUrl());
                    siteItem.setSiteItemURLBackup(siteSource.getUrl());
                    siteItem.setIsFavorite(siteSource.isDirect());
                    siteItem.setSiteItemNameBackup(siteSource.getName());
                    siteItem.setIsSync(0);
                    siteItem.setPosition(0);
                    siteItem.setIsDefault(1);
                    siteItem.setIsHide(0);
                    siteItem.setEncoding(siteSource.getEncoding());
                    siteItems.add(siteItem);
                    site.setSiteItemList(siteItems);
                }
            }

            runOnUiThread(() -> {
                adapter = new CustomAdapter(this, R.layout.select_newspapers_rows, siteList);
                listView.setAdapter(adapter);
                setupCheckBoxListeners();

                // The nested post makes the dismiss run after the adapter is attached, as a
                // separate queued task.
                runOnUiThread(() -> {
                    if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                });
            });
        });
    }

    /**
     * Allows 3 retries after the first failure, so at most 4 requests, each 2 seconds apart. After
     * that a toast is shown and the loading dialog is left as it is.
     */
    private void retryDataFromServer() {
        if (currentRetryCount < MAX_RETRY_COUNT) {
            currentRetryCount++;
            mainHandler.postDelayed(this::fetchDataFromServer, RETRY_DELAY_MS);
        } else {
            runOnUiThread(() -> {
                Toast.makeText(this, getString(R.string.error_mess), Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * Runs alongside the import and does not hold up navigation. Any failure is only logged.
     */
    private void fetchHotTopicsAndTrends() {
        Call<String> call = apiService.getHotTopicAndHotTrendParam(countryCodeSelected);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        String data = response.body();
                        // Splits the body at literal asterisks, since Pattern.quote keeps "*" from
                        // acting as a regex. For an input of "trend*?q=x", part 0 is "trend" and
                        // part 1 is "?q=x", stored as "q=x" after its first character is dropped.
                        String[] parts = data.split(Pattern.quote("*"));

                        settings.setHotTrendURLNew(parts[0]);
                        String fullHotTopicParamURL = parts[1];
                        settings.setHotTopicParamURL(fullHotTopicParamURL.substring(1));

                    } catch (Exception e) {
                        // A null body or a missing asterisk also ends up here, leaving both
                        // settings unchanged.
                        Log.e("SelectNewspapers", "Error parsing hot topics", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("SelectNewspapers", "Failed to fetch hot topics", t);
            }
        });
    }

    private ArrayList<Site> getSitesSelected() {
        ArrayList<Site> selectedSites = new ArrayList<>();
        for (Site site : siteList) {
            if (site.ischeckedflag()) {
                selectedSites.add(site);
            }
        }
        return selectedSites;
    }

    @Override
    protected void onDestroy() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        // Clears pending delayed retries, so fetchDataFromServer cannot run after the activity is
        // gone.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class CustomAdapter extends ArrayAdapter<Site> {
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int resource, List<Site> objects) {
            super(context, resource, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so no old
            // listener is carried into another row.
            @SuppressLint("ViewHolder") View view = inflater.inflate(R.layout.select_newspapers_rows, parent, false);
            final Site site = getItem(position);

            TextView textView = view.findViewById(R.id.txtNewspapers);
            MaterialCheckBox checkBox = view.findViewById(R.id.cbBox);
            ImageView imageView = view.findViewById(R.id.imageNewspaper);

            textView.setText(site.GetSiteName());
            // Glide shows the ic_news drawable when the icon URL fails to load.
            Glide.with(getContext()).load(site.GetSiteIconPath()).error(R.drawable.ic_news).into(imageView);

            // The saved state is applied before the listener is attached, so this setChecked does
            // not write back to the site.
            checkBox.setChecked(site.ischeckedflag());
            // Unchecking a row by hand does not clear the all box, and the reverse is also true.
            // Only the two top boxes change each other.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    site.setIscheckedflag(isChecked)
            );

            return view;
        }
    }
}
