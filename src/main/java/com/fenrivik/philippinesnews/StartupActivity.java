/*
 * Picks the first screen on launch. On a background thread it counts stored sites, and with none
 * it sends the user to SelectCountryActivity and stops. Otherwise it reads the splash instruction
 * text and increments the launch counter. It shows the text on the UI thread if the text is
 * non-empty, then posts navigation to the main handler. Navigation chooses CompactSiteActivity or
 * MainActivity from the full-layout setting, clears activities above the target and finishes this
 * one. attachBaseContext passes the context through LocaleHelper.onAttach first.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartupActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    APIService apiService;
    /**
     * Static fields are reassigned on each onCreate; the background task and navigation reach the
     * activity and settings through them.
     */
    static Activity activity;
    static Settings settings;
    TextView textView;
    /**
     * Written on the executor thread and read later by navigateToNextActivity on the main thread.
     */
    int siteCount = 0;
    List<FeedData> feedDataList = new ArrayList<>();
    BillingClient billingClient;
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of any view creation.
        Utils.setAutoDarkMode(this);
        super.onCreate(savedInstanceState);
        activity = this;
        settings = new Settings(this);
        setContentView(R.layout.activity_startup);
        EdgeToEdgeHelper.apply(this, R.id.startup_main);
        textView = findViewById(R.id.txtInstructionText);
        textView.setTextSize(settings.getTextSize() + 5);

        // Database access runs off the main thread; only the view update and the navigation are
        // handed back to it.
        executorService.execute(() -> {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
            siteCount = databaseHelper.CountAllSite();
            
            // With no sites this branch starts SelectCountryActivity itself and returns, so no
            // navigation is posted.
            if (siteCount == 0) {
                Intent intent = new Intent(this, SelectCountryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Utils.CustomStartActivity(activity, intent);
                finish();
                return;
            }

            String instruction = databaseHelper.getTextForSplashScreen();
            // Read, then write plus one: a fresh install goes from 0 to 1.
            int launchCount = settings.getLaunchAppCount();
            settings.setLaunchAppCount(launchCount + 1);

            runOnUiThread(() -> {
                // An empty instruction leaves the text view's visibility as the layout set it.
                if (!instruction.equals("")) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(instruction);
                }
            });
            
            // Navigate after the UI update is queued
            handler.post(this::navigateToNextActivity);
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void navigateToNextActivity() {
        Class<?> nextActivity = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
        // Repeats the site check, so this method also sends the user to SelectCountryActivity if
        // siteCount is 0 when it runs.
        Intent intent = siteCount == 0 ? new Intent(this, SelectCountryActivity.class) :
                new Intent(this, nextActivity);
        // CLEAR_TOP removes any activities above the target if the target is already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Utils.CustomStartActivity(activity, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.i("TAG_INAPP", billingResult.toString());
    }
}
