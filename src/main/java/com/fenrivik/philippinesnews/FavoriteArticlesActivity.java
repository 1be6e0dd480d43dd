/*
 * Lists the articles flagged as favorites in the local database and lets the user open and search
 * them. onCreate wires the toolbar, pull-to-refresh, a scroll-to-top button and the row click
 * handler, then calls getFeedsFavorite. getFeedsFavorite is also the refresh path, and it rebuilds
 * the adapter from a fresh query each time. Tapping a row marks it read in the database before
 * opening it, either in ArticleDetailActivity or in a custom tab. Search launches pass through the
 * startActivity override, which tags them before handing every launch to
 * Utils.CustomStartActivity.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.fenrivik.philippinesnews.util.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class FavoriteArticlesActivity extends AppCompatActivity {
    TextView txtFarivoteDesc ;
    Activity activity;
    private FeedAdapter listAdapter;
    private ListView infiniteScrollListView;
    DatabaseHelper databaseHelper;
    int mImageThumbSize;
    /**
     * Replaced by each getFeedsFavorite call rather than cleared and refilled.
     */
    ArrayList<FeedData> feedDataArrayList = new ArrayList<>();
    /**
     * Never reassigned in this class, so the search hint built from it is empty.
     */
    String query = "";
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_site);
        
        // Apply edge-to-edge insets
        EdgeToEdgeHelper.apply(this, R.id.layout_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        toolbar.setVisibility(View.VISIBLE);
        txtFarivoteDesc = (TextView) findViewById(R.id.txtFarivoteDesc);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().
                                getString(R.string.favorite_articles));

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        // getFeedsFavorite runs synchronously here, so the spinner can be switched off as soon as
        // it returns.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getFeedsFavorite();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Jumps straight to the first row, with no scroll animation.
                infiniteScrollListView.setSelection(0);
            }
        });
        // Kept for the anonymous listeners and for startActivity, which passes it to
        // Utils.CustomStartActivity.
        activity = this;

        databaseHelper = DatabaseHelper.getInstance(this);
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        infiniteScrollListView = (ListView) findViewById(R.id.listFeed);
        infiniteScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clears the title's text style at once, so the row looks read without reloading
                // the list.
                final TextView txtTile = (TextView)view.findViewById(R.id.title);
                txtTile.setTypeface(null, Typeface.NORMAL);

                FeedData feed_data =  (FeedData) parent.getItemAtPosition(position);
                Settings settings = new Settings(activity) ;
                // Sets the read flag to 1 and saves it before navigating away.
                feed_data.setIsRead(1);
                databaseHelper.UpdateFeedData(feed_data);
                // Quick-read opens the in-app reader, but a link containing news.google.com still
                // goes to a custom tab. So does any link when quick-read is off.
                if(settings.getIsQuickRead() && !feed_data.getLink().contains("news.google.com") ) {
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra("SITE_ITEM_ID_KEY", feed_data.getSiteItemID());
                    intent.putExtra("FEED_URL", feed_data.getLink());
                    intent.putExtra("FEED_TITLE_KEY", feed_data.getTitle());
                    Utils.CustomStartActivity(activity, intent);


                }
                else
                {
                    new CustomTabHelper().openCustomTab(activity, feed_data.getLink());
                }

            }
        });
        getFeedsFavorite();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Drops any item with id 1 already in the menu before the favorites menu is inflated into
        // it.
        menu.removeItem(1) ;
        inflater.inflate(R.menu.favorite_menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();

        // Binds the search view to this activity's searchable configuration, so a submitted query
        // is launched as an ACTION_SEARCH intent through startActivity below.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(this.query);
        searchView.setIconifiedByDefault(true);
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        // Only search intents get the FAVORITE extra. Every launch, tagged or not, is routed
        // through Utils.CustomStartActivity.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            intent.putExtra("FAVORITE", "FAVORITE");

        }
        Utils.CustomStartActivity(this.activity, intent);
    }



    private void getFeedsFavorite(){

        try {

            // Fetches rows whose favorite flag is 1. A null result is handled below the same way
            // as an empty list.
            this.feedDataArrayList = this.databaseHelper.getFeedDatabyIsFavorite(1);

            // The empty-state text is shown only when nothing comes back: 0 or null rows make it
            // visible, 3 rows hide it.
            if(this.feedDataArrayList !=null && this.feedDataArrayList.size() > 0) {
                txtFarivoteDesc.setVisibility(View.GONE);
            }
            else
            {
                txtFarivoteDesc.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on every load, so a refresh fully replaces the rows on
            // screen.
            this.listAdapter = new FeedAdapter(this.activity, R.layout.feed_list_rows, this.feedDataArrayList,this.databaseHelper,mImageThumbSize);

            this.infiniteScrollListView.setAdapter(this.listAdapter);

        } catch (Exception e) {
            // Any failure while loading is printed and swallowed, which leaves the previous
            // adapter in place.
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so this screen's resources follow the locale it
        // supplies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

}
