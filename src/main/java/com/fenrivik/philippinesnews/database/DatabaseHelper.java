/*
 * Keeps an app's sites, the per-site SiteItem entries, downloaded FeedData articles, FCM topic
 * rows and a list of restricted publisher names in one SQLite database, reached through the single
 * helper that getInstance hands out. Site rows own SiteItem rows through the shared SiteID column,
 * and FeedData rows point at both through SiteID and SiteItemID; no foreign keys are declared, so
 * DeleteSite and DeleteSiteItem remove children before parents by hand. Reads turn cursor rows
 * into model objects through parseSite, parserSiteItem, parseFeedData and parseFCMTopic, which
 * read by column position, so every SELECT must list its columns in the order its parser expects.
 * Many methods catch and log exceptions and then return an empty list, null, 0, -1 or false
 * instead of throwing. The Delete...AfterDay methods prune or strip articles whose LoadedTime
 * falls below a cutoff derived from the current date.
 */
package com.fenrivik.philippinesnews.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.FCMTopic;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.RestrictedPublisher;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.Utitlites;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * As a SQLiteOpenHelper, the framework calls onCreate when the database file does not exist yet
 * and onUpgrade when databaseVersion is higher than the version stored in the file; all methods
 * below share the connection this helper opens.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes the next open call onUpgrade with the stored old value; onUpgrade only
	 * branches on oldVersion below 2 and below 6, so any new schema step needs its own oldVersion
	 * check there as well as a matching change in onCreate.
	 */
	public static final int databaseVersion = 6;
	/**
	 * File name of the database; changing it makes the helper open a different, empty database and
	 * run onCreate again.
	 */
	static final String databaseName = "VietNamNewspapersDB";
	
	static final String siteTable = "Site";		
	/**
	 * The same "SiteID" string is the key of Site and the link column in SiteItem and FeedData, so
	 * the joins, deletes and filters that cross tables depend on all three columns sharing this
	 * one constant.
	 */
	static final String siteID = "SiteID";
	static final String siteName = "SiteName";
	static final String siteURL = "SiteURL";	
	static final String isFavorite = "IsFavorite";
	static final String position = "Position";
	static final String isDefault = "IsDefault";	
	static final String siteIconPath = "SiteIconPath";	
	static final String siteIconArray = "IconArray";
	static final String countryCode = "CountryCode";
	
	
	static final String siteItemTable = "SiteItem";
	static final String siteItemID = "SiteItemID";
	static final String siteItemName = "SiteItemName";
	static final String siteItemURL = "SiteItemURL";
	static final String siteItemNameBackup = "SiteItemNameBackup";
	static final String siteItemURLBackup = "SiteItemURLBackup";	
	/**
	 * Same string as position, so both tables have a "Position" column; GetAllSiteCompactItem
	 * orders by site. plus this constant, which reaches the Site column only while the two strings
	 * stay equal.
	 */
	static final String siteItemPosition = "Position";	
	static final String siteItemIsDefault = "IsDefault";
	static final String siteItemIsFavorite = "IsFavorite";
	static final String siteItemLoadedTime = "LoadedTime";
	static final String siteItemIsSync = "IsSync";
	static final String siteItemEncoding = "Encoding";
	/**
	 * Listing queries that show visible items filter on this column being 0;
	 * getAllSiteItemByHotTrend, getAllSiteItemsBySiteID and GetAllSiteCompactItem apply no such
	 * filter and so also return hidden rows.
	 */
	static final String siteItemIsHide = "SiteItemIsHide";
	static final String siteItemImageURL = "siteItemImageURL";
	static final String siteItemImageArray = "siteItemImageArray";
	
	
	static final String feedDataTable = "FeedData";
	static final String feedID = "FeedID";	
	/**
	 * Same string as siteItemID; DeleteSite and DeleteSiteItem also write SiteItemID as a literal
	 * in their SQL, so renaming this column means changing those strings too.
	 */
	static final String feedDataSiteItemID = "SiteItemID";
	static final String feedDataIsRead = "IsRead";
	static final String feedDataIsFavorite = "IsFavorite";
	static final String feedDataTitle = "Title";
	static final String feedDataDescription = "Description";
	/**
	 * Stored from FeedData.getLoadTime and compared against the cutoff values computed in the
	 * Delete...AfterDay methods, so both must use the same scale as Utitlites.ConvertDateToLong.
	 */
	static final String feedDataLoadTime = "LoadedTime";
	static final String feedDataPubDateStr = "PubDateString";
	static final String feedDataLink = "Link";
	static final String feedDataLinkImage = "LinkImage";
	static final String feedDataImageArray = "ImageArray";		
	
	/**
	 * Table of topic rows whose ID is given by the caller rather than generated, since the key is
	 * declared without AUTOINCREMENT and InsertFCMTopic writes the ID explicitly.
	 */
	static final String FCMTopicTable= "FCMTopic";
    static final String FCMTopicID ="ID";
    static final String FCMTopicName ="TopicName";
    static final String TopicCode ="TopicCode";
	static final String FCMURL = "URL";
	static final String FCMCountryCode = "CountryCode"	;
	static final String FCMIsSubscribe = "IsSubscribe";

	/**
	 * Publisher names kept in their own table; duplicates are kept out by hasRestrictedPublisher
	 * rather than by a UNIQUE constraint, so every write path has to go through that check.
	 */
	static final String restrictedPublisherTable = "RestrictedPublisher";
	static final String restrictedPublisherID = "ID";
	static final String restrictedPublisherName = "PublisherName";

	/**
	 * Shared helper, created lazily by getInstance and set back to null by close, so the first
	 * getInstance after close builds a fresh helper.
	 */
	private static DatabaseHelper instance = null;
	
	/**
	 * Private so that other classes can only get a helper through getInstance and share its single
	 * connection.
	 */
	private DatabaseHelper(Context context) {
		super(context, databaseName, null, databaseVersion);		
	}
	
	/**
	 * Synchronized so two threads calling at once cannot each build a helper; it keeps the
	 * application context rather than the caller's context, so the long-lived singleton does not
	 * hold a reference to a shorter-lived component.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// parseFCMTopic reads SELECT * results by position, so this column order (ID, TopicName,
		// TopicCode, CountryCode, URL, IsSubscribe) must not change without updating that parser.
		String query = "CREATE TABLE " + FCMTopicTable +
                "(" + FCMTopicID + " INTEGER PRIMARY KEY, " +
                FCMTopicName + " TEXT, " +
                TopicCode + " TEXT, " +
                FCMCountryCode + " TEXT, " +
                FCMURL + " TEXT, " +
                FCMIsSubscribe + " INTEGER)";
        db.execSQL(query);

		// The statement order here does not need to match the order parseSite reads, because every
		// Site query lists its columns explicitly in the parser's order.
		String SiteTableQuery = "CREATE TABLE " + siteTable +
                "(" +
                siteID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                siteName + " TEXT, " +
                siteURL + " TEXT, " +
                isFavorite + " Integer, " +
                position + " Integer, " +
                isDefault + " Integer, " +
				siteIconPath + " TEXT, " +
				countryCode + " TEXT, " +
				siteIconArray + " BLOB)";
		db.execSQL(SiteTableQuery);

		// siteItemImageURL and siteItemImageArray appear here for new installs and are added by
		// onUpgrade for databases older than version 2, so both paths end with the same columns.
		String SiteItemTableQuery = "CREATE TABLE " + siteItemTable +
				"(" +
				siteItemID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				siteItemName + " TEXT, " +
				siteItemURL + " TEXT, " +
				siteItemPosition + " Integer, " +
				siteItemNameBackup + " TEXT, " +
				siteItemURLBackup + " TEXT, " +
				siteItemImageURL + " TEXT," +
				siteItemImageArray + " BLOB, " +
				siteID + " Integer, " +
				siteItemIsDefault + " Integer, " +
				siteItemIsFavorite + " Integer, " +
				siteItemLoadedTime + " Integer, " +
				siteItemIsSync + " Integer, " +
				siteItemEncoding + " TEXT, " +
				siteItemIsHide + " Integer)";
		db.execSQL(SiteItemTableQuery);

		// LinkImage is declared with no type, so SQLite gives it no type affinity and stores each
		// value with the storage class it was bound with, which is text when written from
		// getLinkImage.
		String FeedDataTableQuery = "CREATE TABLE " + feedDataTable + "( "
				+ feedID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ siteID + " Integer, "
				+ feedDataSiteItemID + " Integer, "
				+ feedDataIsRead + " Integer, "
				+ feedDataIsFavorite + " Integer," +
				feedDataTitle + " TEXT, "
				+ feedDataDescription + " TEXT, "
				+ feedDataLoadTime + " Integer, "
				+ feedDataPubDateStr + " TEXT, "
				+ feedDataLink + " TEXT, "
				+ feedDataLinkImage + ", "
				+ feedDataImageArray + " BLOB)";
		db.execSQL(FeedDataTableQuery);
		createRestrictedPublisherTable(db);
	}

	/**
	 * A plain CREATE TABLE fails when the table already exists, so this is only called from
	 * onCreate and from onUpgrade when oldVersion is below 6; the NOT NULL on the name means
	 * inserts need a non-null value, which normalizePublisherName always supplies.
	 */
	private void createRestrictedPublisherTable(SQLiteDatabase db) {
		String query = "CREATE TABLE " + restrictedPublisherTable +
				"(" + restrictedPublisherID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				restrictedPublisherName + " TEXT NOT NULL)";
		db.execSQL(query);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("eeee","Updating table from " + oldVersion + " to " + newVersion);
		// ALTER TABLE ADD COLUMN fails if the column exists, so the image columns are only added
		// for databases from before version 2, where they were not yet created.
		if(oldVersion < 2)
		{
			db.execSQL("ALTER TABLE " + siteItemTable + " ADD COLUMN " + siteItemImageURL + " TEXT;");
			db.execSQL("ALTER TABLE " + siteItemTable + " ADD COLUMN " + siteItemImageArray + " BLOB;");
		}
		// Runs on every upgrade, whatever the old version, removing all SiteItem rows whose SiteID
		// equals Constanst.hotTopicSiteID or Constanst.hotTrendSiteID; FeedData rows for those
		// items are not touched here.
		db.execSQL("Delete from " + siteItemTable + " where " + siteID + " = " + Constanst.hotTopicSiteID);
		db.execSQL("Delete from " + siteItemTable + " where " + siteID + " = " + Constanst.hotTrendSiteID);
		// IF NOT EXISTS lets this run on every upgrade: databases that already have the table keep
		// it and its rows, and older ones get it created.
		String FCMQuery = "CREATE TABLE IF NOT EXISTS" + " " + FCMTopicTable +
				"(" + FCMTopicID + " INTEGER PRIMARY KEY, " +
				FCMTopicName + " TEXT, " +
				TopicCode + " TEXT, " +
				FCMCountryCode + " TEXT, " +
				FCMURL + " TEXT, " +
				FCMIsSubscribe + " INTEGER)";
		db.execSQL(FCMQuery);

		if (oldVersion < 6) {
			createRestrictedPublisherTable(db);
		}

	}
	
	@Override
    public synchronized void close() {
        if (instance != null) {
            super.close();
            instance = null;
        }
    }
	
	/**
	 * Looks up the caller-given ID first; when a row exists it returns the argument untouched and
	 * leaves the stored name, code and subscription flag as they were, so changing an existing
	 * topic needs UpdateFCMTopic. Otherwise it inserts with that explicit ID and ignores the
	 * result of insert, returning the same object either way.
	 */
	public FCMTopic InsertFCMTopic(FCMTopic newfcm){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor todoCursor = null;
		 try {
			todoCursor =
					 db.rawQuery("Select * from FCMTopic where ID=?", new String[] {String.valueOf(newfcm.getID())});
			 // Returning from inside try still runs the finally block below, so the cursor is
			 // closed on both paths.
			 if (todoCursor.moveToFirst())
			 {
				 return newfcm;
			 }
			 else
			 {
				 ContentValues values = new ContentValues();
				 values.put(FCMTopicID, newfcm.getID());
				 values.put(FCMTopicName, newfcm.getTopicName());
				 values.put(TopicCode, newfcm.getTopicCode());
				 values.put(FCMCountryCode, newfcm.getCountryCode());
				 values.put(FCMURL, newfcm.getURL());
				 values.put(FCMIsSubscribe, newfcm.getIsSubscribe());
				 db.insert("FCMTopic", null, values);
			 }
		 }
		 finally {
		        if (todoCursor != null && !todoCursor.isClosed()) {
		            todoCursor.close();
		        }
		    }
		return newfcm;
		
	}	
	
	/**
	 * Deduplicates on an exact SiteName match using SQLite's default binary comparison, so "News"
	 * and "news" count as different sites. On a duplicate it returns the argument without setting
	 * its id; otherwise the id becomes the new row id, which is -1 if insert fails.
	 */
	public Site InsertSite(Site newSite){
		Cursor todoCursor = null;
		SQLiteDatabase db = this.getWritableDatabase();
		 try {
			// String.valueOf turns a null name into the text "null", so a site with a null name is
			// compared against a stored name spelled "null".
			todoCursor = db.rawQuery("Select * from Site where SiteName=?", new String[] {String.valueOf(newSite.GetSiteName())});
			 if (todoCursor != null && todoCursor.moveToFirst())
			 {
				return newSite;
			 }
			 else
			 {
				 ContentValues values = new ContentValues();
				 values.put(siteName, newSite.GetSiteName());
				 values.put(siteURL, newSite.GetSiteURL());
				 values.put(siteIconPath, newSite.GetSiteIconPath());
				 values.put(isDefault, newSite.GetIsDefault());
				 values.put(isFavorite, newSite.GetIsFavorite());
				 values.put(position, newSite.GetPosition());
				 values.put(siteIconArray,newSite.GetIconArray());
				 values.put(countryCode,newSite.getCountryCode());
				 // siteName is passed as the null-column hack, which only matters when values is
				 // empty; here every column is put, so the statement always names them.
				 long idx = db.insert(siteTable, siteName, values);
				 newSite.setId((int)idx);
			 }
		 }
		 finally {
		        if (todoCursor != null && !todoCursor.isClosed()) {
		            todoCursor.close();
		        }
		    }
		return newSite;
	}

	/**
	 * Runs the same exact-name lookup as InsertSite without writing, returning true on the first
	 * matching row and false otherwise; exceptions are not caught and reach the caller.
	 */
	public boolean checkSiteExist(Site site) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor todoCursor = null;
		try {
			todoCursor = db.rawQuery("Select 1 from Site where SiteName=?", new String[] {String.valueOf(site.GetSiteName())});

			if (todoCursor != null && todoCursor.moveToFirst()) {
				return true;
			}
		}
		finally {
			if (todoCursor != null && !todoCursor.isClosed()) {
				todoCursor.close();
			}
		}

		return false;
	}

	/**
	 * Deduplicates on SiteItemURL across the whole table, so the same URL already stored under a
	 * different SiteID still counts as present and the new item is not written. On a duplicate the
	 * argument comes back without an id; on insert its id is set to the new row id, or -1 on
	 * failure.
	 */
	public  SiteItem InsertSiteItem(SiteItem newSiteItem){
		Cursor todoCursor = null;
		String itemUrl = newSiteItem.getSiteItemURL();
		SQLiteDatabase db = this.getReadableDatabase();

		try {
			todoCursor = db.rawQuery("Select * from SiteItem where SiteItemURL=?", new String[] {String.valueOf(itemUrl)});
			if (todoCursor.moveToFirst())
			{
				return newSiteItem;
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put(siteItemName, newSiteItem.getSiteItemName());
				values.put(siteItemURL, newSiteItem.getSiteItemURL());
				values.put(siteItemNameBackup, newSiteItem.getSiteItemNameBackup());
				values.put(siteItemURLBackup, newSiteItem.getSiteItemURLBackup());
				values.put(siteItemPosition, newSiteItem.getPosition());
				values.put(siteID, newSiteItem.getSiteID());
				values.put(siteItemIsDefault, newSiteItem.getIsDefault());
				values.put(siteItemIsFavorite, newSiteItem.getIsFavorite());
				values.put(siteItemLoadedTime, newSiteItem.getLoadedTime());
				values.put(siteItemIsSync, newSiteItem.getIsSync());
				values.put(siteItemEncoding, newSiteItem.getEncoding());
				values.put(siteItemIsHide, newSiteItem.getIsHide());
				values.put(siteItemImageURL, newSiteItem.getSiteItemImageURL());
				values.put(siteItemImageArray, newSiteItem.getSiteItemImageArray());
				long idx = db.insert(siteItemTable, siteItemName, values);
				newSiteItem.setId((int)idx);
			}
		}
		finally {
			if (todoCursor != null && !todoCursor.isClosed()) {
				todoCursor.close();
			}
		}
		return newSiteItem;
	}
	
	/**
	 * Performs no duplicate check, so calling it twice with the same article stores two rows;
	 * CheckFeedExists or getFeedDatabySiteItemIDAndUrl can test link plus SiteItemID first. The id
	 * is set only when insert returns a row id, and the argument is returned in every case.
	 */
	public FeedData InsertFeedData(FeedData feedData) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        ContentValues values = new ContentValues();
	        values.put(siteID, feedData.getSiteID());
	        values.put(feedDataSiteItemID, feedData.getSiteItemID());
	        values.put(feedDataIsRead, feedData.getIsRead());
	        values.put(feedDataIsFavorite, feedData.getIsFavorite());
	        values.put(feedDataTitle, feedData.getTitle());
	        values.put(feedDataDescription, feedData.getDescription());
	        values.put(feedDataLoadTime, feedData.getLoadTime());
	        values.put(feedDataPubDateStr, feedData.getPubDateString());
	        values.put(feedDataLink, feedData.getLink());
	        values.put(feedDataLinkImage, feedData.getLinkImage());
	        values.put(feedDataImageArray, feedData.getImageArray());

	        long rowId = db.insert(feedDataTable, null, values);
	        if (rowId != -1) {
	            feedData.setId((int) rowId);
	        } else {
	            Log.e("MY_APP_TAG_ERROR", "Failed to insert feed data");
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error inserting feed data: " + e.getMessage(), e);
	    }
	    return feedData;
	}

	
	/**
	 * Matches by the topic's ID and rewrites its other five columns; the result is the number of
	 * rows changed, so 0 means no such ID and nothing is inserted, while -1 means an exception was
	 * logged.
	 */
	public int UpdateFCMTopic(FCMTopic fcmTopic) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        ContentValues values = new ContentValues();
	        values.put(FCMTopicName, fcmTopic.getTopicName());
	        values.put(TopicCode, fcmTopic.getTopicCode());
	        values.put(FCMURL, fcmTopic.getURL());
	        values.put(FCMCountryCode, fcmTopic.getCountryCode());
	        values.put(FCMIsSubscribe, fcmTopic.getIsSubscribe());

	        return db.update("FCMTopic", values, FCMTopicID + "=?",
	                new String[]{String.valueOf(fcmTopic.getID())});
	    } catch (Exception e) {
	        Log.e("UpdateFCMTopic", "Error updating FCM topic", e);
	        return -1;
	    }
	}

    /**
     * Every column is written from the Site object, so a field left unset on it overwrites the
     * stored value; matched by getID, returning the changed row count, 0 when the id is absent or
     * -1 after a logged exception.
     */
    public int UpdateSite(Site site) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        ContentValues values = new ContentValues();
	        values.put(siteName, site.GetSiteName());
	        values.put(siteURL, site.GetSiteURL());
	        values.put(siteIconPath, site.GetSiteIconPath());
	        values.put(isDefault, site.GetIsDefault());
	        values.put(isFavorite, site.GetIsFavorite());
	        values.put(position, site.GetPosition());
	        values.put(siteIconArray, site.GetIconArray());
	        values.put(countryCode, site.getCountryCode());

	        return db.update(siteTable, values, siteID + "=?",
	                new String[]{String.valueOf(site.getID())});
	    } catch (Exception e) {
	        Log.e("UpdateSite", "Error updating site", e);
	        return -1;
	    }
	}

    /**
     * Rewrites all fourteen data columns of the item matched by getID, including SiteID, which can
     * move an item to another site; returns rows changed, 0 for an unknown id, or -1 after a
     * logged exception.
     */
    public int UpdateSiteItem(SiteItem siteItem) {
	    SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(siteItemName, siteItem.getSiteItemName());
			values.put(siteItemURL, siteItem.getSiteItemURL());
			values.put(siteItemNameBackup, siteItem.getSiteItemNameBackup());
			values.put(siteItemURLBackup, siteItem.getSiteItemURLBackup());
			values.put(siteItemPosition, siteItem.getPosition());
			values.put(siteID, siteItem.getSiteID());
			values.put(siteItemIsDefault, siteItem.getIsDefault());
			values.put(siteItemIsFavorite, siteItem.getIsFavorite());
			values.put(siteItemLoadedTime, siteItem.getLoadedTime());
			values.put(siteItemIsSync, siteItem.getIsSync());
			values.put(siteItemEncoding, siteItem.getEncoding());
			values.put(siteItemIsHide, siteItem.getIsHide());
			values.put(siteItemImageURL, siteItem.getSiteItemImageURL());
			values.put(siteItemImageArray, siteItem.getSiteItemImageArray());
	        
	        return db.update(siteItemTable, values, siteItemID + "=?",
	                new String[]{String.valueOf(siteItem.getID())});
	    } catch (Exception e) {
	        Log.e("UpdateSiteItem", "Error updating site item", e);
	        return -1;
	    }
	}	

    /**
     * Rewrites every column of the article with matching FeedID, which is how read and favorite
     * flags get changed; returns rows changed, 0 for an unknown id, or -1 after a logged
     * exception.
     */
    public int UpdateFeedData(FeedData feedData) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        ContentValues values = new ContentValues();
	        values.put(siteID, feedData.getSiteID());
	        values.put(feedDataSiteItemID, feedData.getSiteItemID());
	        values.put(feedDataIsRead, feedData.getIsRead());
	        values.put(feedDataIsFavorite, feedData.getIsFavorite());
	        values.put(feedDataTitle, feedData.getTitle());
	        values.put(feedDataDescription, feedData.getDescription());
	        values.put(feedDataLoadTime, feedData.getLoadTime());
	        values.put(feedDataPubDateStr, feedData.getPubDateString());
	        values.put(feedDataLink, feedData.getLink());
	        values.put(feedDataLinkImage, feedData.getLinkImage());
	        values.put(feedDataImageArray, feedData.getImageArray());

	        return db.update(feedDataTable, values, feedID + "=?",
	                new String[]{String.valueOf(feedData.getID())});
	    } catch (Exception e) {
	        Log.e("UpdateFeedData", "Error updating feed data", e);
	        return -1;
	    }
	}

	/**
	 * The order matters: the first statement finds the site's articles through a subquery over
	 * SiteItem, so deleting the SiteItem rows first would leave those articles behind. The three
	 * statements run outside a transaction, so an exception in a later one leaves the earlier
	 * deletes applied.
	 */
	public void DeleteSite(Site site) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Delete feeds related to the site's SiteItems
			db.execSQL("DELETE FROM " + feedDataTable + " WHERE SiteItemID IN (SELECT SiteItemID FROM " + siteItemTable + " WHERE " + siteID + " = " + site.getID() + ")");
			// Delete SiteItems related to the site
			db.execSQL("DELETE FROM " + siteItemTable + " WHERE " + siteID + " = " + site.getID());
			// Finally, delete the site itself
			db.execSQL("DELETE FROM " + siteTable + " WHERE " + siteID + " = " + site.getID());
		} catch (Exception e) {
			Log.e("DeleteSite", "Error deleting site with ID: " + site.getID(), e);
		}
	}

	/**
	 * Articles are removed before the item so none is left pointing at a deleted SiteItemID; as in
	 * DeleteSite, the two statements are not wrapped in a transaction.
	 */
	public void DeleteSiteItem(SiteItem siteItem) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Delete feeds related to the site item
			db.execSQL("DELETE FROM " + feedDataTable + " WHERE SiteItemID = " + siteItem.getID());
			// Finally, delete the site item itself
			db.execSQL("DELETE FROM " + siteItemTable + " WHERE SiteItemID = " + siteItem.getID());
		} catch (Exception e) {
			Log.e("DeleteSiteItem", "Error deleting site item with ID: " + siteItem.getID(), e);
		}
	}

	/**
	 * Returns sites sorted by Position, with columns listed in the order parseSite reads them; an
	 * exception while reading is logged and the rows read so far are returned.
	 */
	public ArrayList<Site> getAllSite() {
	    ArrayList<Site> result = new ArrayList<>();
	    String query = "SELECT " + siteID + " as _id, " +
	            siteName + ", " + siteURL + ", " + siteIconPath + ", " +
	            isDefault + ", " + isFavorite + ", " + position + ", " +
	            siteIconArray + ", " + countryCode + " FROM " + siteTable +
	            " ORDER BY " + position;

	    Cursor cursor = null;
	    SQLiteDatabase database = this.getReadableDatabase();

	    try {
	        cursor = database.rawQuery(query, null);
	        while (cursor.moveToNext()) {
	            Site site = parseSite(cursor);
	            result.add(site);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching all sites: " + e.getMessage(), e);
	    } finally {
	        if (cursor != null && !cursor.isClosed()) {
	            cursor.close();
	        }
	    }
	    return result;
	}

	
	/**
	 * Empties FeedData, FCMTopic, Site and SiteItem one statement at a time; RestrictedPublisher
	 * is not in the list, so its rows survive, and an exception stops the loop and leaves the
	 * later tables in the array untouched.
	 */
	public void clearAllTables() {
	    String[] tableNames = {feedDataTable, FCMTopicTable, siteTable, siteItemTable};
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        for (String tableName : tableNames) {
	            db.execSQL("DELETE FROM " + tableName);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error clearing all tables: " + e.getMessage(), e);
	    }
	}
	
	/**
	 * Returns null when no row has this SiteID or when the query fails; the column list matches
	 * the order parseSite expects.
	 */
	public Site getSiteByID(int siteIdx) {
	    String selectQuery = "SELECT " + siteID + " as _id, " +
	            siteName + ", " + siteURL + ", " + siteIconPath + ", " +
	            isDefault + ", " + isFavorite + ", " + position + ", " +
	            siteIconArray + ", " + countryCode + " FROM " + siteTable +
	            " WHERE " + siteID + "=?";

	    SQLiteDatabase database = this.getReadableDatabase();
	    Cursor cursor = null;
	    Site result = null;
	    try {
	        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(siteIdx)});
	        if (cursor.moveToFirst()) {
	            result = parseSite(cursor);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching site by ID: " + siteIdx + " - " + e.getMessage(), e);
	    } finally {
	        if (cursor != null && !cursor.isClosed()) {
	            cursor.close();
	        }
	    }
	    return result;
	}

	/**
	 * Matches the URL exactly and returns the first row SQLite yields if several sites share it;
	 * null means no match or a logged exception.
	 */
	public Site getSiteByURL(String siteURL1) {
	    String selectQuery = "SELECT " + siteID + " as _id, " +
	            siteName + ", " + siteURL + ", " + siteIconPath + ", " +
	            isDefault + ", " + isFavorite + ", " + position + ", " +
	            siteIconArray + ", " + countryCode + " FROM " + siteTable +
	            " WHERE " + siteURL + "=?";

	    SQLiteDatabase database = this.getReadableDatabase();
	    Cursor cursor = null;
	    Site result = null;
	    try {
	        cursor = database.rawQuery(selectQuery, new String[]{siteURL1});
	        if (cursor.moveToFirst()) {
	            result = parseSite(cursor);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching site by URL: " + siteURL1 + " - " + e.getMessage(), e);
	    } finally {
	        if (cursor != null && !cursor.isClosed()) {
	            cursor.close();
	        }
	    }
	    return result;
	}
	
	/**
	 * Reads strictly by position: _id, name, URL, icon path, IsDefault, IsFavorite, Position, icon
	 * blob, CountryCode. Any query passed here must list exactly those columns in that order, or
	 * values land in the wrong fields.
	 */
	public Site parseSite(Cursor cursor) {
	    Site site = new Site();
	    int index = 0;
	    site.setId(cursor.getInt(index++));
	    site.SetSiteName(cursor.getString(index++));
	    site.SetSiteURL(cursor.getString(index++));
	    site.SetSiteIconPath(cursor.getString(index++));
	    site.SetIsDefault(cursor.getInt(index++));
	    site.SetIsFavorite(cursor.getInt(index++));
	    site.SetPosition(cursor.getInt(index++));
	    site.SetIconArray(cursor.getBlob(index++));
	    site.setCountryCode(cursor.getString(index));
	    return site;
	}
	
	/**
	 * Returns every visible item across all sites; with no ORDER BY the order is whatever SQLite
	 * produces, so callers that need a stable order must sort themselves.
	 */
	public List<SiteItem> getAllSiteItem() {
	    List<SiteItem> query = new ArrayList<SiteItem>();
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT " + siteItemID + " as _id, " + siteItemName + ", " + siteItemURL + ", " + siteItemNameBackup +
	                ", " + siteItemURLBackup + ", " + siteItemPosition + ", " + siteID + ", " + siteItemIsDefault +
	                ", " + siteItemIsFavorite + ", " + siteItemLoadedTime + ", " + siteItemIsSync + ", " + siteItemEncoding +
	                ", " + siteItemIsHide + ", " + siteItemImageURL + ", " + siteItemImageArray +
	                " FROM " + siteItemTable + " WHERE " + siteItemIsHide + "=0";
	        cursor = sqLiteDatabase.rawQuery(selectQuery, null);
	        while (cursor.moveToNext()) {
	            query.add(parserSiteItem(cursor));
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching all site items: " + e.getMessage(), e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return query;
	}
	
	/**
	 * Restricted to items under Constanst.hotTopicSiteID; rows with IsDefault 1 come before 0,
	 * ties are broken by Encoding compared as text in descending order and then by Position
	 * ascending, and at most 150 rows are returned.
	 */
	public List<SiteItem> getAllSiteItemByTopic() {
	    List<SiteItem> query = new ArrayList<SiteItem>();
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT " + siteItemID + " as _id, " + siteItemName + ", " + siteItemURL + ", " + siteItemNameBackup +
	                ", " + siteItemURLBackup + ", " + siteItemPosition + ", " + siteID + ", " + siteItemIsDefault +
	                ", " + siteItemIsFavorite + ", " + siteItemLoadedTime + ", " + siteItemIsSync + ", " + siteItemEncoding +
	                ", " + siteItemIsHide + ", " + siteItemImageURL + ", " + siteItemImageArray +
	                " FROM " + siteItemTable + " WHERE " + siteID + "=" + Constanst.hotTopicSiteID + " AND " + siteItemIsHide + "=0 ORDER BY " +
	                siteItemIsDefault + " DESC, " + siteItemEncoding + " DESC, " + siteItemPosition + " LIMIT 150";
	        cursor = sqLiteDatabase.rawQuery(selectQuery, null);
	        while (cursor.moveToNext()) {
	            query.add(parserSiteItem(cursor));
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching site items by topic: " + e.getMessage(), e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return query;
	}
	
	/**
	 * Returns the items under Constanst.hotTrendSiteID, sorted by Encoding descending then
	 * Position, with no hidden filter and no row limit.
	 */
	public List<SiteItem> getAllSiteItemByHotTrend() {
	    List<SiteItem> query = new ArrayList<SiteItem>();
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT " + siteItemID + " as _id, " + siteItemName + ", " + siteItemURL + ", " + siteItemNameBackup +
	                ", " + siteItemURLBackup + ", " + siteItemPosition + ", " + siteID + ", " + siteItemIsDefault +
	                ", " + siteItemIsFavorite + ", " + siteItemLoadedTime + ", " + siteItemIsSync + ", " + siteItemEncoding +
	                ", " + siteItemIsHide + ", " + siteItemImageURL + ", " + siteItemImageArray +
	                " FROM " + siteItemTable + " WHERE " + siteID + "=" + Constanst.hotTrendSiteID + " ORDER BY " +
	                siteItemEncoding + " DESC, " + siteItemPosition;
	        cursor = sqLiteDatabase.rawQuery(selectQuery, null);
	        while (cursor.moveToNext()) {
	            query.add(parserSiteItem(cursor));
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching site items by hot trend: " + e.getMessage(), e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return query;
	}
	
	/**
	 * Only visible items of one site, sorted by Position; compare getAllSiteItemsBySiteID, which
	 * also returns hidden items and applies no order.
	 */
	public ArrayList<SiteItem> getSiteItemsBySiteID(int siteidx) {
	    ArrayList<SiteItem> query = new ArrayList<SiteItem>();
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT " + siteItemID + " as _id, " + siteItemName + ", " + siteItemURL + ", " + siteItemNameBackup +
	                ", " + siteItemURLBackup + ", " + siteItemPosition + ", " + siteID + ", " + siteItemIsDefault +
	                ", " + siteItemIsFavorite + ", " + siteItemLoadedTime + ", " + siteItemIsSync + ", " + siteItemEncoding +
	                ", " + siteItemIsHide + ", " + siteItemImageURL + ", " + siteItemImageArray +
	                " FROM " + siteItemTable + " WHERE " + siteID + "=? AND " + siteItemIsHide + "=0 ORDER BY " + siteItemPosition;
	        cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(siteidx)});
	        while (cursor.moveToNext()) {
	            query.add(parserSiteItem(cursor));
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching site items by site ID: " + e.getMessage(), e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return query;
	}
	
	/**
	 * Returns every item of the site including hidden ones, in no specified order, for uses that
	 * need the whole set rather than what is shown.
	 */
	public List<SiteItem> getAllSiteItemsBySiteID(int siteidx) {
	    List<SiteItem> query = new ArrayList<SiteItem>();
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT " + siteItemID + " as _id, " + siteItemName + ", " + siteItemURL + ", " + siteItemNameBackup +
	                ", " + siteItemURLBackup + ", " + siteItemPosition + ", " + siteID + ", " + siteItemIsDefault +
	                ", " + siteItemIsFavorite + ", " + siteItemLoadedTime + ", " + siteItemIsSync + ", " + siteItemEncoding +
	                ", " + siteItemIsHide + ", " + siteItemImageURL + ", " + siteItemImageArray +
	                " FROM " + siteItemTable + " WHERE " + siteID + "=?";
	        cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(siteidx)});
	        while (cursor.moveToNext()) {
	            query.add(parserSiteItem(cursor));
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching all site items by site ID: " + e.getMessage(), e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return query;
	}
	
	/**
	 * Picks one item per site: the subquery finds the lowest SiteItemID for each SiteID, joins
	 * back to that item and to its Site, and orders by the site's Position. The item-name column
	 * is filled with the site's name instead, so for site 3 with items 10 and 12 the result holds
	 * item 10 carrying site 3's name; hidden items are not skipped when choosing the lowest id.
	 */
	public List<SiteItem> GetAllSiteCompactItem() {
	    List<SiteItem> query = new ArrayList<SiteItem>();
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT " +
	                siteItemID + ", site." + siteName + " as " + siteItemName + ", i." + siteItemURL + ", i." + siteItemNameBackup +
	                ", i." + siteItemURLBackup + ", i." + siteItemPosition + ", i." + siteID + ", i." + siteItemIsDefault +
	                ", i." + siteItemIsFavorite + ", i." + siteItemLoadedTime + ", i." + siteItemIsSync + ", i." + siteItemEncoding +
	                ", i." + siteItemIsHide + ", i." + siteItemImageURL + ", i." + siteItemImageArray +
	                " FROM (SELECT " + siteID + ", MIN(" + siteItemID + ") AS MinOfSiteItemID FROM " + siteItemTable +
	                " GROUP BY " + siteID + ") AS map INNER JOIN " + siteItemTable + " AS i ON i." + siteItemID + " = map.MinOfSiteItemID" +
	                " INNER JOIN " + siteTable + " AS site ON site." + siteID + "= i." + siteID + " ORDER BY site." + siteItemPosition;
	        cursor = sqLiteDatabase.rawQuery(selectQuery, null);
	        while (cursor.moveToNext()) {
	            query.add(parserSiteItem(cursor));
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching all compact site items: " + e.getMessage(), e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return query;
	}

	/**
	 * Returns null for an unknown id and also for an item whose IsHide is not 0, so a hidden item
	 * cannot be fetched by id through this method.
	 */
	public SiteItem getSiteItemsByID(int id) {
	    SiteItem query = null;
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT " + siteItemID + " as _id, " + siteItemName + ", " + siteItemURL + ", " + siteItemNameBackup +
	                ", " + siteItemURLBackup + ", " + siteItemPosition + ", " + siteID + ", " + siteItemIsDefault +
	                ", " + siteItemIsFavorite + ", " + siteItemLoadedTime + ", " + siteItemIsSync + ", " + siteItemEncoding +
	                ", " + siteItemIsHide + ", " + siteItemImageURL + ", " + siteItemImageArray +
	                " FROM " + siteItemTable + " WHERE " + siteItemID + " =? AND " + siteItemIsHide + "=0 ORDER BY " + siteItemPosition;
	        cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(id)});
	        if (cursor.moveToFirst()) {
	            query = parserSiteItem(cursor);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching site item by ID: " + id, e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return query;
	}
	
	/**
	 * The name is spliced into a quoted LIKE literal, so each single quote is doubled to keep it
	 * inside the literal; % and _ in topicName still act as wildcards, and SQLite's LIKE ignores
	 * case only for ASCII letters. A null topicName throws inside the try and the method returns
	 * null, as it does when no visible hot topic item matches; otherwise the match with the lowest
	 * Position is returned.
	 */
	public SiteItem getSiteItemsByNameByTopic(String topicName) {
	    SiteItem query = null;
	    Cursor cursor = null;
	    SQLiteDatabase db = this.getReadableDatabase();
	    try {
	        String name = topicName.replace("'", "''");
	        String selectQuery = "SELECT " + siteItemID + " as _id, " + siteItemName + ", " + siteItemURL + ", " + siteItemNameBackup +
	                ", " + siteItemURLBackup + ", " + siteItemPosition + ", " + siteID + ", " + siteItemIsDefault +
	                ", " + siteItemIsFavorite + ", " + siteItemLoadedTime + ", " + siteItemIsSync + ", " + siteItemEncoding +
	                ", " + siteItemIsHide + ", " + siteItemImageURL + ", " + siteItemImageArray +
	                " FROM " + siteItemTable + " WHERE " + siteID + "=" + Constanst.hotTopicSiteID +
	                " AND " + siteItemName + " LIKE '%" + name + "%' AND " + siteItemIsHide + "=0 ORDER BY " + siteItemPosition;
	        cursor = db.rawQuery(selectQuery, null);
	        if (cursor != null && cursor.moveToFirst()) {
	            query = parserSiteItem(cursor);
	        }
	    } catch (SQLiteException e) {
	        Log.e("MY_APP_TAG_ERROR", "SQLite error fetching site item by name: " + siteItemName, e);
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching site item by name: " + siteItemName, e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return query;
	}
	
	/**
	 * Reads fifteen columns strictly by position, from _id through the image blob, matching the
	 * column lists of the SiteItem queries above; GetAllSiteCompactItem also fits because it keeps
	 * that order and puts the site name in the second slot.
	 */
	public SiteItem parserSiteItem(Cursor cursor) {
	    SiteItem siteItem = new SiteItem();
	    int index = 0;
	    siteItem.setId(cursor.getInt(index++));
	    siteItem.setSiteItemName(cursor.getString(index++));
	    siteItem.setSiteItemURL(cursor.getString(index++));
	    siteItem.setSiteItemNameBackup(cursor.getString(index++));
	    siteItem.setSiteItemURLBackup(cursor.getString(index++));
	    siteItem.setPosition(cursor.getInt(index++));
	    siteItem.setSiteID(cursor.getInt(index++));
	    siteItem.setIsDefault(cursor.getInt(index++));
	    siteItem.setIsFavorite(cursor.getInt(index++));
	    siteItem.setLoadedTime(cursor.getLong(index++));
	    siteItem.setIsSync(cursor.getInt(index++));
	    siteItem.setEncoding(cursor.getString(index++));
	    siteItem.setIsHide(cursor.getInt(index++));
	    siteItem.setSiteItemImageURL(cursor.getString(index++));
	    siteItem.setSiteItemImageArray(cursor.getBlob(index++));
	    return siteItem;
	}

	/**
	 * Returns at most the 500 newest articles of one item, newest first by FeedID, read and unread
	 * alike.
	 */
	public ArrayList<FeedData> getFeedDatabySiteItemID(int SiteItemIDx) {
	    ArrayList<FeedData> result = new ArrayList<>();
	    String query = "SELECT " + feedID + " as _id, " + siteID + ", " + feedDataSiteItemID + ", " +
	            feedDataIsRead + ", " + feedDataIsFavorite + ", " + feedDataTitle + ", " + feedDataDescription +
	            ", " + feedDataLoadTime + ", " + feedDataPubDateStr + ", " + feedDataLink + ", " +
	            feedDataLinkImage + ", " + feedDataImageArray + " FROM " + feedDataTable + " WHERE " +
	            feedDataSiteItemID + "=? ORDER BY " + feedID + " DESC LIMIT 500";
	    Cursor cursor = null;
	    SQLiteDatabase database = this.getReadableDatabase();

	    try {
	        cursor = database.rawQuery(query, new String[]{String.valueOf(SiteItemIDx)});
	        while (cursor.moveToNext()) {
	            FeedData feedData = parseFeedData(cursor);
	            result.add(feedData);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching feed data by SiteItemID: " + SiteItemIDx, e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return result;
	}

	/**
	 * Like getFeedDatabySiteItemID but only unread rows and at most 10, newest first.
	 */
	public ArrayList<FeedData> getTop10FeedDatabySiteItemID(int SiteItemIDx) {
        ArrayList<FeedData> result = new ArrayList<>();
        String query = "SELECT " + feedID + " as _id, " + siteID + ", " + feedDataSiteItemID + ", " +
                feedDataIsRead + ", " + feedDataIsFavorite + ", " + feedDataTitle + ", " + feedDataDescription +
                ", " + feedDataLoadTime + ", " + feedDataPubDateStr + ", " + feedDataLink + ", " +
                feedDataLinkImage + ", " + feedDataImageArray + " FROM " + feedDataTable + " WHERE " +
                feedDataSiteItemID + "=? and " + feedDataIsRead +"=0 " +
                " ORDER BY " + feedID + " DESC LIMIT 10";
        Cursor cursor = null;
        SQLiteDatabase database = this.getReadableDatabase();

        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(SiteItemIDx)});
            while (cursor.moveToNext()) {
                FeedData feedData = parseFeedData(cursor);
                result.add(feedData);
            }
        } catch (Exception e) {
            Log.e("MY_APP_TAG_ERROR", "Error fetching feed data by SiteItemID: " + SiteItemIDx, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
	
	/**
	 * Looks for an article with this link under this item and returns the newest one, or null when
	 * none exists or the query fails.
	 */
	public FeedData getFeedDatabySiteItemIDAndUrl(int SiteItemID, String url) {
	    FeedData result = null;
	    String query = "SELECT " + feedID + " as _id, " + siteID + ", " + feedDataSiteItemID + ", " +
	            feedDataIsRead + ", " + feedDataIsFavorite + ", " + feedDataTitle + ", " + feedDataDescription +
	            ", " + feedDataLoadTime + ", " + feedDataPubDateStr + ", " + feedDataLink + ", " +
	            feedDataLinkImage + ", " + feedDataImageArray + " FROM " + feedDataTable + " WHERE " +
	            feedDataSiteItemID + "=? AND " + feedDataLink + "=? ORDER BY " + feedID + " DESC";
	    Cursor todoCursor = null;
	    SQLiteDatabase database = this.getReadableDatabase();

	    try {
	        todoCursor = database.rawQuery(query, new String[]{String.valueOf(SiteItemID), url});
	        if (todoCursor.moveToFirst()) {
	            result = parseFeedData(todoCursor);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching feed data by SiteItemID and URL", e);
	    } finally {
	        if (todoCursor != null) {
	            todoCursor.close();
	        }
	    }
	    return result;
	}

    /**
     * Filters topics by exact country code, highest ID first; SELECT * works only because
     * parseFCMTopic reads the table's own column order.
     */
    public ArrayList<FCMTopic> getFCMTopicByCountryCode(String countryCode) {
	    ArrayList<FCMTopic> result = new ArrayList<>();
	    String query = "SELECT * FROM " + FCMTopicTable + " WHERE " + FCMCountryCode + "=? ORDER BY " + FCMTopicID + " DESC";
	    Cursor cursor = null;
	    SQLiteDatabase db = this.getReadableDatabase();

	    try {
	        cursor = db.rawQuery(query, new String[]{countryCode});
	        while (cursor.moveToNext()) {
	            FCMTopic topic = parseFCMTopic(cursor);
	            result.add(topic);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching FCM topics by country code: " + countryCode, e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return result;
	}
	
	/**
	 * Returns all topics in no specified order; an exception is logged and returns whatever was
	 * read before it.
	 */
	public ArrayList<FCMTopic> getAllFCMTopic() {
	    ArrayList<FCMTopic> query = new ArrayList<FCMTopic>();
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT * FROM " + FCMTopicTable;
	        cursor = sqLiteDatabase.rawQuery(selectQuery, null);
	        while (cursor.moveToNext()) {
	            query.add(parseFCMTopic(cursor));
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching all FCM topics", e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return query;
	}
	
	/**
	 * Runs two searches: first titles, newest first, then descriptions, adding only rows whose
	 * link did not come from the title pass. So every title match comes before every
	 * description-only match, and an article matching both appears once.
	 */
	public ArrayList<FeedData> getFeedDatabySearchKeyword(String keyword) {
	    ArrayList<FeedData> result = new ArrayList<FeedData>();
	    String selectQuery = "SELECT " + feedID + " as _id, " + siteID + ", " +
	            feedDataSiteItemID + ", " + feedDataIsRead + ", " + feedDataIsFavorite + ", " +
	            feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime + ", " +
	            feedDataPubDateStr + ", " + feedDataLink + ", " + feedDataLinkImage +
	            ", " + feedDataImageArray + " FROM " + feedDataTable + " WHERE " + feedDataTitle + " LIKE ? ORDER BY " + feedID + " DESC";
	    Cursor cursor = null;
	    Cursor cursorDes = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        // Bound as a parameter, so quotes need no escaping
	        String likePattern = "%" + keyword + "%";
	        // % and _ typed in the keyword also act as LIKE wildcards, and a null keyword becomes
	        // the pattern "%null%" through string concatenation.
	        cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{likePattern});
	        while (cursor.moveToNext()) {
	            result.add(parseFeedData(cursor));
	        }

	        // Search on description
	        selectQuery = "SELECT " + feedID + " as _id, " + siteID + ", " +
	                feedDataSiteItemID + ", " + feedDataIsRead + ", " + feedDataIsFavorite + ", " +
	                feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime + ", " +
	                feedDataPubDateStr + ", " + feedDataLink + ", " + feedDataLinkImage +
	                ", " + feedDataImageArray + " FROM " + feedDataTable + " WHERE " + feedDataDescription + " LIKE ? ORDER BY " + feedID + " DESC";
	        cursorDes = sqLiteDatabase.rawQuery(selectQuery, new String[]{likePattern});

	        // Use a Set to store links from the existing results for efficient lookup
	        Set<String> existingLinks = new HashSet<>();
	        for (FeedData feedData : result) {
	            existingLinks.add(feedData.getLink());
	        }

	        // Example: title matches with links A and B, description matches with links B and C,
	        // gives the list A, B, C, since B is already in the set from the title pass.
	        while (cursorDes.moveToNext()) {
	            FeedData newFeedData = parseFeedData(cursorDes);
	            if (!existingLinks.contains(newFeedData.getLink())) {
	                result.add(newFeedData);
	            }
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching feed data by search keyword: " + keyword, e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	        if (cursorDes != null) {
	            cursorDes.close();
	        }
	    }
	    return result;
	}
	
	/**
	 * Same two-pass title-then-description search as getFeedDatabySearchKeyword, limited to rows
	 * with IsFavorite equal to 1, with the same link-based merge.
	 */
	public ArrayList<FeedData> getFeedDataFavoriteBySearchKeyword(String keyword) {
	    ArrayList<FeedData> result = new ArrayList<FeedData>();
	    String selectQuery = "SELECT " + feedID + " as _id, " + siteID + ", " +
	            feedDataSiteItemID + ", " + feedDataIsRead + ", " + feedDataIsFavorite + ", " +
	            feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime + ", " +
	            feedDataPubDateStr + ", " + feedDataLink + ", " + feedDataLinkImage +
	            ", " + feedDataImageArray + " FROM " + feedDataTable +
	            " WHERE " + feedDataIsFavorite + "=1 AND " + feedDataTitle + " LIKE ? ORDER BY " + feedID + " DESC";
	    Cursor cursor = null;
	    Cursor cursorDes = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        // Bound as a parameter, so quotes need no escaping
	        String likePattern = "%" + keyword + "%";
	        cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{likePattern});
	        while (cursor.moveToNext()) {
	            result.add(parseFeedData(cursor));
	        }

	        // Search on description
	        selectQuery = "SELECT " + feedID + " as _id, " + siteID + ", " +
	                feedDataSiteItemID + ", " + feedDataIsRead + ", " + feedDataIsFavorite + ", " +
	                feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime + ", " +
	                feedDataPubDateStr + ", " + feedDataLink + ", " + feedDataLinkImage +
	                ", " + feedDataImageArray + " FROM " + feedDataTable +
	                " WHERE " + feedDataIsFavorite + "=1 AND " + feedDataDescription + " LIKE ? ORDER BY " + feedID + " DESC";
	        cursorDes = sqLiteDatabase.rawQuery(selectQuery, new String[]{likePattern});

	        // Use a Set to store links from the existing results for efficient lookup
	        Set<String> existingLinks = new HashSet<>();
	        for (FeedData feedData : result) {
	            existingLinks.add(feedData.getLink());
	        }

	        while (cursorDes.moveToNext()) {
	            FeedData newFeed = parseFeedData(cursorDes);
	            if (!existingLinks.contains(newFeed.getLink())) {
	                result.add(newFeed);
	            }
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching favorite feed data by search keyword: " + keyword, e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	        if (cursorDes != null) {
	            cursorDes.close();
	        }
	    }
	    return result;
	}
	
	/**
	 * Counts all of the item's articles and those with IsRead equal to 1 in one query, and reports
	 * unread over total.
	 */
	public String getFeedStatusBySiteItem(int SiteItemIDx) {
	    int total = 0;
	    int totalRead = 0;
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT COUNT(*) AS total, " +
	                "SUM(CASE WHEN " + feedDataIsRead + " = 1 THEN 1 ELSE 0 END) AS readCount " +
	                "FROM " + feedDataTable + " WHERE " + feedDataSiteItemID + "=?";
	        cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(SiteItemIDx)});
	        if (cursor.moveToFirst()) {
	            total = cursor.getInt(cursor.getColumnIndexOrThrow("total"));
	            totalRead = cursor.getInt(cursor.getColumnIndexOrThrow("readCount"));
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching feed status for SiteItemID: " + SiteItemIDx, e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    // Example: 12 articles of which 5 are read gives "7/12"; on a failed query both counts
	    // stay 0 and the result is "0/0".
	    return String.format("%d/%d", total - totalRead, total);
	}
	
	/**
	 * Returns every article whose IsFavorite equals the argument, newest first, so passing 0 lists
	 * the non-favorites.
	 */
	public ArrayList<FeedData> getFeedDatabyIsFavorite(int favorite) {
	    ArrayList<FeedData> query = new ArrayList<FeedData>();
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT " + feedID + " as _id, " + siteID + ", " + feedDataSiteItemID + ", "
	                + feedDataIsRead + ", " + feedDataIsFavorite + ", " + feedDataTitle + ", " + feedDataDescription
	                + ", " + feedDataLoadTime + ", " + feedDataPubDateStr + ", " + feedDataLink + ", "
	                + feedDataLinkImage + ", " + feedDataImageArray + " FROM " + feedDataTable + " WHERE " + feedDataIsFavorite
	                + "=? ORDER BY " + feedID + " DESC";
	        cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(favorite)});
	        while (cursor.moveToNext()) {
	            query.add(parseFeedData(cursor));
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching favorite feed data", e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return query;
	}
	
	/**
	 * Counts the item's articles with IsRead equal to 0; returns 0 on a logged exception as well
	 * as when none are unread.
	 */
	public int CountFeedDataUnRead(int siteItemIDx) {
	    int count = 0;
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT COUNT(*) FROM " + feedDataTable + " WHERE " + feedDataIsRead + "=0 AND " + feedDataSiteItemID + "=?";
	        cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(siteItemIDx)});
	        if (cursor.moveToFirst()) {
	            count = cursor.getInt(0);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error counting unread feed data for SiteItemID: " + siteItemIDx, e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return count;
	}

	/**
	 * Counts every row of Site, hidden state and favorites included; returns 0 if the query fails.
	 */
	public int CountAllSite() {
	    int count = 0;
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT COUNT(*) FROM " + siteTable;
	        cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{});
	        if (cursor.moveToFirst()) {
	            count = cursor.getInt(0);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error counting unread siteTable", e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return count;
	}
	
	/**
	 * Returns a count rather than a boolean: 0 means no article with this link under this item,
	 * and a value above 1 means duplicates were stored, which InsertFeedData does not prevent.
	 */
	public int CheckFeedExists(String url, int siteItemIDx) {
	    int count = 0;
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT COUNT(*) FROM " + feedDataTable + " WHERE " + feedDataLink + "=? AND " + feedDataSiteItemID + "=?";
	        cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{url, String.valueOf(siteItemIDx)});
	        if (cursor.moveToFirst()) {
	            count = cursor.getInt(0);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error checking feed existence for URL: " + url, e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return count;
	}
	
	/**
	 * Builds a one-line teaser from a random article among the 10 newest unread ones, formatted as
	 * "[site name] title"; it returns an empty string when there are no unread articles or the
	 * query fails.
	 */
	public String getTextForSplashScreen() {
	    String result = "";
	    Cursor cursor = null;
	    List<FeedData> data = new ArrayList<>();
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT " + feedID + " as _id, " + siteID + ", " + feedDataSiteItemID + ", " + feedDataIsRead + ", " + feedDataIsFavorite + ", " + feedDataTitle + ", " + feedDataDescription + ", " + feedDataLoadTime + ", " + feedDataPubDateStr + ", " + feedDataLink + ", " + feedDataLinkImage + ", " + feedDataImageArray + " FROM " + feedDataTable + " WHERE " + feedDataIsRead + "=0 ORDER BY " + feedID + " DESC LIMIT 10";
	        cursor = sqLiteDatabase.rawQuery(selectQuery, null);
	        while (cursor.moveToNext()) {
	            data.add(parseFeedData(cursor));
	        }
	        if (!data.isEmpty()) {
	            Random rand = new Random();
	            // nextInt gives an index from 0 to size minus 1, so with 4 unread rows any of the
	            // 4 can be chosen.
	            int index = rand.nextInt(data.size());
	            FeedData random = data.get(index);
	            if (random != null) {
	                String title = random.getTitle();
	                Site site = getSiteByID(random.getSiteID());
	                // When the article's SiteID has no Site row, the brackets stay empty, giving
	                // "[] title".
	                result = String.format("[%s] %s", site != null ? site.GetSiteName() : "", title);
	            }
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error fetching feed data for splash screen", e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return result;
	}
	
	/**
	 * Counts every stored article across all sites and items, returning 0 on a logged exception.
	 */
	public int GetCountFeed() {
	    int count = 0;
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT COUNT(*) FROM " + feedDataTable;
	        cursor = sqLiteDatabase.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            count = cursor.getInt(0);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error getting feed count", e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return count;
	}

	/**
	 * Reads by position in the table's declared order, which is what the SELECT * queries return;
	 * a different column order in onCreate or a change to those queries would misassign fields.
	 */
	public FCMTopic parseFCMTopic(Cursor cursor) {
	    FCMTopic topic = new FCMTopic();
	    topic.setID(cursor.getInt(0));
	    topic.setTopicName(cursor.getString(1));
	    topic.setTopicCode(cursor.getString(2));
	    topic.setCountryCode(cursor.getString(3));
	    topic.setURL(cursor.getString(4));
	    topic.setIsSubscribe(cursor.getInt(5));
	    return topic;
	}

	
	/**
	 * Reads twelve columns by position, starting with the FeedID alias _id, matching the explicit
	 * column lists used by every FeedData query above.
	 */
	public FeedData parseFeedData(Cursor cursor) {
	    FeedData feedData = new FeedData();
	    feedData.setId(cursor.getInt(0));
	    feedData.setSiteID(cursor.getInt(1));
	    feedData.setSiteItemID(cursor.getInt(2));
	    feedData.setIsRead(cursor.getInt(3));
	    feedData.setIsFavorite(cursor.getInt(4));
	    feedData.setTitle(cursor.getString(5));
	    feedData.setDescription(cursor.getString(6));
	    feedData.setLoadTime(cursor.getLong(7));
	    feedData.setPubDateString(cursor.getString(8));
	    feedData.setLink(cursor.getString(9));
	    feedData.setLinkImage(cursor.getString(10));
	    feedData.setImageArray(cursor.getBlob(11));
	    return feedData;
	}
	
	/**
	 * Removes every article, favorites included; DeleteAllExcludeFavoriteFeeds keeps favorites.
	 */
	public void DeleteAllFeeds() {
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        db.execSQL("DELETE FROM " + feedDataTable);
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error deleting all feeds", e);
	    }
	}

	/**
	 * Keeps the rows but sets their image blob to NULL when LoadedTime is below the cutoff, so old
	 * articles still appear while their cached image data is dropped.
	 */
	public void DeleteImageFeedsAfterDay(int days) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    long current_day_timestamp = Utitlites.ConvertDateToLong(new Date());
	    // The cutoff is the current value minus 1000000 per day; for days = 3 it is 3000000 below
	    // the current value. The product is computed in int, so days above 2147 overflow before
	    // being subtracted.
	    long targetDay = current_day_timestamp - 1000000 * days;
	    try {
	        String updateQuery = "UPDATE " + feedDataTable + " SET " + feedDataImageArray + " = NULL WHERE " + feedDataLoadTime + " < " + targetDay;
	        db.execSQL(updateQuery);
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error deleting image feeds older than " + days + " days", e);
	    }
	}

	/**
	 * Deletes only articles whose SiteID equals Constanst.hotTrendSiteID and whose LoadedTime is
	 * below the cutoff, computed as in DeleteImageFeedsAfterDay.
	 */
	public void DeleteHotTrendsFeedsAfterDay(int days) {
	    long current_day_timestamp = Utitlites.ConvertDateToLong(new Date());
	    long targetDay = current_day_timestamp - 1000000 * days;
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        String deleteQuery = "DELETE FROM " + feedDataTable + " WHERE " + siteID + " = ? AND " + feedDataLoadTime + " < ?";
	        db.execSQL(deleteQuery, new String[]{String.valueOf(Constanst.hotTrendSiteID), String.valueOf(targetDay)});
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error deleting hot trends feeds older than " + days + " days", e);
	    }
	}

	/**
	 * Deletes every article below the cutoff, favorites included, whatever its site or item.
	 */
	public void DeleteFeedsAfterDay(int days) {
	    long current_day_timestamp = Utitlites.ConvertDateToLong(new Date());
	    long targetDay = current_day_timestamp - 1000000 * days;
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        String deleteQuery = "DELETE FROM " + feedDataTable + " WHERE " + feedDataLoadTime + " < ?";
	        db.execSQL(deleteQuery, new String[]{String.valueOf(targetDay)});
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error deleting feeds older than " + days + " days", e);
	    }
	}
	
	/**
	 * Sets IsRead to 1 on every article whose SiteItemID equals Constanst.NotificationSiteID;
	 * other rows are untouched.
	 */
	public void MarkAllNotifyToRead() {
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	    	String updateQuery = "UPDATE " + feedDataTable + " SET " + feedDataIsRead + " = 1 WHERE " + feedDataSiteItemID + " = ?";
	        db.execSQL(updateQuery, new String[]{String.valueOf(Constanst.NotificationSiteID)});
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error marking notifications as read", e);
	    }
	}

	/**
	 * Deletes every article whose SiteItemID equals Constanst.NotificationSiteID, regardless of
	 * age or favorite state.
	 */
	public void DeleteAllNotification() {
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        String deleteQuery = "DELETE FROM " + feedDataTable + " WHERE " + feedDataSiteItemID + " = ?";
	        db.execSQL(deleteQuery, new String[]{String.valueOf(Constanst.NotificationSiteID)});
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error deleting all notifications", e);
	    }
	}
	
	/**
	 * Deletes articles whose SiteID equals Constanst.hotTopicSiteID and whose LoadedTime is below
	 * the same kind of cutoff.
	 */
	public void DeleteHotTopicsFeedsAfterDay(int days) {
	    long current_day_timestamp = Utitlites.ConvertDateToLong(new Date());
	    long targetDay = current_day_timestamp - 1000000 * days;
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        String deleteQuery = "DELETE FROM " + feedDataTable + " WHERE " + siteID + " = ? AND " + feedDataLoadTime + " < ?";
	        db.execSQL(deleteQuery, new String[]{String.valueOf(Constanst.hotTopicSiteID), String.valueOf(targetDay)});
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error deleting hot topics feeds older than " + days + " days", e);
	    }
	}

	/**
	 * Filters on SiteItemID rather than SiteID, matching the notification rows that
	 * MarkAllNotifyToRead and DeleteAllNotification target, and deletes only those below the
	 * cutoff.
	 */
	public void DeleteNotificationFeedsAfterDay(int days) {
	    long current_day_timestamp = Utitlites.ConvertDateToLong(new Date());
	    long targetDay = current_day_timestamp - 1000000 * days;
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        String deleteQuery = "DELETE FROM " + feedDataTable + " WHERE " + feedDataSiteItemID + " = ? AND " + feedDataLoadTime + " < ?";
	        db.execSQL(deleteQuery, new String[]{String.valueOf(Constanst.NotificationSiteID), String.valueOf(targetDay)});
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error deleting notification feeds older than " + days + " days", e);
	    }
	}

	/**
	 * Deletes rows whose IsFavorite is exactly 0, so a row with any other value, NULL included, is
	 * kept.
	 */
	public void DeleteAllExcludeFavoriteFeeds() {
	    SQLiteDatabase db = this.getWritableDatabase();
	    try {
	        String deleteQuery = "DELETE FROM " + feedDataTable + " WHERE " + feedDataIsFavorite + " = 0";
	        db.execSQL(deleteQuery);
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error deleting non-favorite feeds", e);
	    }
	}
	
	/**
	 * Returns the highest Position in Site; 0 comes back when the query fails or yields no row.
	 */
	public int GetMaxSitePosition() {
	    int pos = 0;
	    Cursor cursor = null;
	    SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
	    try {
	        String selectQuery = "SELECT MAX(" + position + ") FROM " + siteTable;
	        cursor = sqLiteDatabase.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            pos = cursor.getInt(0);
	        }
	    } catch (Exception e) {
	        Log.e("MY_APP_TAG_ERROR", "Error getting max site position", e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return pos;
	}

	/**
	 * Turns null into an empty string and strips surrounding whitespace, so the callers below can
	 * treat null, "" and "  " alike as empty.
	 */
	private static String normalizePublisherName(String name) {
		return name == null ? "" : name.trim();
	}

	/**
	 * Reads columns by name rather than position, so it works with any column list that includes
	 * ID and PublisherName.
	 */
	private RestrictedPublisher cursorToRestrictedPublisher(Cursor cursor) {
		RestrictedPublisher publisher = new RestrictedPublisher();
		publisher.setId(cursor.getInt(cursor.getColumnIndexOrThrow(restrictedPublisherID)));
		publisher.setPublisherName(cursor.getString(cursor.getColumnIndexOrThrow(restrictedPublisherName)));
		return publisher;
	}

	/**
	 * Returns all restricted names sorted without regard to ASCII letter case; do-while works here
	 * because moveToFirst already placed the cursor on the first row.
	 */
	public List<RestrictedPublisher> getAllRestrictedPublishers() {
		List<RestrictedPublisher> publishers = new ArrayList<>();
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query(restrictedPublisherTable, null, null, null, null, null,
					restrictedPublisherName + " COLLATE NOCASE ASC");
			if (cursor.moveToFirst()) {
				do {
					publishers.add(cursorToRestrictedPublisher(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e("MY_APP_TAG_ERROR", "Error loading restricted publishers", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return publishers;
	}

	/**
	 * Returns true when some stored name equals the given one after trimming and lower-casing both
	 * sides, skipping the row with excludePublisherId when one is given. An empty name or a query
	 * exception yields false, which the insert and update paths read as no duplicate.
	 */
	public boolean hasRestrictedPublisher(String publisherName, Integer excludePublisherId) {
		String normalized = normalizePublisherName(publisherName);
		if (normalized.isEmpty()) {
			return false;
		}

		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = null;
		try {
			// SQLite's built-in LOWER folds only ASCII letters, so names that differ only in the
			// case of non-ASCII letters count as different.
			String selection = "LOWER(TRIM(" + restrictedPublisherName + ")) = LOWER(?)";
			String[] selectionArgs;
			// Excluding the row being edited lets a rename keep its own name: with row 1 stored as
			// "ABC News", updateRestrictedPublisher(1, " abc news ") finds no other match and
			// proceeds, while insertRestrictedPublisher(" abc news") finds row 1 and is refused.
			if (excludePublisherId != null) {
				selection += " AND " + restrictedPublisherID + " != ?";
				selectionArgs = new String[]{normalized, String.valueOf(excludePublisherId)};
			} else {
				selectionArgs = new String[]{normalized};
			}

			cursor = database.query(restrictedPublisherTable, new String[]{restrictedPublisherID},
					selection, selectionArgs, null, null, null, "1");
			return cursor.moveToFirst();
		} catch (Exception e) {
			Log.e("MY_APP_TAG_ERROR", "Error checking restricted publisher", e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the new row id, or -1 for an empty name, a duplicate under hasRestrictedPublisher's
	 * case-insensitive comparison, a failed insert or a logged exception; the trimmed name is what
	 * gets stored.
	 */
	public long insertRestrictedPublisher(String publisherName) {
		String normalized = normalizePublisherName(publisherName);
		if (normalized.isEmpty() || hasRestrictedPublisher(normalized, null)) {
			return -1;
		}

		SQLiteDatabase database = getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(restrictedPublisherName, normalized);
			return database.insert(restrictedPublisherTable, null, values);
		} catch (Exception e) {
			Log.e("MY_APP_TAG_ERROR", "Error inserting restricted publisher", e);
			return -1;
		}
	}

	/**
	 * Stores the trimmed name under publisherId and returns true only when a row changed; it
	 * returns false for an empty name, a clash with another row's name, an unknown id or a logged
	 * exception.
	 */
	public boolean updateRestrictedPublisher(int publisherId, String publisherName) {
		String normalized = normalizePublisherName(publisherName);
		if (normalized.isEmpty() || hasRestrictedPublisher(normalized, publisherId)) {
			return false;
		}

		SQLiteDatabase database = getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(restrictedPublisherName, normalized);
			int rows = database.update(restrictedPublisherTable, values,
					restrictedPublisherID + "=?", new String[]{String.valueOf(publisherId)});
			return rows > 0;
		} catch (Exception e) {
			Log.e("MY_APP_TAG_ERROR", "Error updating restricted publisher", e);
			return false;
		}
	}

	/**
	 * Returns true only when a row with this id was removed, so deleting an unknown id returns
	 * false.
	 */
	public boolean deleteRestrictedPublisher(int publisherId) {
		SQLiteDatabase database = getWritableDatabase();
		try {
			int rows = database.delete(restrictedPublisherTable, restrictedPublisherID + "=?",
					new String[]{String.valueOf(publisherId)});
			return rows > 0;
		} catch (Exception e) {
			Log.e("MY_APP_TAG_ERROR", "Error deleting restricted publisher", e);
			return false;
		}
	}

	/**
	 * Same check as hasRestrictedPublisher with no row excluded, so blank or null names always
	 * come back false.
	 */
	public boolean isPublisherRestricted(String publisherName) {
		return hasRestrictedPublisher(publisherName, null);
	}
}
