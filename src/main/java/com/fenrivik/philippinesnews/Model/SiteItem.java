/*
 * Holds one news site entry: a name and URL with a backup copy of each, a list position, int
 * flags, a loaded time, and an image as a URL and as bytes. Both URL fields are encrypted by their
 * setters through Utitlites. Their getters hand the stored text back unchanged when it contains
 * "http". Otherwise they decrypt it. A null URL comes back as an empty string. The full
 * constructor assigns the URLs as given, with no encryption, so the getters read them back by the
 * same "http" test.
 */
package com.fenrivik.philippinesnews.Model;

public class SiteItem {
    int _id;
    String encoding;
    private String feedStatus;
    /**
     * siteItemURL holds either plain text containing "http" or the encrypted form written by
     * setSiteItemURL; getSiteItemURL tells the two apart.
     */
    String siteItemName, siteItemURL;
    int siteID;
    int position;
    int isDefault;
    int isFavorite;
    long loadedTime;
    int isSync;
    /**
     * The backup URL follows the same stored-encrypted-or-plain rule as siteItemURL.
     */
    String siteItemNameBackup, siteItemURLBackup;
    int isHide;
    /**
     * Starts true for every new object, whichever constructor is used.
     */
    boolean ischeckedflag = true;
    String siteItemImageURL;
    byte[] imageArray;

    public SiteItem() {

    }

    /**
     * The argument order differs from the field order: the name backup and URL backup come before
     * the URL itself. _id, encoding, feedStatus and isHide keep their defaults (0 or null).
     */
    public SiteItem(int pSiteID, String pSiteItemName,  String pSiteItemNameBackup, String pSiteItemURLBackup ,String pSiteItemURL, int pPosition, int pisDefault, int isFavorite, long loadedTime, int isSync, String siteItemImageURL, byte[] imageArray) {
        this.siteID = pSiteID;
        this.siteItemName = pSiteItemName;
        this.siteItemURL = pSiteItemURL;
        this.siteItemNameBackup = pSiteItemNameBackup;
        this.siteItemURLBackup = pSiteItemURLBackup;
        this.position = pPosition;
        this.isDefault = pisDefault;
        this.isFavorite = isFavorite;
        this.loadedTime = loadedTime;
        this.isSync = isSync;
        this.siteItemImageURL = siteItemImageURL;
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
    // getting name
    public String getSiteItemName() {
        return this.siteItemName;
    }
    // setting name
    public void setSiteItemName(String name) {
        this.siteItemName = name;
    }
    // getting URL, decrypted unless stored as plain http text
    public String getSiteItemURL() {
        // Null gives an empty string, so callers of this getter never receive null.
        if (siteItemURL == null) return "";
        // The check is a substring match, so a stored value starting with "https" also matches and
        // is returned as is.
        if (siteItemURL.contains("http")) return this.siteItemURL;
        return Utitlites.DecryptionString( this.siteItemURL);
    }
    // setting URL, stored encrypted
    public void setSiteItemURL(String url) {
        // A round trip through this setter and getSiteItemURL only decrypts if the encrypted text
        // does not itself contain "http".
        this.siteItemURL =Utitlites.EncryptionString( url);
    }

    public int getSiteID() {
        return this.siteID;
    }

    public void setSiteID(int pSiteID) {
        this.siteID = pSiteID;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int pPosition){
        this.position = pPosition;
    }

    public int getIsDefault() {
        return this.isDefault;
    }

    public void setIsDefault(int pisDefault){
        this.isDefault = pisDefault;
    }

    public int getIsFavorite() {
        return this.isFavorite;
    }

    public void setIsFavorite(int isFavorite){
        this.isFavorite = isFavorite;
    }

    public long getLoadedTime() {
        return this.loadedTime;
    }

    public void setLoadedTime(long loadedTime){
        this.loadedTime = loadedTime;
    }

    public int getIsSync() {
        return this.isSync;
    }

    public void setIsSync(int isSync){
        this.isSync = isSync;
    }

    public String getEncoding(){
        return this.encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getFeedStatus() {
        return feedStatus;
    }

    public void setFeedStatus(String feedStatus) {
        this.feedStatus = feedStatus;
    }

    public String getSiteItemNameBackup() { return siteItemNameBackup; }

    public void setSiteItemNameBackup(String siteItemNameBackup) { this.siteItemNameBackup = siteItemNameBackup; }

    public String getSiteItemURLBackup() {
        // Same null and "http" handling as getSiteItemURL, applied to the backup copy.
        if (siteItemURLBackup == null) return "";
        if (siteItemURLBackup.contains("http")) return this.siteItemURLBackup;
        return Utitlites.DecryptionString( this.siteItemURLBackup);
    }

    public void setSiteItemURLBackup(String siteItemURLBackup) {
        this.siteItemURLBackup = Utitlites.EncryptionString( siteItemURLBackup);;
    }

    public int getIsHide() { return isHide; }

    public void setIsHide(int isHide) { this.isHide = isHide; }

    public boolean ischeckedflag() {
        return ischeckedflag;
    }

    public void setIscheckedflag(boolean ischeckedflag) {
        this.ischeckedflag = ischeckedflag;
    }

    public String  getSiteItemImageURL() {
        return this.siteItemImageURL;
    }

    public void setSiteItemImageURL(String siteItemImageURL) {
        this.siteItemImageURL = siteItemImageURL;
    }

    public byte[] getSiteItemImageArray() {
        return this.imageArray;
    }

    public void setSiteItemImageArray(byte[] imageArray) {
        this.imageArray = imageArray;
    }
}
