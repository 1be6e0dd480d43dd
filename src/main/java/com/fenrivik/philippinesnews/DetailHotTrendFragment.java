/*
 * Lists news entries for one hot trend, named by the HOT_TREND_KEY argument that newInstance sets.
 * onCreateView reads the trend list from the database, finds the item by name (index 0 if none
 * matches), shows the entries already stored for it, and starts a server request when the item has
 * no load time or when Utitlites.CompareTwoDateTime returns true for it. getDataFromServer sends a
 * search through the Retrofit APIService, scans the RSS text for item blocks, keeps entries whose
 * link CheckFeedExists reports as 0 for this item, prepends them to the adapter and writes them to
 * the database; pull-to-refresh runs the same request. DownloadHotTopicTask performs the same scan
 * over an HttpURLConnection inside an AsyncTask.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.encypt.NativeEndpoints;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClientString;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailHotTrendFragment extends Fragment {

    private final static String TOPIC_POSITION_KEY = "TOPIC_POSITION_KEY";
    private final static String TOPIC_ARRAY_KEY = "TOPIC_ARRAY_KEY";
    DatabaseHelper databaseHelper;
    APIService apiService;
    Settings settings;
    private ListView infiniteScrollListView;
    private FeedAdapter listAdapter;
    /**
     * Index of this fragment's trend in hotTrends; stays 0 when no name matches, so the first
     * trend is shown instead.
     */
    int position = 0;
    private SiteItem siteItemSelected;
    private List<SiteItem> hotTrends;
    Activity activity;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Load time stored on the selected item; 0 means the item was never loaded, which forces a
     * request.
     */
    long loadTime = 0;
    ArrayList<FeedData> feedDataArrayList = new ArrayList<FeedData>();
    int mImageThumbSize;
    TextView txtError;
    String trendName;

    /**
     * The name travels in the arguments bundle, so it is restored when the system re-creates the
     * fragment.
     */
    public static DetailHotTrendFragment newInstance(String topic) {
        DetailHotTrendFragment f = new DetailHotTrendFragment();
        Bundle b = new Bundle();
        b.putString("HOT_TREND_KEY", topic);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        settings = new Settings(activity);
        // Created in onCreate because onCreateView may call getDataFromServer, which needs
        // apiService.
        apiService = NetworkClientString.getRetrofit(this.activity,
                "https://news.google.com").create(APIService.class);
        databaseHelper = DatabaseHelper.getInstance(activity);
        // Without arguments trendName stays null.
        if (getArguments() != null) {
            trendName = getArguments().getString("HOT_TREND_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_detail_hot_topic, container, false);
        txtError = rootView.findViewById(R.id.txtError);
        swipeRefreshLayout = rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue),
                getResources().getColor(R.color.orange), getResources().getColor(R.color.green));

        infiniteScrollListView = rootView.findViewById(R.id.listFeed);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progessBarDetailHotTopic);
        // The list is read again here instead of being passed in; the search matches the
        // activity's, so both map a name to the same index.
        hotTrends = databaseHelper.getAllSiteItemByHotTrend();
        for(int i =0 ; i< hotTrends.size() ; i++) {
            String topic = hotTrends.get(i).getSiteItemName();
            if(trendName.equals(topic)){
                position = i;
                break;
            }
        }
        // Index 0 is read even when nothing matched, so the list must hold at least one item.
        siteItemSelected = hotTrends.get(position);
        int siteItemID = siteItemSelected.getID();
        // Stored entries are shown at once; results from the server are added in front of them
        // later.
        feedDataArrayList = databaseHelper.getFeedDatabySiteItemID(siteItemID);
        loadTime = siteItemSelected.getLoadedTime();
        // The request is asynchronous and its callback runs on the main thread after onCreateView
        // returns, so listAdapter, assigned below, exists by then; progressBar must already be
        // found, because getDataFromServer shows it right away.
        if(loadTime == 0 || Utitlites.CompareTwoDateTime(new Date(),String.valueOf(loadTime)) == true)
        {
            String query = siteItemSelected.getSiteItemName();
            getDataFromServer(query);
        }


        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows,feedDataArrayList, databaseHelper,mImageThumbSize);
        infiniteScrollListView.setAdapter(listAdapter);

        //set up refresh function
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        return rootView;
    }
    /**
     * Posts the request with zero delay to this thread's handler, so it runs on a later pass of
     * the loop rather than inside onRefresh. Exceptions thrown while building or enqueuing the
     * call are logged and reveal txtError; network failures arrive in onFailure instead.
     */
    private void refreshContent() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String query = siteItemSelected.getSiteItemName();
                    getDataFromServer(query);

                } catch (Exception e) {
                    Log.e("MY_APP_TAG_ERROR", e.getMessage());
                    // Shows the error text through the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtError.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        }, 0);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    //doInBackground runs off the UI thread, onPostExecute runs on it
    private class DownloadHotTopicTask extends AsyncTask<String, Void,List<FeedData>> {
        @Override
        protected List<FeedData> doInBackground(String... params) {
            // Only the first parameter is used, as the search keyword.
            return downloadFeeds(params[0]);
        }


        @Override
        protected void onPostExecute(List<FeedData> feedDataList) {
            super.onPostExecute(feedDataList);
            // Hidden whether or not anything was found.
            progressBar.setVisibility(ProgressBar.GONE);
            if (!isCancelled() && feedDataList != null &&
                    !feedDataList.isEmpty()) {
                // downloadFeeds returns the list it reversed for database insertion, so reversing
                // it again restores feed order. Example: feed A,B,C is inserted as C,B,A and shown
                // as A,B,C above the older rows.
                Collections.reverse(feedDataList);
                listAdapter.data.addAll(0,feedDataList);
                listAdapter.notifyDataSetChanged();
            }

            // Ends the spinner only when a pull-to-refresh started it.
            if (swipeRefreshLayout.isRefreshing()) {
                listAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        private List<FeedData> downloadFeeds(String keyword) {
            // This local timestamp hides the field of the same name; it is saved on the site item
            // before the request, so the item gets a load time even if the download then fails.
            long loadTime = com.fenrivik.philippinesnews.Model.Utitlites
                    .ConvertDateToLong(new Date());
            siteItemSelected.setLoadedTime(loadTime);
            databaseHelper.UpdateSiteItem(siteItemSelected);
            String searchMostRecentNews= NativeEndpoints.getGoogleNewsHost() + "/rss/search?q=";
            String urlString = searchMostRecentNews + keyword + "&" + settings.getHotTopicParamURL();
            List<FeedData> tempList = new ArrayList<>();

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection
                        .getInputStream());
                String xml = com.fenrivik.philippinesnews.Model.Utitlites
                        .convertStreamToString(in);
                // A body containing neither an <rss nor an <rdf:RDF tag yields an empty list, and
                // nothing is written to the database.
                if(!xml.contains("<rss") && !xml.contains("<rdf:RDF"))
                    return tempList;

                // Scans by plain string search rather than an XML parser: each pass takes the text
                // between an <item opening and the next </item>, then resumes searching from that
                // closing tag. At most 100 items are read per response.
                int start = xml.indexOf("<item"), end;
                if (start != -1) {
                    int maxFeeds = 100;
                    int counter = 0;
                    while (start != -1 && counter < maxFeeds) {
                        end = xml.indexOf("</item>", start);
                        // Moves past the five characters of "<item" plus one more, normally the
                        // closing '>' of a tag without attributes.
                        start += 6;
                        String item = com.fenrivik.philippinesnews.Model.Utitlites.SubString(xml,start,end);
                        FeedData feedData = new FeedData();
                        feedData.setLoadTime(loadTime);
                        feedData.setSiteID(Constanst.hotTrendSiteID);
                        feedData.setSiteItemID(siteItemSelected.getID());
                        String link = com.fenrivik.philippinesnews.Model.FeedRSSParser.ParseLink(item);
                        feedData.setLink(link);

                        //check feedData exists or not
                        int check =  databaseHelper.CheckFeedExists(feedData.getLink(), siteItemSelected.getID());
                        // Only links not yet stored for this site item (check of 0) are parsed
                        // further and returned; entries already stored still count toward the
                        // limit of 100.
                        if(check ==0){ //feedData is not exists
                            String title = com.fenrivik.philippinesnews.Model.FeedRSSParser.ParserTitle(item);
                            feedData.setTitle(title);
                            String pubDate = com.fenrivik.philippinesnews.Model.FeedRSSParser.ParsePubDate(item);
                            feedData.setPubDateString(pubDate);
                            feedData.setLoadTime(loadTime);
                            String description = com.fenrivik.philippinesnews.Model.FeedRSSParser.ParseDescription(item);
                            if (link != null)
                                feedData.setDescription(link);

                            String imageLinks = com.fenrivik.philippinesnews.Model.Utitlites.getAllImageLinks(item);
                            feedData.setLinkImage(imageLinks);
                            Utitlites.FixTitleAndDescription(feedData);
                            tempList.add(feedData);
                        }
                        counter++;

                        start = xml.indexOf("<item", end);

                    }
                }
            } catch (Exception e) {
                // An error while fetching or parsing is logged, and whatever was collected before
                // it is still saved and returned.
                Log.e("MY_APP_TAG_ERROR", e.getMessage());
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            //reversing list to insert to database
            Collections.reverse(tempList);
            //saving data to DB;
            for (FeedData item: tempList
            ) {
                // Each insert is tried on its own, so one failing row does not stop the rest.
                try {
                    databaseHelper.InsertFeedData(item);
                }
                catch (Exception e){
                    Log.e("MY_APP_TAG_ERROR", e.getMessage());
                }
            }
            // Returned in reversed order; onPostExecute reverses it back before display.
            return tempList;
        }



    }
    /**
     * Builds the search URL from the URI-encoded topic plus the settings query string, shows the
     * progress bar and enqueues the call; results arrive later in the callback. Example: topic
     * "Manila flood" is sent as "Manila%20flood".
     */
    private void getDataFromServer(String topic)
    {
        final List<FeedData> tempList = new ArrayList<>();
        // One timestamp per request, stored on the site item and on every new entry, so all
        // entries from one fetch share it.
        final long loadTime = com.fenrivik.philippinesnews.Model.Utitlites
                .ConvertDateToLong(new Date());
        String searchMostRecentNews= NativeEndpoints.getGoogleNewsHost() + "/rss/search?q=";
        String urlString = searchMostRecentNews + Uri.encode(topic) + "&" + settings.getHotTopicParamURL();

        progressBar.setVisibility(ProgressBar.VISIBLE);
        Call<String> call = apiService.getStringResponse(urlString);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The load time is saved only for a successful HTTP status; any other status
                // leaves the stored load time unchanged.
                if(response.isSuccessful())
                {
                    siteItemSelected.setLoadedTime(loadTime);
                    databaseHelper.UpdateSiteItem(siteItemSelected);
                    String xml = response.body();
                    // A body without a feed tag adds no entries, but the load time saved above
                    // stays updated.
                    if(xml.contains("<rss") || xml.contains("<rdf:RDF")) {


                        int start = xml.indexOf("<item"), end;
                        if (start != -1) {
                            int maxFeeds = 100;
                            int counter = 0;
                            while (start != -1 && counter < maxFeeds) {
                                end = xml.indexOf("</item>", start);
                                start += 6;
                                String item = com.fenrivik.philippinesnews.Model.Utitlites.SubString(xml,start,end);
                                FeedData feedData = new FeedData();
                                feedData.setLoadTime(loadTime);
                                feedData.setSiteID(Constanst.hotTrendSiteID);
                                feedData.setSiteItemID(siteItemSelected.getID());
                                String link = com.fenrivik.philippinesnews.Model.FeedRSSParser.ParseLink(item);
                                feedData.setLink(link);

                                //check feedData exists or not
                                int check =  databaseHelper.CheckFeedExists(feedData.getLink(),
                                        siteItemSelected.getID());
                                // Same filter as in the task: only links not yet stored for this
                                // item are parsed and kept, while every scanned item counts toward
                                // the 100.
                                if(check ==0) {//feedData is not exists
                                    String title = com.fenrivik.philippinesnews.Model.FeedRSSParser.ParserTitle(item);
                                    feedData.setTitle(title);
                                    String pubDate = com.fenrivik.philippinesnews.Model.FeedRSSParser.ParsePubDate(item);
                                    feedData.setPubDateString(pubDate);
                                    feedData.setLoadTime(loadTime);
                                    String description = com.fenrivik.philippinesnews.Model.FeedRSSParser.ParseDescription(item);
                                    if (description != null)
                                        feedData.setDescription(description);

                                    String imageLinks = com.fenrivik.philippinesnews.Model.Utitlites.getAllImageLinks(item);
                                    feedData.setLinkImage(imageLinks);
                                    Utitlites.FixTitleAndDescription(feedData);
                                    tempList.add(feedData);
                                }
                                counter++;
                                start = xml.indexOf("<item", end);
                            }
                        }
                    }
                    // addAll copies the entries into the adapter's list in feed order, so
                    // reversing tempList afterwards changes only the order in which rows go to the
                    // database.
                    listAdapter.data.addAll(0, tempList);
                    listAdapter.notifyDataSetChanged();
                    //reversing list to insert to database
                    Collections.reverse(tempList);
                    //saving data to DB;
                    for (FeedData item: tempList
                    ) {
                        try {
                            databaseHelper.InsertFeedData(item);
                        }
                        catch (Exception e){
                            Log.e("MY_APP_TAG_ERROR", e.getMessage());
                        }
                    }
                }
                // Runs for any response status, so both indicators stop once a response arrives.
                progressBar.setVisibility(ProgressBar.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a failed call nothing is added or saved and the load time stays as it was;
                // only the indicators are cleared.
                progressBar.setVisibility(ProgressBar.GONE);
                swipeRefreshLayout.setRefreshing(false);

            }
        });

    }

}
