/*
 * Searches a news RSS feed for a topic the user types and shows the parsed items in a list with
 * pull-to-refresh. Submitting a query in the toolbar SearchView stores it in topicQuery and starts
 * DownloadHotTopicTask. On a background thread, the task builds the feed URL, downloads the XML,
 * cuts it into item blocks by plain string search and maps each block to a FeedData. Back on the
 * UI thread, onPostExecute hides the progress bar, shows the error text when the download failed,
 * and replaces the adapter's contents only when it got a non-empty result. A swipe refresh repeats
 * the download with the last submitted topicQuery.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.FeedAdapter;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.FeedRSSParser;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.encypt.NativeEndpoints;
import com.fenrivik.philippinesnews.util.AsyncTask;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HotTopicSearchActivity extends AppCompatActivity {
    Activity                activity;
    ListView                lstView;
    int                     mImageThumbSize;
    Settings                settings;
    DatabaseHelper          databaseHelper;
    SearchView              searchView;
    SwipeRefreshLayout      swipeRefreshLayout;
    ProgressBar             progressBar;
    TextView                txtError;
    private FeedAdapter     listAdapter;
    /**
     * Never reassigned in this class, so every parsed item is stamped with a load time of 0.
     */
    long                    loadTime = 0;
    /**
     * Last submitted query, kept so refreshContent can repeat it; it stays empty until the first
     * submit, so an early swipe refresh requests the feed with an empty query segment.
     */
    String                  topicQuery = "";
    /**
     * Backing list handed to the adapter when it is created; onPostExecute later fills the adapter
     * through its data field.
     */
    ArrayList<FeedData>     feedDataArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic_search);
        EdgeToEdgeHelper.apply(this, R.id.layout_main);

        activity = this;
        settings = new Settings(activity);
        databaseHelper = DatabaseHelper.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.search_topic));

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        progressBar = (ProgressBar) findViewById(R.id.progessBar);
        txtError = (TextView) findViewById(R.id.txtError);

        // Built here, before any download runs, so onPostExecute always has an adapter to fill.
        listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, feedDataArrayList, databaseHelper,mImageThumbSize);
        lstView = (ListView) findViewById(R.id.listFeed);
        lstView.setAdapter(listAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue), getResources().getColor(R.color.orange), getResources().getColor(R.color.green));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hot_topic_search_menu, menu);
        // Retrieve the SearchView and plug it into SearchManager
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.search_topic));
        searchView.setFocusable(true);
        // Opens the search field expanded instead of showing only the icon, so the user can type
        // at once.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                topicQuery = query;
                // Each submit starts a fresh task because an AsyncTask instance can run only once;
                // returning false lets the SearchView still perform its default submit action.
                new DownloadHotTopicTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return true;
    }

    private void refreshContent()  {
        // Bound to the thread that calls it, here the UI thread from onRefresh; a delay of 0 only
        // queues the start behind the current message.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new DownloadHotTopicTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, topicQuery);
                } catch (Exception e) {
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

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * AsyncTask that takes one query string and returns the parsed items, or null when any
     * exception occurred during download or parsing.
     */
    private class DownloadHotTopicTask extends android.os.AsyncTask<String, Void, List<FeedData>> {

        @Override
        protected List<FeedData> doInBackground(String... params) {
            return downloadFeeds(params[0]);
        }

        @Override
        protected void onPostExecute(List<FeedData> result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            // Null means the download failed; an empty list, as from a non-RSS response or a feed
            // with no items, hides the error text but leaves the old items on screen.
            txtError.setVisibility(result == null ? View.VISIBLE : View.GONE);

            // Replaces rather than appends, so a refresh never duplicates rows; a cancelled task
            // leaves the list untouched.
            if (!isCancelled() && result != null && !result.isEmpty()){
                listAdapter.data.clear();
                listAdapter.data.addAll(0,result);
                listAdapter.notifyDataSetChanged();
            }

            // Stops the pull-to-refresh spinner on success and on failure alike.
            if (swipeRefreshLayout.isRefreshing()) {
                listAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        private List<FeedData> downloadFeeds(String query)  {

            // The query is encoded and appears twice in the path; for example, "manila bay" gives
            // .../q/manila%20bay/manila%20bay?, followed by the settings parameter string.
            String rssURL = NativeEndpoints.getGoogleNewsHost() + "/news/rss/explore/section/q/" + Uri.encode(query) + "/" + Uri.encode(query) + "?" + settings.getHotTopicParamURL();
            List<FeedData>  feedDataList = new ArrayList<FeedData>();
            String StrItem,StrPubDate, StrTitle, StrLink, StrDescription, XMLContent;
            HttpURLConnection urlConnection = null;
            // Caps the list at 100 items however long the feed is.
            int MAX_FEED = 100;
            try {
                URL url = new URL(rssURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                XMLContent=Utitlites.convertStreamToString(in);

                // Accepts RSS or RDF documents only; anything else falls through and returns an
                // empty list, not null.
                if ((XMLContent.contains("<rss")) || (XMLContent.contains("<rdf:RDF"))) {
                    int itemStart=0,itemEnd=0;
                    int intItem=0;
                    FeedData feedData;

                    itemStart=XMLContent.indexOf("<item");
                    // Each pass handles one item block; the search for the next block resumes from
                    // the previous itemEnd.
                    while (itemStart !=-1 && intItem<MAX_FEED) {
                        itemEnd=XMLContent.indexOf("</item>",itemStart);
                        // The offset of 6 skips the six characters of "<item>" (or "<item" plus
                        // one more character), so StrItem begins inside the block.
                        StrItem = Utitlites.SubString(XMLContent,itemStart+6,itemEnd);
                        feedData = new FeedData();
                        feedData.setLoadTime(loadTime);
                        feedData.setSiteID(Constanst.hotTopicSiteID);
                        StrLink = FeedRSSParser.ParseLink(StrItem);
                        feedData.setLink(StrLink);

                        StrTitle = FeedRSSParser.ParserTitle(StrItem);
                        feedData.setTitle(StrTitle);

                        StrPubDate = FeedRSSParser.ParsePubDate(StrItem);
                        feedData.setPubDateString(StrPubDate);
                        feedData.setLoadTime(loadTime);

                        // Image precedence is the enclosure, then the thumbnail, then any image
                        // link in the item, with .gif links rejected at the last step.
                        String image_enclosure = FeedRSSParser.ParseEnclosure(StrItem);
                        if (image_enclosure != null) {
                            feedData.setLinkImage(image_enclosure);
                        }
                        else {
                            String image_thumbnail = FeedRSSParser.ParseThumbnail(StrItem);
                            if (image_thumbnail != null) {
                                feedData.setLinkImage(image_thumbnail);
                            }
                            else {
                                String image_all = Utitlites.getAllImageLinks(StrItem);
                                if (image_all != null) {
                                    if (!image_all.contains(".gif"))
                                        feedData.setLinkImage(image_all);
                                }
                            }
                        }

                        // When no image was found yet, the description's image is tried next, and
                        // then the any-link scan again with the same .gif rule.
                        StrDescription = FeedRSSParser.ParseDescription(StrItem);
                        if (StrDescription != null) {
                            String imgLink = feedData.getLinkImage();
                            if (imgLink==null) {
                                feedData.setLinkImage(Utitlites.GetImageUrl(StrDescription));
                                if (feedData.getLinkImage() == null) {
                                    String image_all = Utitlites.getAllImageLinks(StrItem);
                                    if (image_all != null) {
                                        if (!image_all.contains(".gif"))
                                            feedData.setLinkImage(image_all);
                                    }
                                }
                            }
                            feedData.setDescription(StrDescription);
                        }
                        // Runs after all fields are set, so it sees the final title and
                        // description.
                        Utitlites.FixTitleAndDescription(feedData);
                        feedDataList.add(feedData);
                        intItem++;
                        itemStart=XMLContent.indexOf("<item",itemEnd);
                    }
                }

            } catch (Exception e) {
                // Any exception discards the items parsed so far; returning null tells
                // onPostExecute to show the error text.
                Log.e("MY_APP_TAG_ERROR", String.valueOf(e));
                feedDataList = null;
            } finally {
                // In finally, so the connection is released on the error path too.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return feedDataList;
        }

    }
}
