/*
 * Builds the settings screen: a content view with edge-to-edge handling, a toolbar acting as the
 * action bar with an up arrow, and UserSettingsFragment placed in settings_container. It then
 * applies the language code saved in Settings.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;

import java.util.Locale;

public class UserSettingActivity extends AppCompatActivity {
    Activity activity;
    Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        settings = new Settings(activity);
        setContentView(R.layout.activity_settings);
        EdgeToEdgeHelper.apply(this, R.id.layout_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
        Toolbar toolbar = findViewById(R.id.toolbar);

        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setTitle(getResources().getString(R.string.action_settings));

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new UserSettingsFragment())
                .commit();
        // The toolbar title was already read from resources above, so it keeps the language the
        // resources had before this call.
        setLocale(settings.getChooseLanguageCode());

    }

    /**
     * Applies the language twice: through LocaleHelper, then by writing the locale directly into
     * this activity's Resources configuration.
     */
    private void setLocale(String lang) {
        LocaleHelper.setLocale(this, lang);
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // Edits the Configuration returned by getResources in place and pushes it back with
        // updateConfiguration.
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
