/*
 * Shows a splash screen with instruction text from the database, then hands off to the main
 * screen. onCreate loads the database helper, settings and a Retrofit API service and fills the
 * text. It then posts navigateToNextActivity to the main-thread handler, so navigation runs after
 * onCreate returns. The next screen comes from the full-layout setting, and a static flag set by a
 * tap handler stops navigation from finishing this activity. The admob-key fetch stores its result
 * and then navigates, whether the request succeeded or failed.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    APIService apiService;
    private Activity activity;
    private Settings settings;
    /**
     * Static, so once set it stays true for the rest of the process, across later instances of
     * this activity.
     */
    private static boolean articleOpenedFromSplash = false;
    private DatabaseHelper databaseHelper;
    BillingClient billingClient;
    LinearLayout linearLayout;
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Created during construction on the main thread, so posted tasks run on the main looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        EdgeToEdgeHelper.apply(this, R.id.splashscreen_main);
        linearLayout = findViewById(R.id.splashscreen_main);
        activity = this;
        
        databaseHelper = DatabaseHelper.getInstance(this);
        settings = new Settings(this);
        apiService = NetworkClient.getRetrofit(activity).create(APIService.class);

        setupInstructionText();
        
        // Posting instead of calling directly lets onCreate finish before the next activity
        // starts.
        handler.post(this::navigateToNextActivity);
    }

    private void setupInstructionText() {
        TextView txtInstructionText = findViewById(R.id.txtInstructionText);
        txtInstructionText.setText(databaseHelper.getTextForSplashScreen());
        // Five points above the reading text size, e.g. 14 becomes 19.
        txtInstructionText.setTextSize(settings.getTextSize() + 5);
    }

    private void setupInstructionClickListener(FeedData instructionFeedData) {
        LinearLayout splashLayout = findViewById(R.id.splashscreen_main);
        splashLayout.setOnClickListener(view -> {
            // Set before starting the article so that navigateToNextActivity does not also finish
            // this activity.
            articleOpenedFromSplash = true;
            // Quick read opens the in-app article view, except for news.google.com links, which go
            // to the web view, as every link does when quick read is off.
            if (settings.getIsQuickRead() && !instructionFeedData.getLink().contains("news.google.com")) {
                Intent intent = new Intent(activity, ArticleDetailActivity.class);
                intent.putExtra("SITE_ITEM_ID_KEY", instructionFeedData.getSiteItemID());
                intent.putExtra("FEED_URL", instructionFeedData.getLink());
                Utils.CustomStartActivity(activity, intent);
            } else {
                Intent intent = new Intent(activity, ShowWebViewActivity.class);
                intent.putExtra("FEED_URL", instructionFeedData.getLink());
                intent.putExtra("FEED_TITLE_KEY", instructionFeedData.getTitle());
                Utils.CustomStartActivity(activity, intent);
            }
            finish();
        });
    }

    private void fetchAdmobKey() {
            Call<String> call = apiService.getAdmobKey();
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // On a non-success response the stored banner key is left as it was; an
                    // exception while saving is ignored, and navigation follows either way.
                    if (response.isSuccessful()) {
                        try {
                            settings.setAdmobBannerUnitIdKey(response.body());
                        } catch (Exception e) {
                            
                        }
                    }
                    handler.post(() -> navigateToNextActivity());
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure still proceeds to the next screen.
                    handler.post(() -> navigateToNextActivity());
                }
            });
    }

    private void navigateToNextActivity() {
        // 0 selects the compact list; the default 1 and any other value select MainActivity.
        Class<?> nextActivity = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
        Intent intent = new Intent(SplashScreenActivity.this, nextActivity);
        Utils.CustomStartActivity(activity, intent);
        // Skipped when the tap handler has set the flag, since that handler finishes the activity
        // itself.
        if(!articleOpenedFromSplash) finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection only when a client exists and reports ready.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        executorService.shutdown();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.i("TAG_INAPP", billingResult.toString());
    }
}
