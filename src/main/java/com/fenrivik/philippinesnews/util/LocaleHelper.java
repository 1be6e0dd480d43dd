/*
 * Switches a context's resources to a language code and sets the JVM default locale to match. The
 * two onAttach forms differ only in where the code comes from: one reads Settings, the other reads
 * default shared preferences with a fallback. Both return the same context after changing its
 * configuration in place.
 */
package com.fenrivik.philippinesnews.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.fenrivik.philippinesnews.Settings;

import java.util.Locale;

// Applies the language chosen in Settings (getChooseLanguageCode) to a context
public class LocaleHelper {
    /**
     * Preference key read only by the two-argument onAttach.
     */
    private static final String SELECTED_LANGUAGE = "ChooseLanguageCode";

    public static Context onAttach(Context context) {
        return setLocale(context, new Settings(context).getChooseLanguageCode());
    }

    public static Context onAttach(Context context, String defaultLanguage) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, defaultLanguage);
        return setLocale(context, language);
    }

    public static Context setLocale(Context context, String language) {
        // A bare language code such as "en" gives a locale with no country.
        Locale locale = new Locale(language);
        // This also changes Locale.getDefault for the whole process, which affects date and number
        // formatting elsewhere.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        // The configuration is copied so the resources' own object is not edited directly;
        // updateConfiguration then applies the copy.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Right-to-left languages also flip the layout direction.
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
