/*
 * Gson-mapped push topic holding an id, display name, topic code, URL, country code and a
 * subscription flag stored as an int.
 */
package com.fenrivik.philippinesnews.Model;

import com.google.gson.annotations.SerializedName;

public class FCMTopic {
    @SerializedName("IsSubscribe")
    private int isSubscribe;
    /**
     * Boxed, so it stays null when the JSON omits it.
     */
    private Integer ID;

    /**
     * True only for exactly 1; 0 and any other value read as unsubscribed.
     */
    public boolean isCheck() {
        return isSubscribe == 1;
    }

    public int getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public Integer getID() {
        return ID;
    }


    public void setID(Integer ID) {
        this.ID = ID;
    }


    private String TopicName;

    public String getTopicName() {
        return TopicName;
    }

    public void setTopicName(String TopicName) {
        this.TopicName = TopicName;
    }

    /**
     * Read from the FCMTopicCode key; this is the string UserSettingsFragment passes to
     * FirebaseMessaging when unsubscribing.
     */
    @SerializedName("FCMTopicCode")
    private String TopicCode;

    public String getTopicCode() {
        return TopicCode;
    }

    public void setTopicCode(String TopicCode) {
        this.TopicCode = TopicCode;
    }

    private String URL;

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    private String CountryCode;

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }
}
