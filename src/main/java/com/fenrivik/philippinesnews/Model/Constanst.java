/*
 * Holds app-wide constants as static finals: intent extra and preference keys, notification ids,
 * the error log tag, WebView user-agent strings and in-app billing values.
 */
package com.fenrivik.philippinesnews.Model;

public class Constanst {
    public static final String HOT_TREND_KEY = "HOT_TREND_KEY";
    public static final String HOT_TOPIC_KEY = "HOT_TOPIC_KEY";
    public static final String FEED_TITLE_KEY = "FEED_TITLE_KEY";
    public static final String FAVORITE_KEY = "FAVORITE";
    public static final String IS_PUSH_NOTIFICATION = "IS_PUSH_NOTIFICATION";
    public static final String ADD_NEWSPAPERS = "ADD_NEWSPAPERS";
    public static final String SITE_ITEM_ID_KEY = "SITE_ITEM_ID_KEY";
    public static final String FEED_URL_KEY = "FEED_URL";
    public static final String SITE_ID_KEY = "SITE_ID";
    public static final String CHANGE_COUNTRY_KEY = "CHANGE_COUNTRY_KEY";
    public static final String PREFERENCE_FILE_KEY = "com.fenrivik.philippinesnews.PREFERENCE_FILE_KEY";
    public static final String COUNTRY_NAME_KEY = "COUNTRY_NAME_KEY";
    public static final String COUNTRY_CODE_KEY = "COUNTRY_CODE";
    public static final String TOPICS_REMOVE_KEY = "TOPICS_REMOVE_KEY";
    public static final String SUBSCRIBE_TOPIC_KEY = "news";
    public static final String LAUNCH_COUNT_KEY = "LAUNCH_COUNT";

    /**
     * Android replaces a shown notification when a new one is posted with the same id, so these
     * two must stay different for a plain and a big-image notification to coexist.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    /**
     * Log tag that the error handlers pass to Log.e, as AppRater does.
     */
    public static final String TAG_ERROR = "MY_APP_TAG_ERROR";

    /**
     * Fixed site ids named for the notification, hot-trend and hot-topic entries; the three values
     * differ from one another.
     */
    public static final int NotificationSiteID = 7777777;
    public static final int hotTrendSiteID = 9999999;
    public static final int hotTopicSiteID = 888888;
    public static final String PUSH_NOTIFICATION_URL = "PUSH_NOTIFICATION_URL";
    public static final String PUSH_NOTIFICATION_TITLE = "PUSH_NOTIFICATION_TITLE";

    public static final String SHARED_PREF = "ah_firebase";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String TOPIC_GLOBAL = "global";

    /**
     * User-agent header strings for a WebView, one mobile and one desktop.
     */
    public static final String USER_AGENT_WEBVIEW = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.6723.58 Mobile Safari/537.36";
    public static final String USER_AGENT_WEBVIEW_DESKTOP = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.6723.84 Safari/537.36";

    public static final String base64EncodedPublicKey = "publick_key_here";
    public static final String SKU_PREMIUM = "adblocker";
}
