/*
 * Lets the user pick a country from a list loaded over the network, then opens
 * SelectNewspapersActivity with the chosen country's code and name. onCreate sets up the toolbar
 * and views and starts the fetch, which picks a code to preselect and retries on failure after a
 * delay. When the intent carries CHANGE_COUNTRY_KEY, confirming the choice first queues a
 * topic-unsubscribe worker, blanks two stored URLs and wipes the database on a background thread.
 * The preselected code survives recreation through the saved instance state, and pending retries
 * and the executor are cleaned up in onDestroy.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenrivik.philippinesnews.Model.Country;
import com.fenrivik.philippinesnews.Model.FCMTopic;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectCountryActivity extends AppCompatActivity {

    /**
     * Bundle key written in onSaveInstanceState and read back in fetchCountryData when the
     * activity is recreated.
     */
    private static final String STATE_COUNTRY = "countryCode";
    Settings settings;
    private CountryAdapter adapter;
    /**
     * Replaced by the response body on each successful fetch; setDefaultCountrySelection searches
     * whatever list this currently holds.
     */
    private List<Country> countryList = new ArrayList<>();
    /**
     * Code to preselect, matched with equals against each Country's code once the list arrives.
     */
    private String countryCodeSelected;
    APIService apiService;
    /**
     * Set when the launching intent has ADD_NEWSPAPERS; NextActionClick forwards it to the next
     * screen.
     */
    private boolean isAddNewspapers = false;
    Activity activity;
    ProgressBar progressBar;
    private ListView listView;
    private Button nextButton;
    /**
     * One shared pool: createExecutor reuses it while it is live, and onDestroy shuts it down.
     */
    private ExecutorService executorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        executorService = createExecutor();
        apiService = NetworkClient.getRetrofit(this).create(APIService.class);
        setContentView(R.layout.activity_select_country);
        EdgeToEdgeHelper.apply(this, R.id.layout_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

        settings = new Settings(this);
        // Only the presence of the extra is checked, not its value.
        if (getIntent().hasExtra("ADD_NEWSPAPERS")) {
            isAddNewspapers = true;
        }
        countryList = new ArrayList<>();

        setupToolbar();
        initializeViews();

        // Attaching an adapter over the empty list gives the list view one before the network
        // result arrives; a successful fetch replaces it.
        adapter = new CountryAdapter(this, countryList);
        listView.setAdapter(adapter);

        fetchCountryData(savedInstanceState);

        checkInternetConnection();

        nextButton.setOnClickListener(v -> {
            Country selectedCountry = adapter.getSelectedCountry();
            // Checked here as well as in NextActionClick so the confirmation dialog never opens
            // without a selection.
            if (selectedCountry == null) {
                Toast.makeText(this, getString(R.string.select_country), Toast.LENGTH_SHORT).show();
            } else {
                if (getIntent().hasExtra("CHANGE_COUNTRY_KEY")) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.confirm_country_change)
                            .setMessage(getString(R.string.confirm_country_message, selectedCountry.getCountryName()))
                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                // getTopicArray reads subscribed topics synchronously here, so the
                                // codes are captured before clearDatabase wipes the tables two
                                // steps later.
                                unsubscribeFromAllTopic();
                                settings.setHotTopicParamURL("");
                                settings.setHotTrendURLNew("");
                                // With the extra removed, a later tap on Next in this same
                                // activity skips the dialog and goes straight on.
                                getIntent().removeExtra("CHANGE_COUNTRY_KEY");
                                // The wipe runs on the executor and NextActionClick does not wait
                                // for it, so the next screen may open while it is still running.
                                clearDatabase();
                                NextActionClick();
                            })
                            .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                            .create().show();
                } else {
                    NextActionClick();
                }
            }
        });

    }


    /**
     * Collects codes of topics whose subscribe flag equals 1; yields an empty array when none are
     * subscribed.
     */
    private String[] getTopicArray() {
        List<FCMTopic> topics = DatabaseHelper.getInstance(getApplicationContext()).getAllFCMTopic();
        List<String> subscribedTopics = new ArrayList<>();

        for (FCMTopic topic : topics) {
            if (topic.getIsSubscribe() == 1) {
                subscribedTopics.add(topic.getTopicCode());
            }
        }
        return subscribedTopics.toArray(new String[0]);
    }

    private void clearDatabase() {
        ExecutorService executor = createExecutor();
        executor.execute(() -> DatabaseHelper.getInstance(activity).clearAllTables());
    }

    /**
     * Makes a cached pool on first use, or again after onDestroy has shut the old one down;
     * otherwise returns the existing pool.
     */
    private ExecutorService createExecutor() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }


    /**
     * Builds the intent with COUNTRY_CODE and COUNTRY_NAME_KEY, adding ADD_NEWSPAPERS only when
     * this screen itself was opened with it.
     */
    private void NextActionClick() {
        Country selectedCountry = adapter.getSelectedCountry();
        if (selectedCountry == null) {
            Toast.makeText(this,
                    getResources().getString(R.string.select_country),
                    Toast.LENGTH_SHORT).show();

        } else {
            Intent intent = new Intent(this, SelectNewspapersActivity.class);
            if (isAddNewspapers) {
                intent.putExtra("ADD_NEWSPAPERS", true);
            }
            intent.putExtra("COUNTRY_CODE", selectedCountry.getCountryCode());
            intent.putExtra("COUNTRY_NAME_KEY", selectedCountry.getCountryName());
            Utils.CustomStartActivity(this, intent);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.select_country));
    }

    private void initializeViews() {
        progressBar = findViewById(R.id.progressBar);
        listView = findViewById(R.id.countryListView);
        nextButton = findViewById(R.id.btNext);
    }

    /**
     * Only warns; the fetch has already been started. Pressing OK is what disables the Next button
     * for this activity instance.
     */
    private void checkInternetConnection() {
        if (!Utitlites.checkConnection(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_connection_initial))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> findViewById(R.id.btNext).setEnabled(false))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    private void unsubscribeFromAllTopic() {
        String[] arrTopics = getTopicArray();

        // The subscribed topic codes travel to UnsubscribeWorker under TOPICS_REMOVE_KEY.
        Data inputData = new Data.Builder()
                .putStringArray("TOPICS_REMOVE_KEY", arrTopics)
                .build();

        OneTimeWorkRequest unsubscribeWorkRequest = new OneTimeWorkRequest.Builder(UnsubscribeWorker.class)
                .setInputData(inputData)
                .build();


        // WorkManager runs the request apart from this activity, so it is not tied to the screen
        // staying open.
        WorkManager.getInstance(activity).enqueue(unsubscribeWorkRequest);
    }

    private void deleteDeviceToken() {
        // On successful deletion a fresh token is requested through retrieveNewToken; failure is
        // only logged.
        FirebaseMessaging.getInstance().deleteToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d("FCM", "Token deleted successfully");
                        retrieveNewToken();
                    } else {
                        Log.e("FCM", "Failed to delete token", task.getException());
                    }
                });
    }

    private void retrieveNewToken() {
        // The result is only logged; nothing else uses the new token.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String newToken = task.getResult();
                        Log.d("FCM", "New token: " + newToken);
                    } else {
                        Log.e("FCM", "Failed to retrieve new token", task.getException());
                    }
                });
    }


    private void fetchCountryData(Bundle savedInstanceState) {
        // Preselection order is saved state, then settings, then the device locale's region.
        // Retries pass null, so they recompute the code from settings or locale.
        if (savedInstanceState != null) {
            countryCodeSelected = savedInstanceState.getString(STATE_COUNTRY);
        } else {
            countryCodeSelected = settings.getCountryCodeSelected();
            if (countryCodeSelected == null) {
                // Locale region code, such as "PH", used when settings hold no choice.
                countryCodeSelected = getResources().getConfiguration().locale.getCountry();
            }
        }

        progressBar.setVisibility(View.VISIBLE);
        apiService.getCountryList().enqueue(new Callback<List<Country>>() {
            @Override
            public void onResponse(Call<List<Country>> call, Response<List<Country>> response) {
                if (response.isSuccessful()) {
                    // Resetting on success gives any later failure the full set of retries.
                    currentRetryCount = 0;
                    countryList = response.body();
                    if (countryList != null && !countryList.isEmpty()) {
                        // A new adapter is built because countryList now points at a different
                        // list than the one the old adapter was given.
                        adapter = new CountryAdapter(activity, countryList);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Runs after the new adapter is attached so the selection lands on the
                        // adapter the list view shows.
                        setDefaultCountrySelection();
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // Handle empty or null response
                        retryFetchCountryData();
                    }
                } else {
                    // Handle unsuccessful response
                    retryFetchCountryData();
                }
            }

            @Override
            public void onFailure(Call<List<Country>> call, Throwable t) {
                // Hidden here, but the retried fetch shows it again; on an unsuccessful HTTP
                // response it simply stays visible.
                progressBar.setVisibility(View.GONE);
                retryFetchCountryData();
            }
        });
    }

    /**
     * Worked case: failures at counts 0, 1 and 2 each schedule a retry, so up to four requests are
     * made; the fourth failure shows the error toast.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final long RETRY_DELAY_MS = 2000;

    /**
     * Created during field initialisation on the main thread, so delayed retries run on the main
     * thread and may touch views.
     */
    private final Handler handler = new Handler();
    private int currentRetryCount = 0;
    private void retryFetchCountryData() {
        if (currentRetryCount < MAX_RETRY_COUNT) {
            currentRetryCount++;
            Log.d("Retry", "Retrying fetchCountryData - Attempt " + currentRetryCount);

            handler.postDelayed(() -> {
                // Restarts the whole fetch, including showing the progress bar again.
                fetchCountryData(null);  // Pass null for savedInstanceState during retries
            }, RETRY_DELAY_MS);
        } else {
            // Maximum retry count reached
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.error_mess), Toast.LENGTH_LONG).show();
            // Resetting lets a later fetch use its retries again.
            currentRetryCount = 0;  // Reset the retry count
        }
    }


    /**
     * Stops at the first matching code; if none matches, nothing is selected and Next shows the
     * select-country toast.
     */
    private void setDefaultCountrySelection() {
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getCountryCode().equals(countryCodeSelected)) {
                listView.smoothScrollToPosition(i);
                adapter.setSelectedPosition(i);
                break;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity loads any resources.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onDestroy() {
        // shutdown lets an already queued database clear finish but rejects new tasks.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        // Drops pending retry posts so no fetch is scheduled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the preselection code so fetchCountryData can restore it when the activity is
        // recreated.
        outState.putString(STATE_COUNTRY, countryCodeSelected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar up arrow enabled in setupToolbar the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
