/*
 * Wraps the app's default SharedPreferences in typed getters and setters, each pair bound to one
 * key and to one fallback used while the key is absent. Several integer options are stored as
 * strings and parsed on read, while counters, versions, flags and dates use native int, long or
 * boolean entries. Some fallbacks are computed on each call from resources, the device locale,
 * memory size or NativeEndpoints instead of being fixed. Every setter writes through its own
 * editor with apply(), so later reads see the value at once while the disk write happens in the
 * background.
 */
package com.fenrivik.philippinesnews;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenrivik.philippinesnews.encypt.NativeEndpoints;

import java.util.Locale;

/**
 * Each constructor call rebinds the static preference handle to the default store of the given
 * context, so every instance reads and writes the same entries.
 */
public class Settings {

    /**
     * Preference keys; changing any of these strings leaves values already saved under the old key
     * unreachable.
     */
    private static final String CHECK_UPDATE_KEY = "CHECK_UPDATE";
    private static final String FULL_LAYOUT_KEY = "FULL_LAYOUT_KEY";
    private static final String COUNTRY_NAME_SELECTED_KEY = "COUNTRY_NAME_SELECTED_KEY";
    private static final String COUNTRY_CODE_SELECTED_KEY = "COUNTRY_CODE_SELECTED_KEY";
    private static final String DATABASE_VERSION_KEY = "DATABASE_VERSION";
    private static final String DATABASE_VERSION_IGNORE_KEY = "DATABASE_VERSION_IGNORE_KEY";
    private static final String UPDATE_CHECK_DATE_KEY = "UPDATE_CHECK_DATE";
    private static final String ADMOB_CHECK_DATE_KEY = "ADMOB_CHECK_DATE";
    private static final String ADMOB_BANNER_UNIT_ID_KEY = "ADMOB_BANNER_UNIT_ID_KEY";
    private static final String ADMOB_INTERESTIAL_UNIT_ID_KEY = "ADMOB_INTERESTIAL_UNIT_ID_KEY";
    private static final String LAUNCH_APP_COUNT_KEY = "LAUNCH_APP_COUNT_KEY";
    private static final String APP_VERSION_KEY = "APP_VERSION_KEY";
    private static final String LAUNCH_APP_FROM_NOTIFY_COUNT_KEY = "LAUNCH_APP_FROM_NOTIFY_COUNT_KEY";
    private static final String SOUND_NOTIFICATION_KEY = "SOUND_NOTIFICATION_KEY";
    private static final String RATING_APP_DONT_SHOW_KEY = "RATING_APP_DONT_SHOW_KEY";
    private static final String RATING_APP_IGNORE_DONT_SHOW_KEY = "RATING_APP_IGNORE_DONT_SHOW_KEY";
    private static final String NOTIFICATION_KEY = "NOTIFICATION_KEY";
    private static final String HOT_TREND_URL_KEY = "HOT_TREND_URL_KEY";
    private static final String HOT_TREND_URL_KEY_NEW = "HOT_TREND_URL_KEY_NEW";
    private static final String FCM_TOKEN_KEY = "FCM_TOKEN_KEY";
    private static final String HOT_TOPIC_URL_PARAM_KEY = "HOT_TOPIC_URL_PARAM_KEY";
    private static final String USING_EXTRA_WEBBROWSER_KEY = "USING_EXTRA_WEBBROWSER_KEY";
    /**
     * Unlike its neighbours this key is not the constant's name; the stored entry is literally
     * quick_read.
     */
    private static final String USING_QUICK_READ_KEY = "quick_read";
    private static final String ADMOB_TYPE_KEY = "ADMOB_TYPE_KEY";
    private static final String TOP_NEWS_KEY = "TOP_NEWS_KEY";
    private static final String DARK_THEME_KEY = "DARK_THEME_KEY";
    /**
     * Static, so it is replaced each time a Settings is constructed; no method may run before the
     * first constructor call, or this is null.
     */
    private static SharedPreferences settings;
    /**
     * Used only to resolve resource and system-service fallbacks, which are read lazily on each
     * call.
     */
    Context myContext;
    /**
     * When true, getIsAdsBlocked reports ads as blocked without consulting the stored flag.
     */
    private static boolean NEWSPAPERS_PRO_VERSION = false;

