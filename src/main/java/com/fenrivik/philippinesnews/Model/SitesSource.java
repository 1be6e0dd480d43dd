/*
 * Gson model of the site list: a version number and an array of sites, each site carrying its own
 * feeds. The array fields start empty, so a response with no "sites" or "feeds" key gives an empty
 * array instead of null.
 */
package com.fenrivik.philippinesnews.Model;

import com.google.gson.annotations.SerializedName;

// JSON body of APIService.getSiteListByCountry
public class SitesSource {
    @SerializedName("version")
    public int version;
    @SerializedName("sites")
    SiteSource[] sites = new SiteSource[0];

    public int getVersion() {
        return version;
    }

    public SiteSource[] getSites() {
        return sites;
    }

    // a newspaper: a feed's fields (a leaf site is read as its own feed) and its own
    public static class SiteSource extends SiteItemSource {
        @SerializedName("icon")
        String icon;
        @SerializedName("is_default")
        int is_default;
        @SerializedName("modify")
        int modify;
        @SerializedName("isLeaf")
        int isLeaf; // 0 = has feeds, 1 = the site itself is the feed
        @SerializedName("feeds")
        SiteItemSource[] feeds = new SiteItemSource[0];

        public String getIcon() {
            return icon;
        }

        /**
         * The flags are kept as the JSON's ints, not as booleans.
         */
        public int is_default() {
            return is_default;
        }

        public int getModify() {
            return modify;
        }

        public int isLeaf() {
            return isLeaf;
        }

        public SiteItemSource[] getfeeds() {
            return feeds;
        }
    }

    /**
     * Fields a feed shares with a site; SiteSource adds the site-only ones.
     */
    public static class SiteItemSource {
        @SerializedName("name")
        String name;
        @SerializedName("url")
        String url;
        @SerializedName("isDirect")
        int isDirect;
        @SerializedName("encoding")
        String encoding;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public int isDirect() {
            return isDirect;
        }

        public String getEncoding() {
            return encoding;
        }
    }
}
