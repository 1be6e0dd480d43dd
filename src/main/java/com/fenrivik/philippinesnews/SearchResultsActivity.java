/*
 * Runs a keyword search over stored feed items and lists the matches, searching only favorites
 * when the intent carries a FAVORITE extra. handleIntent is the single place that loads results;
 * onCreate, onNewIntent and swipe-to-refresh all call it, and refresh reruns whatever intent is
 * current. Tapping an item marks it read in the database, unbolds its title and opens its link in
 * a custom tab.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.philippinesnews.Model.FeedAdapter;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class SearchResultsActivity extends AppCompatActivity {

    Activity activity;
    DatabaseHelper databaseHelper;
    private ListView infiniteScrollListView;
    int mImageThumbSize;
    ArrayList<FeedData> feedDataArrayList = new ArrayList<>();
    private FeedAdapter listAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the last searched text; it becomes the search field's hint when the menu is built.
     */
    String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_site);

        // Apply edge-to-edge layout
        EdgeToEdgeHelper.apply(this, R.id.layout_main);

        Window window = this.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_detail);
        myToolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // handleIntent queries the database and sets the adapter before returning, so the
                // spinner can be stopped right after.
                handleIntent(getIntent());
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps the list back to its first row.
                infiniteScrollListView.setSelection(0);
            }
        });
        // Kept so the anonymous listeners can pass this activity to FeedAdapter and
        // CustomTabHelper.
        activity=SearchResultsActivity.this;
        databaseHelper = DatabaseHelper.getInstance(this);
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        infiniteScrollListView = (ListView) findViewById(R.id.listFeed);

        infiniteScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Unbolding the clicked row's title marks it read on screen at once, without
                // reloading the list.
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setTypeface(null, Typeface.NORMAL);

                FeedData feedData = (FeedData) parent.getItemAtPosition(position);

                // Sets the read flag on the item object and then persists it; the adapter holds
                // the same objects.
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);

                CustomTabHelper customTabHelper = new CustomTabHelper();
                customTabHelper.openCustomTab(activity, feedData.getLink());

            }
        });
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.detail_site_menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Shows the query that produced the current list as the hint of the collapsed search
        // field.
        searchView.setQueryHint(query);
        searchView.setIconifiedByDefault(true);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later swipe refreshes rerun this search rather than the
        // launch one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Any intent that is not a search leaves the list untouched, so a non-search launch shows
        // no adapter at all.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            String strGetData = intent.getStringExtra("FAVORITE");
            // The extra's value must equal "FAVORITE" ignoring case; any other value or no extra
            // searches all feeds.
            if (strGetData != null && strGetData.equalsIgnoreCase("FAVORITE")) {
                feedDataArrayList = databaseHelper.getFeedDataFavoriteBySearchKeyword(query);
            } else {
                feedDataArrayList = databaseHelper.getFeedDatabySearchKeyword(query);
            }
            // A new adapter is built for every search instead of updating the old one, which also
            // resets the scroll position.
            listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, feedDataArrayList, databaseHelper,
                    mImageThumbSize);
            infiniteScrollListView.setAdapter(listAdapter);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
