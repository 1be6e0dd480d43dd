package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.FeedAdapter;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.FeedRSSParser;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.encypt.NativeEndpoints;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClientString;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailHotTopicFragment extends Fragment {


    private List<SiteItem> hotTopics;
    private ListView infiniteScrollListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private SiteItem siteItemSelected;
    private Activity activity;
    private TextView txtError;
    private String topicName;
    private FeedAdapter listAdapter;
    private APIService apiService;
    private long loadTime = 0;
    private Settings settings;
    private DatabaseHelper databaseHelper;
    private ArrayList<FeedData> feedDataArrayList = new ArrayList<>();
    int position = 0;
    private ExecutorService executorService;
    private static final String TAG = "DetailHotTopicAds";
    // Cache loaded ads to insert when feeds are available
    private final ArrayList<NativeAd> loadedNativeAds = new ArrayList<>();
    // Fixed ad positions in actual feed list (7th, 12th, 17th, etc. actual feeds)
    // Ads will be inserted after these many actual feed items are loaded
    // These represent the number of actual feed items, not list positions
    private static final int[] AD_POSITIONS = {7, 12, 17, 22, 27, 32, 37, 42};
    private static final int MAX_NATIVE_ADS = AD_POSITIONS.length; // Maximum number of ads we want to show
    // Track drawer state to pass to adapter
    private boolean isDrawerOpenState = false;

    /**
     * Update drawer state in this fragment and its adapter
     */
    public void setDrawerOpen(boolean isDrawerOpen) {
        // The state is stored even when there is no adapter yet, so initializeFeedData can apply
        // it later.
        this.isDrawerOpenState = isDrawerOpen;
        if (listAdapter != null) {
            listAdapter.setDrawerOpen(isDrawerOpen);
            // Only notify adapter if we're in an active context
            if (infiniteScrollListView != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Check if there are feed items available (not just ads)
     * @return true if there are actual feed items (viewType == 0), false if only ads
     */
    public boolean hasFeedData() {
        return hasFeedItems();
    }


    public DetailHotTopicFragment() {
        // Required empty public constructor
    }

    public static DetailHotTopicFragment newInstance(String topic) {
        DetailHotTopicFragment fragment = new DetailHotTopicFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate.
        args.putString("HOT_TOPIC_KEY", topic);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        settings = new Settings(activity);
        databaseHelper = DatabaseHelper.getInstance(activity);
        if (getArguments() != null) {
            topicName = getArguments().getString("HOT_TOPIC_KEY");
        }

        apiService = NetworkClientString.getRetrofit(activity, "https://news.google.com").create(APIService.class);
    }

    private ExecutorService createExecutor() {
        // A new pool is created whenever the old one was shut down, so ads can load again after
        // onDestroy has run.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_hot_topic, container, false);
        txtError = view.findViewById(R.id.txtError);
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        infiniteScrollListView = view.findViewById(R.id.listFeed);
        progressBar = view.findViewById(R.id.progessBarDetailHotTopic);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.green));

        hotTopics = databaseHelper.getAllSiteItemByTopic();
        findSelectedSiteItem();
        initializeFeedData();
        swipeRefreshLayout.setOnRefreshListener(() -> getDataFromServer(siteItemSelected.getSiteItemName()));
        
        // Start loading ads early - before any feeds are loaded
        if (!settings.getIsAdsBlocked()) {
            Log.d(TAG, "Initializing native ads loading early");
            // Ads load after the feed list is set up. On a first view, any ads arriving later are
            // placed by the load callback or by parseAndDisplayFeed.
            loadNativeAds();
        }
        
        return view;
    }

    private void findSelectedSiteItem() {
        // find item has key name from hotTopics
        for (int i = 0; i < hotTopics.size(); i++) {
            SiteItem siteItem = hotTopics.get(i);
            String siteItemName = siteItem.getSiteItemName();
            if (topicName.equals(siteItemName)) {
                position = i;
                break;
            }
        }
        // If no name matches, position keeps its previous value (0 on first use) and that item is
        // selected. hotTopics must not be empty here.
        siteItemSelected = hotTopics.get(position);
    }

    private void initializeFeedData() {
        // This list object is handed to the adapter below. Every later change must mutate this
        // same instance, not reassign it, or the adapter will not see it.
        feedDataArrayList = databaseHelper.getFeedDatabySiteItemID(siteItemSelected.getID());
        loadTime = siteItemSelected.getLoadedTime();
        if (feedDataArrayList.isEmpty() || loadTime == 0) {
            // The request is asynchronous. Its response handler uses listAdapter, which is
            // assigned further down in this method before any Retrofit callback runs on the main
            // thread.
            getDataFromServer(siteItemSelected.getSiteItemName());
        } else {
            Date currentTime = new Date();
            // A true result means the stored feeds are stale and are fetched again. Otherwise the
            // cached rows are shown as they are.
            Boolean refreshData = Utitlites.CompareTwoDateTime(currentTime, String.valueOf(loadTime));

            if (refreshData) {
                getDataFromServer(siteItemSelected.getSiteItemName());
            }
        }

        // Use fixed thumbnail size
        int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        
        listAdapter = new FeedAdapter(
                activity,
                R.layout.feed_list_rows,
                feedDataArrayList,
                databaseHelper,
                thumbnailSize);
        infiniteScrollListView.setAdapter(listAdapter);
        
        // Set initial drawer state - use member variable to track state
        listAdapter.setDrawerOpen(isDrawerOpenState);
        
        // After initializing feed data, try to insert cached ads if feeds are available
        if (!feedDataArrayList.isEmpty() && hasFeedItems()) {
            if (!loadedNativeAds.isEmpty()) {
                Log.d(TAG, "initializeFeedData: inserting " + loadedNativeAds.size() + " pre-loaded ads");
                insertAllLoadedAds();
            }
        } else {
            // If no feeds available, ensure all ads are removed
            if (!hasFeedItems()) {
                removeAllAdsFromList();
            }
        }
    }

    private void getDataFromServer(String siteItemName) {
        // Only the site item name is URL-encoded. The settings parameter string is appended
        // exactly as stored.
        final String hotTopicParam = NativeEndpoints.getGoogleNewsHost() + "/rss/search?q=" + Uri.encode(siteItemName) + "&" + settings.getHotTopicParamURL();
        progressBar.setVisibility(View.VISIBLE);

        Call<String> callBack = apiService.getStringResponse(hotTopicParam);
        callBack.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    long currentTime = Utitlites.ConvertDateToLong(new Date());
                    // The loaded time is saved as soon as a successful body arrives, even if
                    // parsing then yields no new items. This pushes back the next automatic
                    // refresh.
                    siteItemSelected.setLoadedTime(currentTime);
                    databaseHelper.UpdateSiteItem(siteItemSelected);
                    String data = response.body();
                    parseAndDisplayFeed(data);

                } else {
                    showError();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showError();
            }
        });


    }

    private void parseAndDisplayFeed(String data) {
        ArrayList<FeedData> tempData = new ArrayList<>();
        // Check if it's RSS/RDF format
        if (data.contains("<rss") || data.contains("<rdf:RDF")) {
            int startIndex = data.indexOf("<item");
            long itemLoadedTime = Utitlites.ConvertDateToLong(new Date());
            int maxItems = 100;
            int itemCount = 0;

            // At most 100 items are scanned per response. Items skipped as duplicates still count
            // toward that cap.
            while (startIndex != -1 && itemCount < maxItems) {
                int endIndex = data.indexOf("</item>", startIndex);
                // The offset of 6 skips the opening item tag. The substring runs up to the
                // matching closing tag.
                String feedItemXml = Utitlites.SubString(
                        data, startIndex + 6, endIndex);
                itemCount++;
                FeedData feedData = new FeedData();
                feedData.setLoadTime(itemLoadedTime);
                feedData.setSiteID(Constanst.hotTrendSiteID);
                feedData.setSiteItemID(siteItemSelected.getID());
                String link = FeedRSSParser.ParseLink(feedItemXml);
                feedData.setLink(link);
                // Duplicates are detected by link within this site item. Only links not already
                // stored are parsed further and saved.
                int feedIsExists = databaseHelper.CheckFeedExists(feedData.getLink(), siteItemSelected.getID());
                if (feedIsExists == 0) {
                    String title = FeedRSSParser.ParserTitle(feedItemXml);
                    String pubDate = FeedRSSParser.ParsePubDate(feedItemXml);
                    String description = FeedRSSParser.ParseDescription(feedItemXml);
                    String imageUrls = Utitlites.getAllImageLinks(feedItemXml);

                    feedData.setTitle(title);
                    feedData.setPubDateString(pubDate);


                    feedData.setDescription(description);
                    feedData.setLinkImage(imageUrls);
                    Utitlites.FixTitleAndDescription(feedData);

                    tempData.add(feedData);

                }
                startIndex = data.indexOf("<item", endIndex);

            }
        }

        if (!tempData.isEmpty()) {
            // The batch is reversed before both storing and prepending. The last item parsed from
            // the response is inserted into the database first and ends up at the top of the list.
            Collections.reverse(tempData);
            for (FeedData item : tempData) {
                databaseHelper.InsertFeedData(item);
            }
            // New feeds are prepended to the same list object the adapter holds. Ad rows already
            // in the list keep their indices, so they shift relative to the feed count by
            // tempData.size().
            feedDataArrayList.addAll(0, tempData);
            listAdapter.notifyDataSetChanged();
            // After adding new feeds, try to insert cached ads if feeds are available
            if (!settings.getIsAdsBlocked() && !loadedNativeAds.isEmpty()) {
                Log.d(TAG, "parseAndDisplayFeed: inserting " + loadedNativeAds.size() + " ads after new feeds loaded");
                insertAllLoadedAds();
            }
        } else {
            // Empty data - remove all ads if feed list exists but is now empty
            if (feedDataArrayList != null && !feedDataArrayList.isEmpty()) {
                // Check if list now only contains ads
                if (!hasFeedItems()) {
                    Log.d(TAG, "No feeds available, removing all ads");
                    removeAllAdsFromList();
                }
            }
        }

        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        txtError.setVisibility(View.GONE);

    }


    private void showError() {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        txtError.setVisibility(View.VISIBLE);
    }


    private void loadNativeAds() {
        try {
            if (activity == null || activity.isFinishing()) return;
            String adMobUnitId = NativeEndpoints.getAdMobNativeAdsUnitId();
            Log.d(TAG, "loadNativeAds: start adUnitId=" + adMobUnitId);
            createExecutor().execute(
                    () -> {
                        try {
                            if (activity == null || activity.isFinishing()) return;
                            // Build one loader for all ads
                            AdLoader adLoader = new AdLoader.Builder(activity, adMobUnitId)
                                    .forNativeAd(
                                            nativeAd -> {
                                                // The fragment may be gone by the time an ad
                                                // arrives. In that case nothing else would destroy
                                                // the ad, so it is destroyed here.
                                                if (isDetached() || getActivity() == null || activity.isDestroyed()) {
                                                    Log.d(TAG, "onNativeAdLoaded: fragment inactive, destroying ad");
                                                    nativeAd.destroy();
                                                    return;
                                                }
                                                // Cache the loaded ad
                                                loadedNativeAds.add(nativeAd);
                                                Log.d(TAG, "onNativeAdLoaded: success, totalLoaded=" + loadedNativeAds.size());
                                                
                                                // Try to insert immediately only if there are already feeds
                                                // Do NOT force-add feed items - ads should only appear when real feeds exist
                                                if (!feedDataArrayList.isEmpty() && hasFeedItems()) {
                                                    // Feeds are available, insert ad immediately
                                                    insertAdIntoList(nativeAd);
                                                } else {
                                                    // No feeds yet - keep ad in cache, don't force-add feed items
                                                    // Ads will be inserted when real feeds are loaded
                                                    Log.d(TAG, "onNativeAdLoaded: ad loaded but no feeds available, keeping in cache");
                                                }
                                            })
                                    .withAdListener(new AdListener() {
                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            Log.e(TAG, "onAdFailedToLoad: code=" + loadAdError.getCode() + ", message=" + loadAdError.getMessage());
                                        }
                                    })
                                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                                    .build();
                            
                            // Request all ads at once on the UI thread
                            activity.runOnUiThread(() -> {
                                try {
                                    if (isDetached() || getActivity() == null || activity.isDestroyed()) return;
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    // Request up to MAX_NATIVE_ADS ads at once
                                    adLoader.loadAds(adRequest, MAX_NATIVE_ADS);
                                    Log.d(TAG, "Requested up to " + MAX_NATIVE_ADS + " native ads");
                                } catch (Exception e) {
                                    // ignore
                                }
                            });
                        } catch (Exception e) {
                            // ignore
                        }
                    });
        } catch (Exception e) {
            // ignore
        }
    }

    private void insertAdIntoList(NativeAd nativeAd) {
        try {
            // Only insert ad if there are actual feeds in the list
            if (feedDataArrayList.isEmpty() || !hasFeedItems()) {
                Log.d(TAG, "insertAdIntoList: skipping - no feeds available");
                return;
            }
            
            // Find the correct position to insert based on actual feed items count
            int insertIndex = getNextAdInsertionIndex();
            if (insertIndex < 0) {
                Log.d(TAG, "insertAdIntoList: skipping - no valid position or already have enough ads");
                return;
            }

            FeedData entry = new FeedData(FeedData.TYPE_AD);
            entry.setNativeAd(nativeAd);
            if (insertIndex > feedDataArrayList.size()) {
                feedDataArrayList.add(entry);
            } else {
                feedDataArrayList.add(insertIndex, entry);
            }
            // The ad leaves the cache only after it is placed. An ad skipped above stays cached
            // and still needs a destroy call somewhere.
            loadedNativeAds.remove(nativeAd);
            Log.d(TAG, "insertAdIntoList: inserted at index=" + insertIndex + ", listSize=" + feedDataArrayList.size());
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // ignore
        }
    }
    
    /**
     * Check if there are any actual feed items (not just ads) in the list
     * @return true if there are feed items, false if only ads
     */
    private boolean hasFeedItems() {
        for (FeedData item : feedDataArrayList) {
            if (item.getViewType() == FeedData.TYPE_FEED) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Remove all ad items from the feed list
     * Used when all feeds are removed/cleared
     */
    private void removeAllAdsFromList() {
        try {
            if (feedDataArrayList == null || feedDataArrayList.isEmpty()) {
                return;
            }
            
            List<FeedData> adItemsToRemove = new ArrayList<>();
            for (FeedData item : feedDataArrayList) {
                // Each ad is destroyed before its row is dropped, because once the row is removed
                // nothing else references the ad. Rows are collected first and removed afterwards,
                // so the list is not changed while it is being iterated.
                if (item.getViewType() == FeedData.TYPE_AD) {
                    if (item.getNativeAd() != null) {
                        item.getNativeAd().destroy();
                    }
                    adItemsToRemove.add(item);
                }
            }
            
            if (!adItemsToRemove.isEmpty()) {
                feedDataArrayList.removeAll(adItemsToRemove);
                Log.d(TAG, "removeAllAdsFromList: removed " + adItemsToRemove.size() + " ads");
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "removeAllAdsFromList: error", e);
        }
    }
    
    /**
     * Insert all loaded ads into the list when feeds become available
     * Called after feeds are added to feedDataArrayList
     * Note: All cached ads will be inserted
     */
    private void insertAllLoadedAds() {
        try {
            // Only insert ads if there are feeds and cached ads available
            if (feedDataArrayList.isEmpty() || !hasFeedItems() || loadedNativeAds.isEmpty()) {
                Log.d(TAG, "insertAllLoadedAds: no feeds or no ads available");
                return;
            }
            
            // Copy the cached ads list
            Log.d(TAG, "insertAllLoadedAds: inserting " + loadedNativeAds.size() + " ads");
            // This iterates over a copy because insertAdIntoList removes each inserted ad from
            // loadedNativeAds. Iterating the cache directly would modify it mid-loop.
            List<NativeAd> adsToInsert = new ArrayList<>(loadedNativeAds);
            
            // Insert each ad into the list
            for (NativeAd nativeAd : adsToInsert) {
                insertAdIntoList(nativeAd);
            }
            
            // Destroy the ads that found no position, then clear the cache
            for (NativeAd nativeAd : loadedNativeAds) {
                nativeAd.destroy();
            }
            loadedNativeAds.clear();
        } catch (Exception e) {
            Log.e(TAG, "insertAllLoadedAds: error", e);
        }
    }

    /**
     * Get the next position where an ad should be inserted
     * Ads are inserted based on actual feed items count (7th, 12th, 17th, etc. actual feed items)
     * Supports up to MAX_NATIVE_ADS (currently 8) ads throughout the list
     * @return the index in feedDataArrayList where the ad should be inserted, or -1 if should skip
     */
    private int getNextAdInsertionIndex() {
        int totalAdsInList = 0;
        
        // Count existing ads
        for (FeedData item : feedDataArrayList) {
            if (item.getViewType() == FeedData.TYPE_AD) {
                totalAdsInList++;
            }
        }
        
        // If we already have enough ads in the list, skip inserting
        if (totalAdsInList >= AD_POSITIONS.length) {
            return -1; // Skip inserting new ad
        }
        
        // Find which ad position index we should use (based on total ads in list)
        int targetActualItemPosition = AD_POSITIONS[totalAdsInList];
        
        // Now find the list index where the target_actual_item_position-th ACTUAL item is located
        int currentActualItemIndex = 0;
        // Ads are skipped while counting, so the index returned already allows for ads above it.
        // Example: with 15 feeds and one ad at index 7, the 12th feed sits at index 12 and the
        // method returns 13.
        for (int i = 0; i < feedDataArrayList.size(); i++) {
            FeedData item = feedDataArrayList.get(i);
            if (item.getViewType() == FeedData.TYPE_FEED) { // actual feed
                currentActualItemIndex++;
                // When we reach the target actual item position, insert ad AFTER this item
                if (currentActualItemIndex == targetActualItemPosition) {
                    // Insert ad at the next position AFTER this actual item
                    // This ensures the ad appears after the target article (at index+1)
                    return i + 1;
                }
            }
        }
        
        // If we haven't found enough actual items yet, return -1 to skip
        return -1;
    }

    @Override
    public void onDestroy() {
        try {
            // Destroy all cached native ads
            Log.d(TAG, "onDestroy: destroying " + loadedNativeAds.size() + " loaded native ads");
            // Both cached ads and ads already placed in the list are destroyed here. The list rows
            // themselves are left in place.
            for (NativeAd nativeAd : loadedNativeAds) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
            }
            loadedNativeAds.clear();
            
            // Destroy all ads in the feed list
            if (feedDataArrayList != null) {
                int destroyedCount = 0;
                for (FeedData item : feedDataArrayList) {
                    if (item.getViewType() == FeedData.TYPE_AD && item.getNativeAd() != null) {
                        item.getNativeAd().destroy();
                        destroyedCount++;
                    }
                }
                Log.d(TAG, "onDestroy: destroyed " + destroyedCount + " ads from feed list");
            }
        } catch (Exception e) {
            // ignore
        }
        // Shutting down the executor lets queued ad-loader tasks finish but accepts no new ones.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
