/*
 * Mutable record of one newspaper and the feeds (SiteItem) under it, filled through setters and
 * read back through getters, as the tests do before storing it with DatabaseHelper.InsertSite.
 * Most getters return the field itself: getSiteItemList and GetIconArray give the live list and
 * array, so a change made through them changes this Site. Flags such as isDefault and isFavorite
 * are held as ints, set to 1 in the tests, and not as booleans.
 */
package com.fenrivik.philippinesnews.Model;

import java.util.ArrayList;

public class Site {
    /**
     * Left at 0 by the constructor; the test reads the id back from the Site that InsertSite
     * returns, not from the one it passed in.
     */
    int _id;
    String siteName;
    String siteURL;
    /**
     * Starts as "" and SetSiteIconPath maps null to "", so through this class a read never gives
     * null for the icon path.
     */
    String siteIconPath = "";
    int isDefault;
    int isFavorite;
    int position;
    byte[] iconArray;
    String countryCode;
    int modify; // 0 new, 1 update, 2 delete
    /**
     * Starts as true for every new Site, so a Site counts as checked until setIscheckedflag(false)
     * is called.
     */
    boolean ischeckedflag = true;
    /**
     * Starts empty rather than null, so getSiteItemList can be iterated on a new Site;
     * setSiteItemList replaces the list and may put null in its place.
     */
    ArrayList<SiteItem> siteItemList = new ArrayList<>();

    public Site() {

    }

    public int getID() {
        return this._id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public String GetSiteName() {
        return this.siteName;
    }

    public void SetSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String GetSiteURL() {
        return this.siteURL;
    }

    public void SetSiteURL(String siteURL) {
        this.siteURL = siteURL;
    }

    public String GetSiteIconPath() {
        return this.siteIconPath;
    }

    public void SetSiteIconPath(String siteIconPath) {
        // A null argument is stored as "", which keeps the rule stated on the field.
        this.siteIconPath = siteIconPath == null ? "" : siteIconPath;
    }

    public int GetIsDefault() {
        return this.isDefault;
    }

    public void SetIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int GetIsFavorite() {
        return this.isFavorite;
    }

    public void SetIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int GetPosition() {
        return this.position;
    }

    public void SetPosition(int position) {
        this.position = position;
    }

    public byte[] GetIconArray() {
        return this.iconArray;
    }

    public void SetIconArray(byte[] iconArray) {
        this.iconArray = iconArray;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getModify() {
        return this.modify;
    }

    public void setModify(int modify) {
        this.modify = modify;
    }

    public boolean ischeckedflag() {
        return ischeckedflag;
    }

    public void setIscheckedflag(boolean ischeckedflag) {
        this.ischeckedflag = ischeckedflag;
    }

    public ArrayList<SiteItem> getSiteItemList() {
        // Returns the list held by this Site, not a copy, so adding to the result adds to this
        // Site.
        return this.siteItemList;
    }

    public void setSiteItemList(ArrayList<SiteItem> siteItemList) {
        this.siteItemList = siteItemList;
    }
}
