/*
 * Shows the news list for one site item by loading its stored feed rows from the local database,
 * refreshing them by downloading the item's URL and parsing RSS/RDF, Atom or sitemap XML, and
 * mixing native ad rows into the same list. Database reads, downloads and ad setup run on a shared
 * cached thread pool, and their results come back through the activity's UI thread, where
 * feedDataArrayList and the adapter are changed. New items are written to the database and put at
 * the top of the list. Native ads are requested when the view is created, wait in loadedNativeAds
 * until enough feed rows exist, and are placed after the 7th, 12th, 17th and later feed rows. The
 * fragment must be built through newInstance so onCreate finds its arguments, and onDestroy
 * destroys every ad and shuts the pool down.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.philippinesnews.Model.FeedAdapter;
import com.fenrivik.philippinesnews.Model.FeedAtomParser;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.FeedRSSParser;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.SitemapParser;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.encypt.NativeEndpoints;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.MyOkHttpClient;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.fenrivik.philippinesnews.network.ScrapperNetworkClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

public class DetailSitePageFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate; if a key is missing,
     * Bundle.getInt returns 0 for it.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_SITEITEMID = "siteItemIDSelected";
    private static final String TAG = "Newspapers_Admob";
    
    // Number of feed items after which each successive ad is inserted
    private static final int[] AD_POSITIONS = {7, 12, 17, 22, 27, 32, 37, 42};
    private static final int MAX_NATIVE_ADS = AD_POSITIONS.length; // Total ads to request
    
    /**
     * Both services are created in onCreate, but downloadFeeds uses only scrapperApiService,
     * either as the last fallback source or as the only source for favorite items.
     */
    APIService scrapperApiService, apiService;
    private int position;
    private int siteItemIDSelected;
    private SiteItem siteItemSelected;
    private DatabaseHelper databaseHelper;
    private FeedAdapter listAdapter;
    private ListView infiniteScrollListView;
    /**
     * Holds feed rows (TYPE_FEED) and ad rows (TYPE_AD) in display order. onCreateView replaces it
     * with the database result, and later fetches and ad insertions change it in place on the UI
     * thread before calling notifyDataSetChanged.
     */
    private ArrayList<FeedData> feedDataArrayList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtError;
    private final Gson gson = new Gson();
    private ProgressBar progressBar;
    private Settings settings;
    private int mImageThumbSize;
    private Activity activity;
    /**
     * Shared pool for database reads, downloads and ad setup. Code reaches it through
     * createExecutor, so a pool that onDestroy has shut down is replaced by a new one instead of
     * rejecting work.
     */
    private ExecutorService executorService;
    /**
     * Request code that onActivityResult matches before it reads the returned HTML extra.
     */
    private static final int REQUEST_WEBVIE_CODE = 112233;
    /**
     * Copied from the site item's stored load time in onCreateView, where 0 means it was never
     * loaded. downloadFeeds then overwrites it on a worker thread with the download start time,
     * and the parsers stamp that value on every new item.
     */
    private long loadTime = 0;
    
    // Pre-loaded native ads
    private final ArrayList<NativeAd> loadedNativeAds = new ArrayList<>();
    /**
     * Kept so that an adapter created later in onCreateView starts with the drawer state last
     * passed to setDrawerOpen.
     */
    private boolean isDrawerOpenState = false;


    /**
     * Stores the flag even before an adapter exists, because onCreateView applies it when the
     * adapter is built. Once an adapter exists, the flag is passed on, and rows are redrawn only
     * after the list view has been found.
     */
    public void setDrawerOpen(boolean isDrawerOpen) {
        this.isDrawerOpenState = isDrawerOpen;
        if (listAdapter != null) {
            listAdapter.setDrawerOpen(isDrawerOpen);
            if (infiniteScrollListView != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true only when at least one real feed row exists, so a list that holds nothing but
     * ad rows counts as having no data.
     */
    public boolean hasFeedData() {
        return hasFeedItems();
    }

    /**
     * Puts the site item id and position in the arguments Bundle, which survives fragment
     * re-creation, instead of in constructor fields.
     */
    public static DetailSitePageFragment newInstance(int siteItemIDSelected, int position) {
        DetailSitePageFragment f = new DetailSitePageFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_SITEITEMID, siteItemIDSelected);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached activity is what background tasks later use to post work back to the UI
        // thread.
        activity = getActivity();
        executorService = createExecutor();
        databaseHelper = DatabaseHelper.getInstance(activity);
        // getArguments is read without a null check, so the arguments must have been set the way
        // newInstance sets them.
        position = getArguments().getInt(ARG_POSITION);
        siteItemIDSelected = getArguments().getInt(ARG_SITEITEMID);
        settings = new Settings(activity);
        apiService = NetworkClient.getRetrofit(activity).create(APIService.class);
        scrapperApiService = ScrapperNetworkClient.getRetrofit(activity).create(APIService.class);
    }

    /**
     * Builds the pool lazily and builds it again after shutdown; onCreate stores the result, and
     * every later task submission goes through this method.
     */
    private ExecutorService createExecutor() {
        // Create or get existing executor
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.activity_detail_site, container, false);

        txtError = layoutView.findViewById(R.id.txtError);

        FloatingActionButton fabButton = layoutView.findViewById(R.id.fab);
        // The lambda reads infiniteScrollListView when the button is clicked, and the field is
        // assigned a few lines below, before any click can happen.
        fabButton.setOnClickListener(view -> infiniteScrollListView.setSelection(0));

        swipeRefreshLayout = layoutView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.green));

        infiniteScrollListView = layoutView.findViewById(R.id.listFeed);

        progressBar = layoutView.findViewById(R.id.progessBar);
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        // Background thread for database initialization
        createExecutor().execute(() -> {
            // Both reads run off the UI thread. If the id has no row, siteItemSelected stays null:
            // the cached list still shows, no download starts, and swipe refresh only stops its
            // spinner.
            siteItemSelected = databaseHelper.getSiteItemsByID(siteItemIDSelected);
            feedDataArrayList = databaseHelper.getFeedDatabySiteItemID(siteItemIDSelected);

            // UI thread for adapter creation and list setup
            activity.runOnUiThread(() -> {
                // The adapter is built on feedDataArrayList, and later changes to that list are
                // shown by calling notifyDataSetChanged.
                listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows,
                        feedDataArrayList, databaseHelper, mImageThumbSize);
                infiniteScrollListView.setAdapter(listAdapter);
                // Applies a drawer state that may have been set before this adapter existed.
                listAdapter.setDrawerOpen(isDrawerOpenState);

                // Insert all pre-loaded ads after feeds are set
                if (!feedDataArrayList.isEmpty() && !loadedNativeAds.isEmpty()) {
                    Log.d(TAG, "onCreateView: inserting " + loadedNativeAds.size() + " pre-loaded ads");
                    insertAllLoadedAds();
                }

                if (siteItemSelected != null) {
                    loadTime = siteItemSelected.getLoadedTime();
                    // A download starts when the item was never loaded (loadTime is 0) or when the
                    // helper comparing now with the stored time returns true. Otherwise only the
                    // cached rows are shown until the user pulls to refresh.
                    if (loadTime == 0 || Utitlites.CompareTwoDateTime(new Date(), String.valueOf(loadTime))) {
                        progressBar.setVisibility(View.VISIBLE);
                        fetchDataFromUrl(siteItemSelected.getSiteItemURL());
                    }
                }
            });
        });

        // A pull before the background read has set siteItemSelected just stops the spinner; it
        // does not queue a download.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (siteItemSelected != null) {
                fetchDataFromUrl(siteItemSelected.getSiteItemURL());
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Initialize ads loading in background - only if consent is valid and ads not blocked
        if (!settings.getIsAdsBlocked()) {
            Log.d(TAG, "Initializing native ads loading early");
            if (ConsentHelper.canRequestAds()) { // Ensure consent is valid
                loadNativeAds();
            }
        }

        return layoutView;
    }

    /**
     * Runs downloadFeeds on the pool, then on the UI thread hides the progress bar, merges the new
     * items, places pending ads and stops the refresh spinner.
     */
    private void fetchDataFromUrl(String feedUrl){
        try {
            createExecutor().execute(() -> {
                List<FeedData> mFeedDataList = downloadFeeds(feedUrl);
                activity.runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);

                    if (mFeedDataList != null && !mFeedDataList.isEmpty()) {
                        // downloadFeeds returns items reversed, so this undoes that reversal. For
                        // example, parsed A,B,C are stored in the database as C,B,A, come back as
                        // C,B,A, and are shown here as A,B,C at the top.
                        java.util.Collections.reverse(mFeedDataList);
                        // Adding at index 0 pushes every existing row, ads included, further down.
                        feedDataArrayList.addAll(0, mFeedDataList);
                        listAdapter.notifyDataSetChanged();
                        // Insert ads after new feeds are loaded - only if ads not blocked
                        if (!settings.getIsAdsBlocked() && !loadedNativeAds.isEmpty()) {
                            Log.d(TAG, "Inserting ads after new feeds loaded - total feeds: " + feedDataArrayList.size());
                            insertAllLoadedAds();
                        }
                    } else {
                        // No feed items left - remove any remaining ads
                        if (feedDataArrayList != null && !feedDataArrayList.isEmpty() && !hasFeedItems()) {
                            Log.d(TAG, "No feeds available, removing all ads");
                            removeAllAdsFromList();
                        }
                    }

                    // The spinner stops both after a pull and after the automatic first download.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            });
        } catch (Exception ex) {
            // Only a failure to submit the task lands here. Errors inside downloadFeeds are
            // handled there and still reach the UI callback above.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cleanup ads
        try {
            // Pending ads that never got a slot are destroyed first, then the ads already placed
            // in rows, so no NativeAd this fragment holds is left undestroyed.
            Log.d(TAG, "onDestroy: destroying " + loadedNativeAds.size() + " loaded native ads");
            for (NativeAd ad : loadedNativeAds) {
                if (ad != null) {
                    ad.destroy();
                }
            }
            loadedNativeAds.clear();

            // Destroy ads already inserted into the feed list
            if (feedDataArrayList != null) {
                int adsDestroyed = 0;
                for (FeedData data : feedDataArrayList) {
                    if (data.getViewType() == FeedData.TYPE_AD && data.getNativeAd() != null) {
                        data.getNativeAd().destroy();
                        adsDestroyed++;
                    }
                }
                Log.d(TAG, "onDestroy: destroyed " + adsDestroyed + " ads from feed list");
            }
        } catch (Exception e) {
            // Ignore
        }

        // shutdown stops new submissions but lets queued and running tasks finish. A later
        // createExecutor call would build a fresh pool.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Load up to MAX_NATIVE_ADS native ads in a single request
     */
    private void loadNativeAds() {
        try {
            // Checked once before submitting and again inside the task, because the activity can
            // start finishing in between.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The ad unit id comes from NativeEndpoints and is read on the calling thread before
            // the builder task runs.
            String adUnitId = NativeEndpoints.getAdMobNativeAdsUnitId();
            Log.d(TAG, "loadNativeAds: start adUnitId=" + adUnitId);

            createExecutor().execute(() -> {
                try {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    // Build a single AdLoader to request multiple native ads
                    AdLoader adLoader = new AdLoader.Builder(activity, adUnitId)
                            .forNativeAd(nativeAd -> {
                                // AdMob calls this once for each ad it loads. An ad that arrives
                                // after the fragment is detached or the activity is destroyed is
                                // destroyed at once instead of being kept.
                                if (isDetached() || getActivity() == null || activity.isDestroyed()) {
                                    Log.d(TAG, "onNativeAdLoaded: fragment inactive, destroying ad");
                                    nativeAd.destroy();
                                    return;
                                }

                                // Store the ad in the pre-loaded list
                                loadedNativeAds.add(nativeAd);
                                Log.d(TAG, "onNativeAdLoaded: success, totalLoaded=" + loadedNativeAds.size());
                                
                                // Only insert ad if feeds are available
                                if (!feedDataArrayList.isEmpty() && hasFeedItems()) {
                                    // On success, insertAdIntoList removes the ad from
                                    // loadedNativeAds, so the cache holds only ads that are still
                                    // waiting for a slot.
                                    insertAdIntoList(nativeAd);
                                } else {
                                    Log.d(TAG, "onNativeAdLoaded: ad loaded but no feeds available, keeping in cache");
                                }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // A failure only logs; no retry is scheduled, and any ads
                                    // already delivered stay where they are.
                                    Log.e(TAG, "onAdFailedToLoad: code=" + loadAdError.getCode()
                                            + ", message=" + loadAdError.getMessage());
                                }
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder().build())
                            .build();

                    // Request up to MAX_NATIVE_ADS in a single call
                    activity.runOnUiThread(() -> {
                        // The loader is built on a pool thread, while the request itself is sent
                        // from the UI thread, with another liveness check because time has passed
                        // since the builder ran.
                        try {
                            if (isDetached() || getActivity() == null || activity.isDestroyed()) {
                                return;
                            }
                            AdRequest adRequest = new AdRequest.Builder().build();
                            // Passing a count asks for several ads in one request, up to
                            // AD_POSITIONS.length (8). Each ad that loads arrives separately
                            // through the forNativeAd callback.
                            adLoader.loadAds(adRequest, MAX_NATIVE_ADS);
                            Log.d(TAG, "Requested up to " + MAX_NATIVE_ADS + " native ads");
                        } catch (Exception e) {
                            // Ignore
                        }
                    });
                } catch (Exception e) {
                    // Ignore
                }
            });
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Insert a native ad at the correct position in the feed
     */
    private void insertAdIntoList(NativeAd nativeAd) {
        try {
            // Double check that we have feeds before inserting
            if (feedDataArrayList.isEmpty() || !hasFeedItems()) {
                Log.d(TAG, "insertAdIntoList: skipping - no feeds available");
                return;
            }

            // The result is -1 when eight ad rows already exist or when there are not yet enough
            // feed rows for the next slot. In both cases the ad stays in loadedNativeAds.
            int insertPosition = getNextAdInsertionIndex();
            if (insertPosition < 0) {
                Log.d(TAG, "insertAdIntoList: skipping - no valid position or already have enough ads");
                return;
            }

            FeedData adData = new FeedData(FeedData.TYPE_AD);
            adData.setNativeAd(nativeAd);
            // List.add(index, e) accepts any index up to size, so only a larger value needs the
            // append.
            if (insertPosition > feedDataArrayList.size()) {
                feedDataArrayList.add(adData);
            } else {
                feedDataArrayList.add(insertPosition, adData);
            }
            // A placed ad leaves the pending cache, so insertAllLoadedAds and onDestroy do not
            // destroy it a second time from there.
            loadedNativeAds.remove(nativeAd);
            Log.d(TAG, "insertAdIntoList: inserted at index=" + insertPosition
                    + ", listSize=" + feedDataArrayList.size());

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Ignore
        }
    }
    
    /**
     * Check if feedDataArrayList has any actual feed items (not just ads)
     */
    private boolean hasFeedItems() {
        // Linear scan that stops at the first real feed row; an empty list or an ads-only list
        // returns false.
        for (FeedData data : feedDataArrayList) {
            if (data.getViewType() == FeedData.TYPE_FEED) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Remove all ads from the list when no feeds are available
     */
    private void removeAllAdsFromList() {
        try {
            if (feedDataArrayList == null || feedDataArrayList.isEmpty()) {
                return;
            }
            
            // Matches are collected first and removed afterwards, because removing elements while
            // the for-each loop runs would throw ConcurrentModificationException.
            java.util.List<FeedData> adsToRemove = new java.util.ArrayList<>();
            for (FeedData data : feedDataArrayList) {
                if (data.getViewType() == FeedData.TYPE_AD) {
                    if (data.getNativeAd() != null) {
                        // Each NativeAd is destroyed before its row is dropped, since nothing else
                        // refers to it after removal.
                        data.getNativeAd().destroy();
                    }
                    adsToRemove.add(data);
                }
            }
            
            if (!adsToRemove.isEmpty()) {
                feedDataArrayList.removeAll(adsToRemove);
                Log.d(TAG, "removeAllAdsFromList: removed " + adsToRemove.size() + " ads");
                
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "removeAllAdsFromList: error", e);
        }
    }

    /**
     * Insert all pre-loaded ads at their correct positions
     */
    private void insertAllLoadedAds() {
        try {
            // Double check that we have feeds before inserting
            if (feedDataArrayList.isEmpty() || !hasFeedItems() || loadedNativeAds.isEmpty()) {
                Log.d(TAG, "insertAllLoadedAds: no feeds or no ads available");
                return;
            }

            Log.d(TAG, "insertAllLoadedAds: inserting " + loadedNativeAds.size() + " ads");
            
            // Create a copy to avoid concurrent modification
            java.util.ArrayList<NativeAd> adsToInsert = new java.util.ArrayList<>(loadedNativeAds);
            
            // Each call recounts the ad rows and feed rows, so successive ads fill successive
            // slots from AD_POSITIONS.
            for (NativeAd ad : adsToInsert) {
                insertAdIntoList(ad);
            }
            
            // Destroy the ads that found no position, then clear the pending list
            for (NativeAd ad : loadedNativeAds) {
                // For example, with 8 ads pending and 10 feed rows, only the slot after the 7th
                // feed row exists. One ad is placed, and the other 7 are destroyed here instead of
                // waiting for a later fetch.
                ad.destroy();
            }
            loadedNativeAds.clear();
        } catch (Exception e) {
            Log.e(TAG, "insertAllLoadedAds: error", e);
        }
    }

    /**
     * Get the next position where an ad should be inserted (see AD_POSITIONS)
     * Returns -1 if all ads are already inserted
     */
    private int getNextAdInsertionIndex() {
        // Count existing ads
        int existingAds = 0;
        // Every ad row in the list counts toward the total, wherever it sits, and that total picks
        // which slot in AD_POSITIONS comes next.
        for (FeedData data : feedDataArrayList) {
            if (data.getViewType() == FeedData.TYPE_AD) {
                existingAds++;
            }
        }
        
        // If we already have all the ads we need, return -1
        if (existingAds >= AD_POSITIONS.length) {
            return -1;
        }
        
        // Get the next target position for ad insertion
        int targetPosition = AD_POSITIONS[existingAds];
        
        // Find where to insert by counting only feed items (not ads)
        int feedItemCount = 0;
        // Only feed rows are counted. For example, with one ad at index 7, the target is 12:
        // indices 0–6 are feed rows 1–7, index 7 is the ad, and indices 8–12 are feed rows 8–12,
        // so 13 is returned. With only 10 feed rows, -1 is returned.
        for (int i = 0; i < feedDataArrayList.size(); i++) {
            FeedData data = feedDataArrayList.get(i);
            if (data.getViewType() == FeedData.TYPE_FEED) {
                feedItemCount++;
                if (feedItemCount == targetPosition) {
                    // The insert goes right after the target feed row, so the ad shows as the next
                    // row.
                    return i + 1; // Insert after this position
                }
            }
        }
        
        // If we don't have enough feeds yet, return -1 to skip for now
        return -1;
    }

    private List<FeedData> downloadFeeds(String feedURL) {
        // The time is stamped before any network call, so once UpdateSiteItem runs below, a
        // download that later fails to parse still counts as a load for the next due-time check.
        loadTime = Utitlites.ConvertDateToLong(new Date());
        siteItemSelected.setLoadedTime(loadTime);

        List<FeedData> feeds = new ArrayList<>();
        // Starts from UTF-8 and uses the site item's stored encoding only when that value is
        // non-empty, not UTF-8, and the item's favorite flag is not 1.
        String encodingHTML_CODE = "utf-8";
        if (!TextUtils.isEmpty(siteItemSelected.getEncoding()) && siteItemSelected.getIsFavorite() != 1) {
            if (siteItemSelected.getEncoding() != null && !siteItemSelected.getEncoding().equalsIgnoreCase("utf-8")) {
                encodingHTML_CODE = siteItemSelected.getEncoding();
            }
        }

        HttpURLConnection urlConnection = null;
        try {
            String _xml_content = null;
            // A favorite value of 0 takes the multi-source download chain. Any other value goes
            // straight to the scrapper service with the site item URL.
            if (siteItemSelected.getIsFavorite() == 0) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(feedURL)
                        .build();
                try {
                    // Synchronous call on the worker thread. A non-success status leaves the
                    // content null, and any exception also leaves it null so the fallbacks below
                    // run.
                    okhttp3.Response res = client.newCall(request).execute();
                    if (res.isSuccessful()) {
                        okio.BufferedSource xSource = res.body().source();
                        _xml_content = xSource.readString(Charset.forName(encodingHTML_CODE));
                    }
                    res.close();
                } catch (Exception ex) {
                    _xml_content = null;
                }
                // Fallbacks in order; a failure stops the chain and the content fetched so far is parsed
                try {
                    // Each fallback runs only when the content so far fails checkingResultXML,
                    // meaning it does not look like a feed or sitemap with at least two entries.
                    if (!checkingResultXML(_xml_content)) {
                        MyOkHttpClient myOkHttpClient = new MyOkHttpClient();
                        _xml_content = myOkHttpClient.DownloadFeed(feedURL, encodingHTML_CODE);
                    }
                    if (!checkingResultXML(_xml_content)) {
                        URL url = new URL(feedURL);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // Redirects are followed and browser-like Accept and User-Agent headers
                        // are sent for this third attempt.
                        urlConnection.setInstanceFollowRedirects(true);
                        urlConnection.setRequestProperty("Accept", "application/json, text/html, application/xhtml+xml, */*");
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.6723.84 Safari/537.36");
                        // Open a connection to the URL and create a request.
                        urlConnection.connect();

                        // Retrieve HTTP response code.
                        int statusCode = urlConnection.getResponseCode();
                        // Only status 200 replaces the content; any other code keeps whatever
                        // earlier attempts returned.
                        if (statusCode == 200) {
                            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            _xml_content = Utitlites.convertStreamToString(inputStream, encodingHTML_CODE);
                            Log.i("ZZZZZZ", "statusCode == 200; feedURL: " + feedURL);
                        }
                    }
                    if (!checkingResultXML(_xml_content)) {
                        String scrapperURL = "";
                        // For URLs on the base hosting, the scrapper target is the last path
                        // segment after it passes through DecryptionString2; for other URLs it is
                        // the main website helper's result. An empty target skips the scrapper
                        // call.
                        if (feedURL.contains(NativeEndpoints.getBaseHosting())) {
                            String url = feedURL.substring(feedURL.toString().lastIndexOf("/") + 1);
                            scrapperURL = Utitlites.DecryptionString2(url);
                        } else {
                            scrapperURL = Utitlites.getMainWebsite(feedURL);
                        }
                        if (!scrapperURL.isEmpty()) {
                            // A blocking Retrofit execute on the worker thread; the body replaces
                            // the content only on a successful response.
                            Response<String> scrapperResponse = scrapperApiService.getLinksByUrl(scrapperURL).execute();
                            if (scrapperResponse.isSuccessful()) {
                                _xml_content = scrapperResponse.body();
                            }
                        }
                    }
                } catch (Exception ex2) {
                    // Keep whatever content has been downloaded so far
                }
            } else {
                Response<String> response = scrapperApiService.getLinksByUrl(siteItemSelected.getSiteItemURL()).execute();
                if (response.isSuccessful()) {
                    _xml_content = response.body();
                }
            }

            try {
                // A non-UTF-8 encoding declared in the XML is saved on the site item, so the next
                // download reads with that charset, unless the item is a favorite.
                String _encoding_code = Utitlites.getEncodingOfXMLFile(_xml_content);

                if (!TextUtils.isEmpty(_encoding_code) && !_encoding_code.equalsIgnoreCase("utf-8")) {
                    siteItemSelected.setEncoding(_encoding_code);
                }
                // Persists the load time stamped at the start and any new encoding, whether or not
                // a known format is found below.
                databaseHelper.UpdateSiteItem(siteItemSelected);
                // The format is chosen by the first marker found: RSS or RDF, then Atom, then
                // sitemap. Anything else shows the error text and sets the check-update flag in
                // Settings.
                if (_xml_content.contains("<rss") || _xml_content.contains("<rdf:RDF")) {
                    feeds = parseRSSFeed(_xml_content);
                } else if (_xml_content.contains("<feed>") || _xml_content.contains("<feed") || _xml_content.contains("<feed ")) {
                    Log.i("ZZZZZZ", "atom parser begin:");
                    feeds = parseAtomFeed(_xml_content);
                } else if(_xml_content.contains("urlset")) {
                    feeds = parseSitemap(_xml_content);
                }else {
                    activity.runOnUiThread(() -> txtError.setVisibility(View.VISIBLE));
                    settings.setCheckUpdate(true);
                }
            } catch (Exception ex) {
                // Null content ends up here at the latest when contains is called on it, so the
                // error text is shown and no items are parsed.
                Log.e("MY_APP_TAG_ERROR", ex.getMessage());
                activity.runOnUiThread(() -> {
                    txtError.setVisibility(View.VISIBLE);
                    settings.setCheckUpdate(true);
                });
            } finally {
                // Closes the connection only if the third fallback opened one.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Reversed before storing, so database rows are inserted from the last parsed item to
            // the first; fetchDataFromUrl reverses the returned list back.
            Collections.reverse(feeds);
            for (FeedData feed : feeds) {
                feed.setLink(Utitlites.GetFullURL(feed.getLink(), siteItemSelected.getSiteItemURL()));
                // Links, and image links longer than 10 characters, are resolved against the site
                // item URL so relative paths become full URLs.
                if (feed.getLinkImage() != null && feed.getLinkImage().length() > 10) {
                    feed.setLinkImage(Utitlites.GetFullURL(feed.getLinkImage(), siteItemSelected.getSiteItemURL()));
                }
                // Only items with a link longer than 10 characters and a title longer than 5 are
                // stored. The returned list still contains the items that were skipped.
                if (feed.getLink() != null && feed.getLink().length() > 10 && feed.getTitle() != null && feed.getTitle().length() > 5) {
                    databaseHelper.InsertFeedData(feed);
                }
            }
        } catch (Exception ex) {
            // Catches failures outside the inner blocks, such as the favorite-branch scrapper
            // request throwing; in that case the method returns an empty list.
            Log.e("MY_APP_TAG_ERROR", ex.getMessage());
            activity.runOnUiThread(() -> {
                txtError.setVisibility(View.VISIBLE);
                settings.setCheckUpdate(true);
            });
        }
        return feeds;
    }

    private List<FeedData> parseRSSFeed(String xmlContent) {
        List<FeedData> feeds = new ArrayList<>();
        // Scans "<item" blocks in the raw text instead of using an XML parser; each block runs
        // from its opening tag to the next "</item>".
        int positionStart = xmlContent.indexOf("<item");
        int positionEnd = -1;
        int counter = 0;
        // fail-safe: max 50 items
        while (positionStart != -1 && counter < 50) {
            // At most 50 blocks are examined per document, including blocks skipped as already
            // stored.
            counter += 1;
            positionEnd = xmlContent.indexOf("</item>", positionStart);
            // The offset 6 is the length of "<item>", so the block's body starts just after the
            // opening tag.
            String itemContent = Utitlites.SubString(xmlContent, positionStart + 6, positionEnd);
            FeedData feed = new FeedData();
            String tempLink = FeedRSSParser.ParseLink(itemContent);
            feed.setLink(tempLink);
            // The duplicate check uses the link resolved against the site URL, the same form that
            // downloadFeeds stores, so an item already saved is skipped entirely.
            int rowCounter = databaseHelper.CheckFeedExists(Utitlites.GetFullURL(feed.getLink(), siteItemSelected.getSiteItemURL()), siteItemIDSelected);
            if (rowCounter == 0) {
                String tempTitle = FeedRSSParser.ParserTitle(itemContent);
                feed.setTitle(tempTitle);
                String tempDate = FeedRSSParser.ParsePubDate(itemContent);
                feed.setPubDateString(tempDate);

                feed.setLoadTime(loadTime);
                feed.setSiteID(siteItemSelected.getSiteID());
                feed.setSiteItemID(siteItemSelected.getID());

                // Image sources are tried in this order: enclosure, then thumbnail, then the first
                // image link in the block unless it is a GIF, and finally an image URL found in
                // the description.
                String imageLink = FeedRSSParser.ParseEnclosure(itemContent);
                if (imageLink != null) {
                    feed.setLinkImage(imageLink);
                } else {
                    String thumbnail = FeedRSSParser.ParseThumbnail(itemContent);
                    if (thumbnail != null) {
                        feed.setLinkImage(thumbnail);
                    } else {
                        imageLink = Utitlites.getAllImageLinks(itemContent);
                        if (imageLink != null && !imageLink.contains(".gif"))
                            feed.setLinkImage(imageLink);
                    }
                }

                String tempDescription = FeedRSSParser.ParseDescription(itemContent);
                if (tempDescription != null) {
                    if (feed.getLinkImage() == null) {
                        String _url_image = Utitlites.GetImageUrl(tempDescription);
                        feed.setLinkImage(_url_image);
                    }
                    feed.setDescription(tempDescription);
                }
                // Runs for every new item, after the title and description have been set.
                Utitlites.FixTitleAndDescription(feed);
                feeds.add(feed);
            }
            // The next search starts at this block's end, so blocks are read in document order.
            positionStart = xmlContent.indexOf("<item", positionEnd);
        }
        return feeds;
    }

    private List<FeedData> parseAtomFeed(String xmlContent) {
        List<FeedData> feeds = new ArrayList<>();
        // Same block scan as parseRSSFeed, using "<entry" and "</entry>".
        int positionStart = xmlContent.indexOf("<entry");
        int positionEnd = -1;
        int counter = 0;
        // fail-safe: max 50 items
        while (positionStart != -1 && counter < 50) {
            counter += 1;
            positionEnd = xmlContent.indexOf("</entry>", positionStart);
            // The offset 7 is the length of "<entry>".
            String itemContent = Utitlites.SubString(xmlContent, positionStart + 7, positionEnd);
            FeedData feed = new FeedData();
            // ParseLink writes its results straight into the feed object instead of returning a
            // link.
            FeedAtomParser.ParseLink(itemContent, feed);
            int rowCounter = databaseHelper.CheckFeedExists(Utitlites.GetFullURL(feed.getLink(), siteItemSelected.getSiteItemURL()), siteItemIDSelected);
            if (rowCounter == 0) {
                String tempTitle = FeedAtomParser.ParseTitle(itemContent);
                feed.setTitle(tempTitle);
                String tempDate = FeedAtomParser.ParsePubDate(itemContent);
                feed.setPubDateString(tempDate);
                feed.setLoadTime(loadTime);
                feed.setSiteID(siteItemSelected.getSiteID());
                feed.setSiteItemID(siteItemSelected.getID());
                String tempDescription = FeedAtomParser.ParseDescription(itemContent);
                if (tempDescription != null) {
                    // The image ends up as whatever _url_image holds: the description's image URL,
                    // or else the enclosure's. An image is looked for only when a description
                    // exists.
                    if (feed.getLinkImage() == null) {
                        String _url_image = Utitlites.GetImageUrl(tempDescription);
                        if (_url_image == null || _url_image.isEmpty()) {
                            _url_image = FeedRSSParser.ParseEnclosure(itemContent);
                            if (_url_image != null && !_url_image.isEmpty()) {
                                feed.setLinkImage(_url_image);
                            }
                        }
                        feed.setLinkImage(_url_image);
                    }
                    feed.setDescription(tempDescription);
                }
                Utitlites.FixTitleAndDescription(feed);
                feeds.add(feed);
            }
            positionStart = xmlContent.indexOf("<entry", positionEnd);
        }
        return feeds;
    }

    /**
     * Same block scan over "<url>" blocks, with the limit of 50.
     */
    private List<FeedData> parseSitemap(String xmlContent) {
        List<FeedData> feeds = new ArrayList<>();
        int positionStart = xmlContent.indexOf("<url>");
        int positionEnd = -1;
        int counter = 0;
        // fail-safe: max 50 items
        while (positionStart != -1 && counter < 50) {
            counter += 1;
            positionEnd = xmlContent.indexOf("</url>", positionStart);
            // The offset 5 is the length of "<url>".
            String itemContent = Utitlites.SubString(xmlContent, positionStart + 5, positionEnd);
            FeedData feed = new FeedData();
            String tempLink = SitemapParser.ParseLink(itemContent);
            // Unlike the RSS and Atom parsers, the duplicate check uses the raw link, not one
            // resolved against the site URL.
            int rowCounter = databaseHelper.CheckFeedExists(tempLink, siteItemIDSelected);
            if (rowCounter == 0) {
                String tempTitle = SitemapParser.ParseTitle(itemContent);
                feed.setTitle(tempTitle);
                String tempDate = SitemapParser.ParsePubDate(itemContent);
                feed.setPubDateString(tempDate);
                feed.setLoadTime(loadTime);

                feed.setLink(tempLink);
                String imageLink = FeedRSSParser.ParseEnclosure(itemContent);
                if (imageLink != null && !imageLink.isEmpty()) {
                    feed.setLinkImage(imageLink);
                }
                feed.setSiteID(siteItemSelected.getSiteID());
                feed.setSiteItemID(siteItemSelected.getID());

                // Sitemap items skip FixTitleAndDescription and description parsing; they carry
                // only title, date, link and an optional image.
                feeds.add(feed);
            }
            positionStart = xmlContent.indexOf("<url>", positionEnd);
        }
        return feeds;
    }

    /**
     * Đếm số lần xuất hiện chuỗi con trong chuỗi (đã lower-case text/sub).
     */
    private static int countOccurrences(String textLower, String subLower) {
        // An empty substring returns 0 because the search position would never advance and the
        // loop would not end.
        if (textLower == null || subLower == null || subLower.isEmpty()) {
            return 0;
        }
        int count = 0;
        int from = 0;
        while (true) {
            int idx = textLower.indexOf(subLower, from);
            if (idx == -1) {
                break;
            }
            count++;
            // Jumps past each match, so matches never overlap. For example, "aaaa" contains "aa" 2
            // times, not 3.
            from = idx + subLower.length();
        }
        return count;
    }

    /**
     * Kiểm tra nội dung tải về có phải RSS, RDF, Atom (feed) hoặc sitemap hợp lệ không.
     * <p>
     * Quy trình:
     * 1) Null / chuỗi rỗng → false
     * 2) Loại BOM (UTF-8), trim
     * 3) Có thẻ &lt;rss / &lt;rdf / &lt;feed / &lt;urlset và ít nhất 2 mục (item / entry / url) → true
     * 4) Còn lại (HTML, lỗi, v.v.) → false
     */
    private boolean checkingResultXML(String result) {
        if (result == null) {
            return false;
        }
        try {
            // Removing U+FEFF and trimming means a leading byte-order mark or whitespace does not
            // decide the result.
            String cleaned = result.replace("\uFEFF", "").trim();
            if (cleaned.isEmpty()) {
                return false;
            }

            // Lower-casing lets "<RSS" and "<rss" both match; the whole text is searched, not only
            // its start.
            String head = cleaned.toLowerCase();

            if (!head.contains("<rss")
                    && !head.contains("<rdf:rdf")
                    && !head.contains("<rdf")
                    && !head.contains("<feed")
                    && !head.contains("<urlset")) {
                return false;
            }

            // RSS 2.0, RSS 1.0 (RDF)
            if (head.contains("<rss") || head.contains("<rdf:rdf") || head.contains("<rdf")) {
                // The RSS/RDF check comes first. For example, a document with "<rss" and a single
                // "<item" returns false, so downloadFeeds moves on to its next fallback source.
                return countOccurrences(head, "<item") >= 2;
            }

            // Sitemap urlset: cần ít nhất 2 khối <url> (ổn định hơn 1 URL duy nhất)
            if (head.contains("<urlset")) {
                // Counts both the bare "<url>" tag and "<url " with attributes. Note that
                // "<urlset" matches neither, because the character after "<url" is "s".
                int n = countOccurrences(head, "<url>") + countOccurrences(head, "<url ");
                return n >= 2;
            }

            if (head.contains("<feed")) {
                // Atom needs at least two "<entry" occurrences, the same threshold as the other
                // formats.
                return countOccurrences(head, "<entry") >= 2;
            }

            return false;
        } catch (Exception ex) {
            Log.e("MY_APP_TAG_ERROR", "checkingResultXML error", ex);
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this request code with RESULT_OK and a non-null Intent, and then only
        // prints the "html_content" extra.
        if (requestCode == REQUEST_WEBVIE_CODE) {
            Activity _activity = getActivity();
            if (resultCode == _activity.RESULT_OK) {
                if (data != null) {
                    String htmlContent = data.getStringExtra("html_content");
                    // Xử lý HTML content ở đây, ví dụ: in ra log hoặc hiển thị
                    System.out.println("Received HTML Content: " + htmlContent);
                }
            }
        }
    }

    /**
     * In-memory cookie jar keyed only by host. Each response's cookie list replaces the host's
     * earlier list rather than being merged with it.
     */
    static class MyCookieJar implements CookieJar {
        private final Map<String, List<Cookie>> cookieStore = new HashMap<>();

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Cookies are stored as received, without any domain or path filtering.
            cookieStore.put(url.host(), cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = cookieStore.get(url.host());
            // A host with no saved cookies gets an empty list instead of null.
            return cookies != null ? cookies : new ArrayList<>();
        }
    }
}
