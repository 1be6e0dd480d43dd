/*
 * Drives InAppBillingActivity's buy and restore buttons against BillingClient, whose purchases are
 * added with recordPurchaseForTest, and checks that ads are blocked only by an owned SKU_PREMIUM
 * purchase. Each click is followed by idling the main looper so billing callbacks posted there
 * have run before Settings and the button state are read. owned() reads the recorded purchases
 * back to check whether the activity acknowledged them.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenrivik.philippinesnews.Model.Constanst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Removing ads is bought through the billing stand-in, which answers unpaid unless the test buys. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBillingTest {
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // Recorded purchases are held by BillingClient, not by one test, so they are cleared here;
        // otherwise a purchase from one test would change the outcome of the next.
        BillingClient.clearPurchasesForTest();
        settings = new Settings(RuntimeEnvironment.getApplication());
    }

    private InAppBillingActivity open() {
        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        // Lets work posted during setup run, so the price and description are filled in before the
        // test reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Collects INAPP purchases in the listener and returns the list at once, so it contains
     * anything only if the listener runs before queryPurchasesAsync returns.
     */
    private static List<Purchase> owned() {
        List<Purchase> owned = new ArrayList<>();
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> owned.addAll(purchases));
        return owned;
    }

    @Test
    public void onlyTheTestsOwnPurchaseRemovesAds() throws Exception {
        InAppBillingActivity activity = open();
        Button buy = activity.findViewById(R.id.btnPurchase);
        assertEquals(BillingClient.STAND_IN_PRICE, ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tvDescription)).getText().toString().contains(Constanst.SKU_PREMIUM));
        assertTrue(buy.isEnabled());

        // With nothing recorded, the attempt ends unpaid: ads stay unblocked and the button stays
        // enabled for another try.
        buy.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(settings.getIsAdsBlocked());
        assertTrue(buy.isEnabled());

        // The recorded purchase starts unacknowledged, so the next click can be seen to
        // acknowledge it.
        BillingClient.recordPurchaseForTest(Constanst.SKU_PREMIUM);
        assertFalse(owned().get(0).isAcknowledged());
        buy.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(owned().get(0).isAcknowledged());
        assertTrue(settings.getIsAdsBlocked());
        assertFalse(buy.isEnabled());

        UserSettingActivity settingsScreen = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        UserSettingsFragment fragment = (UserSettingsFragment) settingsScreen.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        // The settings screen reads the same blocked state and disables its remove_ads entry.
        assertFalse(fragment.findPreference("remove_ads").isEnabled());
    }

    @Test
    public void restoreBlocksAdsOnlyForTheOwnedPremiumProduct() throws Exception {
        InAppBillingActivity activity = open();
        Button restore = activity.findViewById(R.id.btnRestorePurchases);
        // Restoring with no recorded purchases leaves ads unblocked.
        restore.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(settings.getIsAdsBlocked());

        // A purchase of another product neither blocks ads nor gets acknowledged by restore.
        BillingClient.recordPurchaseForTest("some_other_product");
        restore.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(settings.getIsAdsBlocked());
        assertFalse(owned().get(0).isAcknowledged());

        // Two purchases are now recorded; the premium one makes restore block ads and disable
        // buying.
        BillingClient.recordPurchaseForTest(Constanst.SKU_PREMIUM);
        restore.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getIsAdsBlocked());
        assertFalse(((Button) activity.findViewById(R.id.btnPurchase)).isEnabled());
    }
}
