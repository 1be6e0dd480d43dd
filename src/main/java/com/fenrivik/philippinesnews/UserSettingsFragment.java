/*
 * Builds the settings screen from the user_settings XML: onCreatePreferences inflates it, stores
 * the host activity and a Settings instance, then each setup method binds one preference key to a
 * handler. Handlers write the choice through Settings and then do one of three things: restart the
 * app at StartupActivity, recreate or finish the activity, or open another screen. Cache clearing
 * runs in two nested AsyncTask subclasses that show a progress dialog and then a toast. These
 * tasks reach the host through the static activity field, so they depend on onCreatePreferences
 * having set it.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.FCMTopic;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.util.AsyncTask;
import com.fenrivik.philippinesnews.util.Utils;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Locale;

public class UserSettingsFragment extends PreferenceFragmentCompat implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {
    /**
     * Static so the nested static task classes can use it; each run of onCreatePreferences
     * overwrites it with the current host.
     */
    static Activity activity;
    private Settings settings;
    private String currentLanguage = "en";

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Every key looked up in the setup calls below must exist in this XML; of those, only
        // restricted_publisher_key is checked for null.
        setPreferencesFromResource(R.xml.user_settings, s);
        activity = getActivity();
        settings = new Settings(requireContext());

        setupFullLayoutPreference();
        setupDarkThemePreference();
        setupLanguagePreference();
        setupCountryPreference();
        setupNotificationSettings();
        setupRestrictedPublisherPreference();
        setupCachePreferences();
        setupRemoveAdsPreference();
        setupQuickReadPreference();
    }

    private void setupFullLayoutPreference() {
        Preference fullLayoutPreference = findPreference("FULL_LAYOUT_KEY");
        fullLayoutPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // List entry values for this key must be integer strings, or parseInt throws.
            int selectedValue = Integer.parseInt((String) newValue);
            settings.setFullLayout(selectedValue);

            Intent i = new Intent(activity, StartupActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so the whole UI is rebuilt from
            // StartupActivity with the new layout; returning true lets the preference keep the
            // value as well.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Utils.CustomStartActivity(activity, i);
            return true;
        });
    }

    private void setupDarkThemePreference() {
        Preference darkThemePreference = findPreference("DARK_THEME_KEY");
        darkThemePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            int mode = Integer.parseInt((String) newValue);
            settings.setDarkTheme(mode);
            // The mode is stored before setAutoDarkMode runs, since that call receives only the
            // activity; the settings screen then closes.
            Utils.setAutoDarkMode(requireActivity());
            requireActivity().finish();
            return true;
        });
    }

    private void setupLanguagePreference() {
        ListPreference languagePreference = findPreference("ChooseLanguageCode");
        // Selected from the code kept in Settings rather than the preference's own stored value.
        languagePreference.setValue(settings.getChooseLanguageCode());
        // Names the current default Locale; setLocale below replaces that default, so after a
        // change and recreate the summary shows the chosen language.
        languagePreference.setSummary(Locale.getDefault().getDisplayLanguage());

        languagePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            String selectedLanguage = (String) newValue;
            settings.setChooseLanguageCode(selectedLanguage);
            setLocale(selectedLanguage);
            // Recreating rebuilds the activity and this fragment under the new configuration.
            ActivityCompat.recreate(activity);
            return true;
        });
    }

    /**
     * Unlike the activity's version, this also sets the JVM default Locale and applies a new
     * Configuration carrying the locale to the host's resources.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void setupCountryPreference() {
        Preference countryPreference = findPreference("country_preference");
        settings.getCountryCodeSelected();
        String countryNameSelect = settings.getCountryNameSelected();
        countryPreference.setSummary(countryNameSelect);

        countryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                // Opens country selection with CHANGE_COUNTRY_KEY set to true; returning false
                // leaves the click unmarked as handled.
                Intent i = new Intent(activity, SelectCountryActivity.class);
                i.putExtra(Constanst.CHANGE_COUNTRY_KEY, true);
                Utils.CustomStartActivity(activity, i);
                return false;
            }
        });
    }

    private void updateCountrySummary(ListPreference preference, String countryCode) {
        String[] countryCodes = getResources().getStringArray(R.array.country_codes);
        String[] countryNames = getResources().getStringArray(R.array.country_names);

        int index = -1;
        for (int i = 0; i < countryCodes.length; i++) {
            if (countryCodes[i].equals(countryCode)) {
                index = i;
                break;
            }
        }

        preference.setValueIndex(index);
        preference.setSummary(index != -1 ? countryNames[index] : countryCode);
    }

    private void setupNotificationSettings() {
        Preference chooseSubscribeTopicPreference = findPreference("notification_setting_key");
        chooseSubscribeTopicPreference.setOnPreferenceClickListener(preference -> {
            Utils.CustomStartActivity(requireActivity(), new Intent(requireActivity(), NotificationTopicActivity.class));
            return true;
        });
    }

    private void setupRestrictedPublisherPreference() {
        Preference manageRestrictPreference = findPreference("restricted_publisher_key");
        if (manageRestrictPreference != null) {
            manageRestrictPreference.setOnPreferenceClickListener(preference -> {
                Utils.CustomStartActivity(requireActivity(), new Intent(requireActivity(), RestrictedPublisherActivity.class));
                return true;
            });
        }
    }

    private void setupCachePreferences() {
        // Both clear actions share the same wiring; the first runs CacheClearTask with clearAll
        // true, which deletes favorite feeds too.
        setupClearCachePreference("clear_cached", R.string.clear_cache, this::clearAllCache);
        setupClearCachePreference("clear_image", R.string.clear_image, this::clearImageCache);
    }

    private void setupClearCachePreference(String key, int titleRes, Runnable clearAction) {
        Preference clearCachePreference = findPreference(key);

        clearCachePreference.setOnPreferenceClickListener(preference -> {
            clearAction.run();
            return true;
        });
    }

    private void setupRemoveAdsPreference() {
        Preference removeAdPreference = findPreference("remove_ads");
        boolean isAdsBlocked = settings.getIsAdsBlocked();

        // When ads are already blocked, the entry is disabled and no click handler is attached.
        if (isAdsBlocked) {
            removeAdPreference.setEnabled(false);
        } else {
            removeAdPreference.setOnPreferenceClickListener(preference -> {
                Utils.CustomStartActivity(requireActivity(), new Intent(requireActivity(), InAppBillingActivity.class));
                return true;
            });
        }
    }

    private void setupQuickReadPreference() {
        Preference quickReadPreference = findPreference("quick_read");

        quickReadPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The cast expects a Boolean, which a two-state preference such as a switch or
            // checkbox supplies.
            boolean checkValue = (boolean) newValue;
            settings.setIsQuickRead(checkValue);
            return true;
        });
    }

    /**
     * Topics are unsubscribed first because their codes are read from the database that
     * clearDatabase then empties. The country code is stored after the wipe, and the app restarts
     * at StartupActivity with a cleared back stack.
     */
    private void setupClearAllData(String countryCode) {
        unsubscribeFromAllTopic();
        clearDatabase();

        // A new local Settings, shadowing the field, built from the static activity.
        Settings settings = new Settings(activity);
        settings.setCountryCodeSelected(countryCode);

        Intent i = new Intent(activity, StartupActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Utils.CustomStartActivity(activity, i);
    }

    /**
     * Keeps favorite feeds: clearAll false selects DeleteAllExcludeFavoriteFeeds.
     */
    private void clearCacheExcludeFavorites() {
        new CacheClearTask(activity, false).execute();
    }

    private void clearAllCache() {
        new CacheClearTask(activity, true).execute();
    }

    /**
     * Resets every site item's loaded time to 0 and deletes feeds, all of them or only
     * non-favorites depending on clearAll, while a cancelable progress dialog is shown.
     */
    private static class CacheClearTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog progressDialog;
        private final boolean clearAll;

        CacheClearTask(Activity activity, boolean clearAll) {
            // The dialog is bound to the activity passed in, but the callbacks read strings and
            // the database through the outer static activity field.
            this.progressDialog = new ProgressDialog(activity);
            this.clearAll = clearAll;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(activity.getString(R.string.clearing_cache));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
            List<SiteItem> siteItems = dbHelper.getAllSiteItem();
            for (SiteItem item : siteItems) {
                // Each zeroed item goes back through UpdateSiteItem, one update per row.
                item.setLoadedTime(0L);
                dbHelper.UpdateSiteItem(item);
            }

            if (clearAll) {
                dbHelper.DeleteAllFeeds();
            } else {
                dbHelper.DeleteAllExcludeFavoriteFeeds();
            }

            // Always true, so the success toast appears once the deletions return without
            // throwing.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();
            Toast.makeText(activity, R.string.clear_data_success, Toast.LENGTH_SHORT).show();
        }
    }

    private void clearImageCache() {
        new ImageCacheClearTask(activity).execute();
    }

    /**
     * Clears Glide's disk cache in doInBackground and its memory cache in onPostExecute.
     */
    private static class ImageCacheClearTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog progressDialog;

        ImageCacheClearTask(Activity activity) {
            this.progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(activity.getString(R.string.clearing_image));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Glide requires clearDiskCache to be called off the main thread; any exception is
                // logged, and false selects the error toast.
                Glide.get(activity.getApplicationContext()).clearDiskCache();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();
            Toast.makeText(activity, success ? R.string.clear_image_success : R.string.error_mess, Toast.LENGTH_SHORT).show();
            // Glide requires clearMemory to be called on the main thread.
            Glide.get(activity.getApplicationContext()).clearMemory();
        }
    }

    private void clearDatabase() {
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        db.clearAllTables();
    }

    private void unsubscribeFromAllTopic() {
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        // Topic codes come from the local database, so only topics recorded there are
        // unsubscribed.
        List<FCMTopic> fcmTopics = db.getAllFCMTopic();
        for (FCMTopic topic : fcmTopics) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getTopicCode());
        }
    }

    private void clearPreferences() {
        getPreferenceManager().getSharedPreferences()
                .edit()
                .clear()
                .apply();
    }

    /**
     * Shows a ListPreferenceDialogFragmentCompat for list preferences and returns true. For any
     * other preference, or if building or showing the dialog throws, it returns false, meaning
     * nothing was shown.
     */
    @Override
    public boolean onPreferenceDisplayDialog(@NonNull PreferenceFragmentCompat preferenceFragmentCompat, Preference preference) {
        try {
            if (preference instanceof ListPreference) {
                DialogFragment f = ListPreferenceDialogFragmentCompat.newInstance(preference.getKey());
                // The dialog finds its preference through the target fragment and writes the
                // picked value back to it.
                f.setTargetFragment(preferenceFragmentCompat, 0);
                f.show(getParentFragmentManager(), null);
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }
}
