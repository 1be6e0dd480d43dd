/*
 * Sells the one-time in-app product Constanst.SKU_PREMIUM and records ownership in Settings as ads
 * blocked. onCreate wires both buttons and connects the BillingClient. Only a successful setup
 * leads to queryProductDetails, which fills price and description and enables the purchase button.
 * A new purchase (onPurchasesUpdated) and the restore button (queryPurchasesAsync) both pass each
 * purchase to handlePurchase, which ends in onAdsRemoved. productDetails is the state these share:
 * launchPurchaseFlow does nothing until the product query has set it.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;

import java.util.Collections;
import java.util.List;

/**
 * Registered as the client's listener at build time, so the outcome of launchBillingFlow arrives
 * in onPurchasesUpdated.
 */
public class InAppBillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    String TAG = "TAG_INAPP";
    Activity activity;
    Settings settings;
    BillingClient billingClient;
    /**
     * Null until the product query succeeds, and it is assigned only on the UI thread.
     */
    ProductDetails productDetails;
    TextView tvPrice, tvDescription;
    Button btnPurchase, btnRestorePurchases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inappbilling);
        EdgeToEdgeHelper.apply(this, R.id.layout_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

        activity = this;
        settings = new Settings(activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.remove_ads));

        tvPrice = findViewById(R.id.tvPrice);
        tvDescription = findViewById(R.id.tvDescription);
        btnPurchase = findViewById(R.id.btnPurchase);
        btnRestorePurchases = findViewById(R.id.btnRestorePurchases);

        // enabled once the product is known
        btnPurchase.setEnabled(false);
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchaseFlow();
            }
        });
        btnRestorePurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restorePurchases();
            }
        });

        // With pending purchases enabled, a purchase can come back in a PENDING state;
        // handlePurchase skips it until its state is PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // On any other response nothing is queried, so the price and description stay
                // blank and the purchase button stays disabled.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "Billing service disconnected");
            }
        });
    }

    private void queryProductDetails() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(Constanst.SKU_PREMIUM)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        // productDetails and the views are set inside runOnUiThread, so they change on the main
        // thread whichever thread runs this callback.
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && productDetailsList != null && !productDetailsList.isEmpty()) {
                // Only one product id was requested, so the first entry is SKU_PREMIUM.
                ProductDetails details = productDetailsList.get(0);
                runOnUiThread(() -> {
                    productDetails = details;
                    tvPrice.setText(details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    tvDescription.setText(details.getDescription());
                    // If ads are already blocked in Settings, the button stays disabled even
                    // though the price is shown.
                    btnPurchase.setEnabled(!settings.getIsAdsBlocked());
                });
            }
        });
    }

    private void launchPurchaseFlow() {
        if (productDetails == null) return;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()))
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    private void restorePurchases() {
        // Lists the in-app purchases the user already owns and sends each through the same
        // handling as a new purchase, so an owned product sets the ads flag again.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.i(TAG, billingResult.toString());
        // A cancelled or failed purchase, or a null list, is only logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending purchases and purchases of any other product are ignored.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || !purchase.getProducts().contains(Constanst.SKU_PREMIUM)) {
            return;
        }
        // An acknowledged purchase unlocks at once; a new one is acknowledged first and unlocks
        // only when that call returns OK.
        if (purchase.isAcknowledged()) {
            onAdsRemoved();
        } else {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onAdsRemoved();
                }
            });
        }
    }

    /**
     * Persists the flag, then disables the button through runOnUiThread, because this runs from
     * billing callbacks.
     */
    private void onAdsRemoved() {
        settings.setIsAdsBlocked(true);
        runOnUiThread(() -> btnPurchase.setEnabled(false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // endConnection is called only on a client that is ready, so a client whose setup never
        // finished is left alone.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Attaches the context returned by LocaleHelper.onAttach, so this screen's resources
        // resolve through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
