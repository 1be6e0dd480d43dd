// Stand-in for Google Play Billing (com.android.billingclient.api), not the real library. It answers as for an
// account that has bought nothing: product details come with a price, no purchases are owned, and a billing flow
// ends USER_CANCELED. Only a test can make a purchase, with recordPurchaseForTest.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** The formatted price the stand-in gives every product. */
    public static final String STAND_IN_PRICE = "$0.99";

    // productId -> purchase owned by the account; filled only by recordPurchaseForTest
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the account buys productId. From now on a billing flow for it completes with this
     * (unacknowledged) purchase and queryPurchasesAsync reports it.
     */
    public static synchronized void recordPurchaseForTest(String productId) {
        ownedPurchases.put(productId, new Purchase(productId, "stand-in-token-" + productId));
    }

    /** For tests only: forget every recorded purchase (back to an account that bought nothing). */
    public static synchronized void clearPurchasesForTest() {
        ownedPurchases.clear();
    }

    private static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(ownedPurchases.values());
    }

    private static synchronized Purchase ownedPurchase(String productId) {
        return ownedPurchases.get(productId);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), STAND_IN_PRICE));
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
            Purchase purchase = ownedPurchase(p.getProductDetails().getProductId());
            if (purchase != null) {
                bought.add(purchase);
            }
        }
        if (listener != null) {
            if (bought.isEmpty()) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
            }
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = ProductType.INAPP.equals(params.getProductType())
                ? ownedPurchases() : new ArrayList<>();
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : ownedPurchases()) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledge();
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
    }
}
