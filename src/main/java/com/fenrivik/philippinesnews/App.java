/*
 * Runs once per process to set up shared services before any screen opens. It starts Firebase and
 * the Mobile Ads SDK on two separate background threads, so onCreate does not wait for either of
 * them. It then applies the saved language and dark mode, and installs a global crash handler.
 * Finally it gives the application context to the two network clients. attachBaseContext runs
 * earlier than onCreate, so the base context is first wrapped with the "en" argument, and onCreate
 * then applies the saved language code on top of it.
 */
package com.fenrivik.philippinesnews;

import android.app.Application;
import android.content.Context;

import com.fenrivik.philippinesnews.network.NetworkClientString;
import com.fenrivik.philippinesnews.network.ScrapperNetworkClient;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Firebase in background
        new Thread(() -> {
            FirebaseApp.initializeApp(this);
        }).start();

        // Initialize Ads in background
        new Thread(() -> {
            MobileAds.initialize(this, initializationStatus -> {
            });
        }).start();

        // Apply persisted language once at startup.
        Settings settings = new Settings(this);
        String languageCode = settings.getChooseLanguageCode();
        applyLocale(languageCode);
        Utils.setAutoDarkMode(getBaseContext());

        // The handler that was the default before this call is passed in, because setting the new
        // default replaces it.
        Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(
                this,
                Thread.getDefaultUncaughtExceptionHandler()));

        // Initialize Network Clients with ApplicationContext
        NetworkClientString.setApplicationContext(this);
        // Application.onCreate finishes before any activity is created, so later getRetrofit calls
        // from activities come after the context is set.
        ScrapperNetworkClient.setApplicationContext(this);
    }

    private void applyLocale(String code) {
        LocaleHelper.setLocale(this, code);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so this "en" wrap is in place before the saved language is
        // applied.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }
}
