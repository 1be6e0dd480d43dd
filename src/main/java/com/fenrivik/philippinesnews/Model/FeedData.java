/*
 * Holds one feed row: either a news item or an ad row. A news item has site ids, int read,
 * favourite and expand states, text, dates, links and image bytes. An ad row carries a view type
 * and a native ad. News items are built with the full constructor or the empty one plus setters,
 * and ad rows with the view-type constructor. The fields are package-private, so classes in this
 * package can reach them directly, but FeedAtomParser goes through the setters.
 */
package com.fenrivik.philippinesnews.Model;

import com.google.android.gms.ads.nativead.NativeAd;

public class FeedData {
    byte[] imageArray;
    int _id;
    int siteID;
    int siteItemID;
    int isExpand;
    int isFavorite;
    int isRead;
    long loadTime;
    String title;
    String description;
    String pubDateString;
    String link;
    String linkImage;

    /**
     * Set only by the view-type constructor. Items made any other way report 0, which equals
     * TYPE_FEED.
     */
    private int viewType;
    /**
     * Stays null unless setNativeAd is called.
     */
    private NativeAd nativeAd;

    public static final int TYPE_FEED = 0;
    public static final int TYPE_AD = 1;

    // Empty constructor
    public FeedData() {

    }

    // constructor
    public FeedData(int siteID, int siteItemID, int IsRead, int IsFavorite, String title, String description,
                    long loadTime, String pubDateString, String link, String linkImage, byte[] imageArray) {
        // _id and isExpand are not set here and stay 0 until setId and setIsExpand are called. The
        // image array is stored by reference, not copied.
        this.siteID = siteID;
        this.siteItemID = siteItemID;
        this.isRead = IsRead;
        this.isFavorite = IsFavorite;
        this.title = title;
        this.description = description;
        this.loadTime = loadTime;
        this.pubDateString = pubDateString;
        this.link = link;
        this.linkImage = linkImage;
        this.imageArray = imageArray;
    }

    // getting ID
    public int getID() {
        return this._id;
    }

    // setting id
    public void setId(int id) {
        this._id = id;
    }

    public int getSiteID() {
        return this.siteID;
    }

    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }

    public int getSiteItemID() {
        return this.siteItemID;
    }

    public void setSiteItemID(int siteItemID) {
        this.siteItemID = siteItemID;
    }

    public int getIsFavorite() {
        return this.isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getIsRead() {
        return this.isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getLoadTime() {
        return this.loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public String getPubDateString() {
        return this.pubDateString;
    }

    public void setPubDateString(String pubDateString) {
        this.pubDateString = pubDateString;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkImage() {
        return this.linkImage;
    }

    public void setLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }

    public byte[] getImageArray() {
        return imageArray;
    }

    public void setImageArray(byte[] imageArray) {
        this.imageArray = imageArray;
    }

    public int getIsExpand() {
        return isExpand;
    }

    public void setIsExpand(int isExpand) {
        this.isExpand = isExpand;
    }

    /**
     * Leaves every field but viewType at its default, 0 or null.
     */
    public FeedData(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return this.viewType;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