    public Settings(Context context) {
        myContext = context;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 0 means no version has been stored yet.
     */
    public int getAppVersion() {
        return settings.getInt(APP_VERSION_KEY, 0);
    }

    public void setAppVersion(int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(APP_VERSION_KEY, value);
        editor.apply();
    }

    /**
     * Starts at 0; StartupActivity stores the read value plus one on each launch that finds sites.
     */
    public int getLaunchAppCount() {
        return settings.getInt(LAUNCH_APP_COUNT_KEY, 0);
    }

    public void setLaunchAppCount(int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAUNCH_APP_COUNT_KEY, value);
        editor.apply();
    }

    public int getLaunchAppFromNotifyCount() {
        return settings.getInt(LAUNCH_APP_FROM_NOTIFY_COUNT_KEY, 0);
    }

    public void setLaunchAppFromNotifyCount(int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAUNCH_APP_FROM_NOTIFY_COUNT_KEY, value);
        editor.apply();
    }

    public boolean getRatingDontShow() {
        return settings.getBoolean(RATING_APP_DONT_SHOW_KEY, false);
    }

    public void setRatingDontShow(boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RATING_APP_DONT_SHOW_KEY, value);
        editor.apply();
    }

    public boolean getRatingIgnoreDontShow() {
        return settings.getBoolean(RATING_APP_IGNORE_DONT_SHOW_KEY, false);
    }

    public void setRatingIgnoreDontShow(boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RATING_APP_IGNORE_DONT_SHOW_KEY, value);
        editor.apply();
    }

    /**
     * Stored as a string and parsed, so a non-numeric stored value makes parseInt throw
     * NumberFormatException; when absent this yields 1. Both splash activities open
     * CompactSiteActivity for 0 and MainActivity for anything else.
     */
    public int getFullLayout() {
        return Integer.parseInt(settings.getString(FULL_LAYOUT_KEY, "1"));
    }

    public void setFullLayout(int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FULL_LAYOUT_KEY, String.valueOf(value));
        editor.apply();
    }

    /**
     * Takes the first entry of the textSizeArrayValue resource; if that lookup throws for any
     * reason, including an empty array, the literal "14" is kept.
     */
    private String getTextSizeDefault() {
        String textSizeDefault = "14";
        try {
            String[] textSizeArray = myContext.getResources().getStringArray(R.array.textSizeArrayValue);
            textSizeDefault = textSizeArray[0];
        } catch (Exception e) {
            Log.e("MY_APP_TAG_ERROR", e.getMessage());
        }
        return textSizeDefault;
    }

    /**
     * Same pattern as the text-size default: the first entry of downloadIntervalArrayValue, else
     * "30".
     */
    private String getIntervalTimerDefault() {
        String intervalTimerDefault = "30";
        try {
            String[] intervalTimerDefaultArray = myContext.getResources().getStringArray(R.array.downloadIntervalArrayValue);
            intervalTimerDefault = intervalTimerDefaultArray[0];
        } catch (Exception e) {
            Log.e("MY_APP_TAG_ERROR", e.getMessage());
        }
        return intervalTimerDefault;
    }

    /**
     * Uses the language code of the current default locale, e.g. en for an English locale; "en" is
     * kept only if that lookup throws.
     */
    private String getDefaultLanguage() {
        String defaultLanguageCodeDefault = "en";
        try {
            defaultLanguageCodeDefault = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            Log.e("MY_APP_TAG_ERROR", e.getMessage());
        }
        return defaultLanguageCodeDefault;
    }

    public String getChooseLanguageCode() {
        // The fallback is computed on every call, so while no language has been chosen the result
        // follows changes to the device locale.
        return settings.getString("ChooseLanguageCode", getDefaultLanguage());
    }

    public void setChooseLanguageCode(String value) {
        SharedPreferences.Editor editor = settings.edit();
        // String.valueOf on a null String stores the text "null" instead of removing the entry.
        editor.putString("ChooseLanguageCode", String.valueOf(value));
        editor.apply();
    }

    /**
     * With nothing stored and the resource default "14" this returns 14; a non-numeric stored
     * value throws. The splash screens add 5, giving 19 for that default.
     */
    public int getTextSize() {
        return Integer.parseInt(settings.getString("text_size", getTextSizeDefault()));
    }

    public void setTextSize(int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("text_size", String.valueOf(value));
        editor.apply();
    }

    /**
     * Defaults to 1; stored as a string and parsed like getFullLayout.
     */
    public int getChooseImage() {
        return Integer.parseInt(settings.getString("ChooseImage", "1"));
    }

    public void setChooseImage(int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ChooseImage", String.valueOf(value));
        editor.apply();
    }

    /**
     * Defaults to 0, with the same string storage and parsing.
     */
    public int getCollapseExpand() {
        return Integer.parseInt(settings.getString("CollapseExpand", "0"));
    }

    public void setCollapseExpand(int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("CollapseExpand", String.valueOf(value));
        editor.apply();
    }

    public boolean getAutoDownload() {
        return settings.getBoolean("auto_download", false);
    }

    public void setAutoDownload(boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("auto_download", value);
        editor.apply();
    }

    public boolean getIsExtralWebBrowser() {
        return settings.getBoolean(USING_EXTRA_WEBBROWSER_KEY, false);
    }

    public boolean getIsQuickRead() {
        return settings.getBoolean(USING_QUICK_READ_KEY, false);
    }

    /**
     * Fallback for the external-browser option: always true up to API 30 (Build.VERSION_CODES.R);
     * on newer releases true only when the device has at most 4 GiB of RAM.
     */
    private boolean getDefaultIsExtralWebBrowser() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            return true;
        }
        return !isMoreRAMDevice();
    }

    /**
     * Reads total memory via ActivityManager; a missing service or any exception leaves the answer
     * false.
     */
    private boolean isMoreRAMDevice() {
        boolean isMoreRAMDevice = false;
        try {
            ActivityManager activityManager = (ActivityManager) myContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // The L suffix keeps the product in long: 4 × 1024 × 1024 × 1024 = 4294967296
                // bytes, which as an int would wrap to 0. A device with exactly 4 GiB is not
                // counted, since the test is strictly greater.
                if (memoryInfo.totalMem > (4 * (1024 * 1024 * 1024L))) {
                    isMoreRAMDevice = true;
                }
            }
        } catch (Exception e) {
        }
        return isMoreRAMDevice;
    }

    public void setIsExtralWebBrowser(boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(USING_EXTRA_WEBBROWSER_KEY, value);
        editor.apply();
    }

    public void setIsQuickRead(boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(USING_QUICK_READ_KEY, value);
        editor.apply();
    }

    public boolean getNotification() {
        // Notifications default to enabled.
        return settings.getBoolean(NOTIFICATION_KEY, true);
    }

    public void setNotification(boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(NOTIFICATION_KEY, value);
        editor.apply();
    }

    public String getHotTrendURLNew() {
        // An empty string means no URL has been stored.
        return settings.getString(HOT_TREND_URL_KEY_NEW, "");
    }

    public void setHotTrendURLNew(String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HOT_TREND_URL_KEY_NEW, value);
        editor.apply();
    }

    public String getHotTrendURL() {
        // Same empty-string convention as the newer key above, but the two keys are stored
        // independently.
        return settings.getString(HOT_TREND_URL_KEY, "");
    }

    public void setHotTrendURL(String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HOT_TREND_URL_KEY, value);
        editor.apply();
    }

    public String getHotTopicParamURL() {
        // The fixed query string is returned until a different one is stored.
        return settings.getString(HOT_TOPIC_URL_PARAM_KEY, "ned=us&hl=en&gl=US");
    }

    public void setHotTopicParamURL(String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HOT_TOPIC_URL_PARAM_KEY, value);
        editor.apply();
    }

    public boolean getSoundNotification() {
        return settings.getBoolean(SOUND_NOTIFICATION_KEY, true);
    }

    public void setSoundNotification(boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SOUND_NOTIFICATION_KEY, value);
        editor.apply();
    }

    /**
     * The stored ads_blocker flag decides only while NEWSPAPERS_PRO_VERSION is false;
     * setIsAdsBlocked writes the flag either way.
     */
    public boolean getIsAdsBlocked() {
        if (NEWSPAPERS_PRO_VERSION) {
            return true;
        }
        return settings.getBoolean("ads_blocker", false);
    }

    public void setIsAdsBlocked(boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ads_blocker", value);
        editor.apply();
    }

    public boolean getCheckUpdate() {
        return settings.getBoolean(CHECK_UPDATE_KEY, false);
    }

    public void setCheckUpdate(boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CHECK_UPDATE_KEY, value);
        editor.apply();
    }

    public String getCountryNameSelected() {
        // The default turns the country_code string resource into a display name in the device's
        // default locale; Java evaluates that argument, resource lookup included, even when a name
        // is already stored.
        return settings.getString(COUNTRY_NAME_SELECTED_KEY, new Locale("", myContext.getResources().getString(R.string.country_code)).getDisplayCountry());
    }

    public void setCountryNameSelected(String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(COUNTRY_NAME_SELECTED_KEY, value);
        editor.apply();
    }

    public String getCountryCodeSelected() {
        // Falls back to the raw country_code resource, the same source as the name fallback above,
        // so an unset code and an unset name describe the same country.
        return settings.getString(COUNTRY_CODE_SELECTED_KEY, myContext.getResources().getString(R.string.country_code));
    }

    public void setCountryCodeSelected(String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(COUNTRY_CODE_SELECTED_KEY, value);
        editor.apply();
    }

    public int getDatabaseVersion() {
        // Defaults to 1, while the ignore key below defaults to 0.
        return settings.getInt(DATABASE_VERSION_KEY, 1);
    }

    public void setDatabaseVersion(int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(DATABASE_VERSION_KEY, value);
        editor.apply();
    }

    public Long getAdMobCheckDate() {
        // Defaults to 0 when never written; the long is boxed into a Long on return.
        return settings.getLong(ADMOB_CHECK_DATE_KEY, 0);
    }

    public void setAdMobCheckDate(long value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(ADMOB_CHECK_DATE_KEY, value);
        editor.apply();
    }

    public Long getUpdateCheckDate() {
        return settings.getLong(UPDATE_CHECK_DATE_KEY, 0);
    }

    public void setUpdateCheckDate(long value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(UPDATE_CHECK_DATE_KEY, value);
        editor.apply();
    }

    public void setDatabaseVersionIgnoreKey(int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(DATABASE_VERSION_IGNORE_KEY, value);
        editor.apply();
    }

    public int getDatabaseVersionIgnoreKey() {
        return settings.getInt(DATABASE_VERSION_IGNORE_KEY, 0);
    }

    public int getDarkTheme() {
        // Stored as a string and parsed; defaults to 2 when unset.
        return Integer.parseInt(settings.getString(DARK_THEME_KEY, "2"));
    }

    public void setDarkTheme(int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(DARK_THEME_KEY, String.valueOf(value));
        editor.apply();
    }

    /**
     * SplashScreenActivity.fetchAdmobKey stores the fetched response body here.
     */
    public void setAdmobBannerUnitIdKey(String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ADMOB_BANNER_UNIT_ID_KEY, value);
        editor.apply();
    }

    public String getAdmobInterstitialUnitIdKey() {
        // Falls back to NativeEndpoints.getAdMobNativeAdsUnitId() until something is stored; that
        // call runs on every read.
        return settings.getString(ADMOB_INTERESTIAL_UNIT_ID_KEY, NativeEndpoints.getAdMobNativeAdsUnitId());
    }

    public void setAdmobInterstitialUnitIdKey(String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ADMOB_INTERESTIAL_UNIT_ID_KEY, value);
        editor.apply();
    }
}
