/*
 * Shows every hot topic from the database as a swipeable tab page, opened at the topic named in
 * the launching intent, with a side drawer that lists the same topics. hotTopics is loaded once,
 * and the pager adapter and the drawer items are both built from it in the same order. Because of
 * this, a pager position and a drawer position name the same topic: a page change checks the
 * drawer row, and a drawer click moves the pager. Opening or closing the drawer rotates the menu
 * icon, hides or shows the banner, and tells the current DetailHotTopicFragment the drawer state.
 * Unless Settings reports ads as blocked, a banner is added at the bottom of the layout and loaded
 * with help from the shared executor.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.philippinesnews.Model.NavDrawerItem;
import com.fenrivik.philippinesnews.Model.PagerSlidingTabStrip;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.encypt.NativeEndpoints;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetailHotTopicActivity extends AppCompatActivity {
    ImageView imgMenu;
    DatabaseHelper databaseHelper;
    String topicName;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListHotTopicAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private SafeViewPager pager;
    private ViewPageHotTopicAdapter viewPageHotTopicAdapter;
    /**
     * Source list for both the tabs and the drawer rows; its order defines the positions they
     * share.
     */
    List<SiteItem> hotTopics = new ArrayList<>();
    /**
     * Shared pool, created lazily by createExecutor and shut down in onDestroy.
     */
    private ExecutorService executorService;
    Settings settings;
    private LinearLayout detai_hottopic_main_layout;
    /**
     * Created only when ads are not blocked, so code outside initialAdsView checks it for null.
     */
    private AdView adView;
    Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Creates the pool before anything can post work to it; loadBannerAsync later reuses this
        // same instance.
        executorService = createExecutor();
        settings = new Settings(this);
        databaseHelper = DatabaseHelper.getInstance(this);
        // The topic name chosen by the caller. It is compared with equals below, so the intent is
        // expected to carry this extra.
        topicName = getIntent().getStringExtra("HOT_TOPIC_KEY");
        // Loaded before the layout is set, because the start page and both adapters depend on it.
        hotTopics = databaseHelper.getAllSiteItemByTopic();
        setContentView(R.layout.activity_detail_hottopic_page);
        EdgeToEdgeHelper.apply(this, R.id.detai_hottopic_main);
        detai_hottopic_main_layout = findViewById(R.id.detai_hottopic_main);

        // Color the status bar
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Hot Topics");

        // Find the page of the topic passed in the intent
        int current = 0;
        // Linear search for the page whose name equals the requested topic; if none matches, the
        // pager opens at the first page.
        for (int i = 0; i < hotTopics.size(); i++) {
            String topic = hotTopics.get(i).getSiteItemName();
            if (topicName.equals(topic)) {
                current = i;
                break;
            }
        }

        // Initialize the ViewPager and set an adapter
        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);
        viewPageHotTopicAdapter = new ViewPageHotTopicAdapter(getSupportFragmentManager(), hotTopics);

        imgMenu = findViewById(R.id.ic_menu);
        // mDrawerLayout is assigned further down. This works because clicks can only arrive after
        // onCreate returns.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        });


        pager.setAdapter(viewPageHotTopicAdapter);
        // Must follow setAdapter, because the pager can only move to a page its adapter reports.
        pager.setCurrentItem(current, true);

        /**
         * add 4dp margin between the pager views
         */
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        // 4 dp converted to pixels for this screen, for example 8 px at a density of 2.0.
        pager.setPageMargin(pageMargin);

        // Binds the tab strip to the pager so it can show one tab per page title.
        tabs.setViewPager(pager);

        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header));
        tabs.setDividerColor(getResources().getColor(R.color.feed_footer));
        tabs.setTextColor(getResources().getColor(R.color.text_color));
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));

        // create an OnPageChangeListener instance to close the drawer when there is a swipe gesture
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A swipe closes an open drawer so it does not stay over the page being dragged.
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Update NavigationDrawer
                mDrawerList.setItemChecked(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        navDrawerItems = new ArrayList<>();
        for (SiteItem site : hotTopics) {
            // One row per topic in hotTopics order, which keeps drawer positions equal to pager
            // positions.
            navDrawerItems.add(new NavDrawerItem(site.getSiteItemName(), 0, true, ""));
        }

        // Drawer Layout
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Set the adapter for the list view
        mDrawerList = findViewById(R.id.list_slidermenu);
        adapter = new NavDrawerListHotTopicAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because drawer row i and page i come from the same hotTopics entry.
                pager.setCurrentItem(position);
            }
        });

        // White divider between drawer items
        mDrawerList.setDivider(new ColorDrawable(Color.WHITE));

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Turns the menu icon while the drawer is open; onDrawerClosed sets it back to 0.
                imgMenu.setRotation(90);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drawer opened
                        if (adView != null) {
                            // Hides the banner while the drawer is open; onDrawerClosed shows it
                            // again unless ads are blocked.
                            adView.setVisibility(View.GONE);
                        }
                        // Refresh the drawer list
                        adapter.notifyDataSetChanged();

                        // Tell the current fragment that the drawer is open
                        if (viewPageHotTopicAdapter != null && pager != null) {
                            int currentPosition = pager.getCurrentItem();
                            // FragmentPagerAdapter tags each fragment it adds with
                            // android:switcher, the pager id and the item id, which defaults to
                            // the position. This lookup therefore finds the live fragment of the
                            // current page.
                            String tag = "android:switcher:" + pager.getId() + ":" + currentPosition;
                            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
                            if (currentFragment == null) {
                                // A fragment obtained from getItem is used only if isAdded reports
                                // true, so the drawer state reaches only a fragment attached to
                                // this activity.
                                currentFragment = viewPageHotTopicAdapter.getItem(currentPosition);
                            }
                            if (currentFragment instanceof DetailHotTopicFragment && currentFragment.isAdded()) {
                                ((DetailHotTopicFragment) currentFragment).setDrawerOpen(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                imgMenu.setRotation(0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drawer closed
                            if (!settings.getIsAdsBlocked() && adView != null) {
                                // The banner comes back only when Settings does not block ads.
                                adView.setVisibility(View.VISIBLE);
                            }

                            // Tell the current fragment that the drawer is closed
                            if (viewPageHotTopicAdapter != null && pager != null) {
                                int currentPosition = pager.getCurrentItem();
                                String tag = "android:switcher:" + pager.getId() + ":" + currentPosition;
                                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
                                if (currentFragment == null) {
                                    currentFragment = viewPageHotTopicAdapter.getItem(currentPosition);
                                }
                                if (currentFragment instanceof DetailHotTopicFragment && currentFragment.isAdded()) {
                                    ((DetailHotTopicFragment) currentFragment).setDrawerOpen(false);
                                }
                            }
                        }
                    });

            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Check the drawer item of the opened topic
        mDrawerList.setItemChecked(current, true);
        // Both the creation and the loading of the banner are skipped when ads are blocked, which
        // leaves adView null.
        if (!settings.getIsAdsBlocked()) {
            initialAdsView();
            loadBannerAsync();
        }
    }

    private void initialAdsView() {
        // The guard makes repeated calls add the AdView to the layout only once; the listener is
        // still replaced on each call.
        if (adView == null) {
            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(NativeEndpoints.getAdMobBannerAdsUnitId());
            // Hidden until onAdLoaded decides to show it.
            adView.setVisibility(View.GONE);
            LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            adViewParams.gravity = Gravity.BOTTOM;
            // Appended as the last child of the main layout, with bottom gravity.
            detai_hottopic_main_layout.addView(adView, adViewParams);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.e("Admob", "Ad failed to load: " + adError.getMessage());
                // A failed load hides the view, so no empty banner space stays on screen.
                adView.setVisibility(View.GONE); // Hide the AdView on failure
            }

            @Override
            public void onAdLoaded() {
                // Shows the ad only when the drawer is closed or the drawer layout is not yet set.
                // An open drawer keeps the ad hidden until onDrawerClosed.
                if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    adView.setVisibility(View.VISIBLE);
                } else if (mDrawerLayout == null) {
                    adView.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
        });
    }

    private void loadBannerAsync() {
        // Returns the shared executorService rather than a separate pool, so the shutdown in
        // onDestroy also covers this work.
        ExecutorService loadExecutor = createExecutor();
        loadExecutor.execute(() -> {
            final AdRequest adRequest = new AdRequest.Builder().build();
            // Only the request is built on the pool thread; loadAd itself runs back on the UI
            // thread.
            activity.runOnUiThread(() -> {
                if (adView != null) {
                    adView.loadAd(adRequest);
                }
            });
        });
    }

    /**
     * Prefers the current fragment's own answer about feed data. If that fragment is not found or
     * not attached, it falls back to whether any hot topics were loaded.
     */
    private boolean hasDataAvailable() {
        if (viewPageHotTopicAdapter != null && pager != null) {
            int currentPosition = pager.getCurrentItem();
            String tag = "android:switcher:" + pager.getId() + ":" + currentPosition;
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (currentFragment == null) {
                currentFragment = viewPageHotTopicAdapter.getItem(currentPosition);
            }
            if (currentFragment instanceof DetailHotTopicFragment && currentFragment.isAdded()) {
                return ((DetailHotTopicFragment) currentFragment).hasFeedData();
            }
        }
        return hotTopics != null && !hotTopics.isEmpty();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // Releases the banner's resources before the activity is torn down.
            adView.destroy();
        }
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        super.onDestroy();
    }

    private ExecutorService createExecutor() {
        // Lazily creates one cached pool and returns the same instance until it is shut down;
        // after shutdown, the next call makes a new pool.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            // Resumes the banner when the activity comes back to the foreground.
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Creates one page per hotTopics entry. FragmentPagerAdapter tags these pages with the names
     * that the drawer callbacks and hasDataAvailable search for.
     */
    private class ViewPageHotTopicAdapter extends FragmentPagerAdapter {
        private List<SiteItem> _listData;

        public ViewPageHotTopicAdapter(FragmentManager fm, List<SiteItem> listData) {
            super(fm);
            _listData = listData;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab title is the site item's name, the same text as its drawer row.
            return _listData.get(position).getSiteItemName();
        }

        @Override
        public int getCount() {
            return _listData.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with that page's tag is
            // present yet.
            return DetailHotTopicFragment.newInstance(_listData.get(position).getSiteItemName());
        }

    }


    /**
     * Adapter for the list in the Navigation Drawer
     */
    public class NavDrawerListHotTopicAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<NavDrawerItem> navDrawerItems;

        public NavDrawerListHotTopicAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
            this.context = context;
            this.navDrawerItems = navDrawerItems;
        }

        @Override
        public int getCount() {
            return navDrawerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return navDrawerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the root layout parameters from the row XML are
                // not applied.
                convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            }

            TextView txttitle = convertView.findViewById(R.id.title);
            TextView txtCounter = convertView.findViewById(R.id.counter);
            // The counter is hidden on every row, so only the title shows.
            txtCounter.setVisibility(View.GONE);

            txttitle.setText(navDrawerItems.get(position).getTitle());

            return convertView;
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Attaches the context returned by LocaleHelper.onAttach instead of newBase, so this
        // activity's resources resolve through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase)); // Attach updated context
    }

    /**
     * Toggles the drawer in the same way as the imgMenu click listener set in onCreate.
     */
    public void onIcMenuClick(View view) {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }
}
