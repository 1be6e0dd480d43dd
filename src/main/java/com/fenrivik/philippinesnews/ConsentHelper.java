/*
 * Runs Google's User Messaging Platform consent flow and then initializes the Mobile Ads SDK when
 * ads may be requested. gatherConsent refreshes the consent state and shows a form only if one is
 * required. Whether that succeeds or fails, it then checks canRequestAds and runs the caller's
 * callback. The consent state is held in a static field set by gatherConsent, so canRequestAds
 * returns false until gatherConsent has been called. An AtomicBoolean makes initializeMobileAds
 * call MobileAds.initialize at most once per process; it tracks only calls made through this
 * class.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConsentHelper {
    private static ConsentInformation consentInformation;
    private static final AtomicBoolean mobileAdsInitCalled = new AtomicBoolean(false);

    public static void gatherConsent(
            Activity activity,
            Runnable onConsentGatheringComplete) {
        // Set tag for under age of consent.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // false tells the consent SDK not to treat the user as under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    // The callback runs after the form is dismissed, when no form is required, or
                    // on error. loadAndShowError is not inspected; the updated canRequestAds state
                    // decides what happens next.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            loadAndShowError -> {
                                // Consent gathering finished.
                                // Consent information state is updated.
                                if (canRequestAds()) {
                                    initializeMobileAds(activity);
                                }
                                if (onConsentGatheringComplete != null) {
                                    onConsentGatheringComplete.run();
                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent information update failed.
                    if (canRequestAds()) {
                        // Even when the update fails, consent stored from an earlier run can still
                        // allow ads, so the same check is repeated here.
                        initializeMobileAds(activity);
                    }
                    if (onConsentGatheringComplete != null) {
                        onConsentGatheringComplete.run();
                    }
                });
    }

    public static boolean canRequestAds() {
        return consentInformation != null && consentInformation.canRequestAds();
    }

    private static void initializeMobileAds(Activity activity) {
        // Initialize only once.
        if (mobileAdsInitCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(activity);
    }
}
