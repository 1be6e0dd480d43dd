/*
 * Shows one news site as a set of swipeable pages, one page per site item, with a left drawer that
 * lists the same items and an optional banner ad at the bottom. onCreate sets up the toolbar,
 * tabs, pager and drawer with empty lists, starts the banner setup once consent allows it, and
 * then passes the database read to a shared cached thread pool. loadDataInBackground fetches the
 * site and its items off the main thread and posts updateUI. updateUI builds the drawer entries on
 * the pool and then, back on the main thread, installs new pager and drawer adapters. Opening or
 * closing the drawer hides or shows the banner and tells the visible page fragment through
 * setDrawerOpen. The options menu opens the site editor, saves the site id when a search is
 * submitted, and opens dialogs that save text size, image and collapse settings.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.philippinesnews.Model.NavDrawerItem;
import com.fenrivik.philippinesnews.Model.PagerSlidingTabStrip;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.encypt.NativeEndpoints;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetailSiteActivity extends AppCompatActivity {
    // Drawer Item
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private NavDrawerListAdapter adapter;
    ImageView imgMenu;
    // Admob
    private AdView adView;
    /**
     * Set when a banner load is queued and cleared only on a failed load or a vanished view, so
     * loadBannerAsync refuses a second request while one is pending or has succeeded.
     */
    private boolean bannerRequested = false;  // 标记是否已开始加载
    /**
     * Set at the end of initialAdsView so the view and listener are created once. It stays true
     * after onDestroy nulls adView, which is why loadBannerAsync checks adView again after calling
     * initialAdsView.
     */
    private boolean bannerInitialized = false;  // 标记是否已初始化
    String TAG = "Newspapers_Admob";
    Activity activity;
    Settings settings;
    DatabaseHelper databaseHelper;
    Site siteSelected;
    // 线程池管理
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * 安全创建 ExecutorService
     */
    private ExecutorService createExecutor() {
        // Both loaders and the ad request get the pool through here. If onDestroy has shut it
        // down, a fresh pool replaces it, because a shut-down pool rejects new tasks.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    // 默认主入口Key
    int siteSelectedID = 0;// default site home
    // 媒体列表
    List<SiteItem> siteItemList = new ArrayList<SiteItem>();
    private PagerSlidingTabStrip tabs;
    /**
     * Page container bound to both the tab strip and the drawer. Its page index is the same as the
     * drawer row index.
     */
    private SafeViewPager pager;
    private ViewPageAdapter viewPageAdapter;
    // 媒体导航列表
    private ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
    // Site title
    String siteTitle="";
    /**
     * Host layout for the banner. initialAdsView appends the AdView to it at the bottom.
     */
    private LinearLayout detai_site_main_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_site_pager);
        activity=this;
        EdgeToEdgeHelper.apply(this, R.id.detai_site_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

        // Settings holds the ad-blocking flag and the text size, image and collapse choices read
        // and written by the menu dialogs.
        settings = new Settings(activity);
        // 初始化线程池
        executorService = createExecutor();
        // init Database
        databaseHelper = DatabaseHelper.getInstance(this);
        // get Site ID from intent, otherwise the saved default site
        siteSelectedID = getIntent().getIntExtra("SITE_ID", getDefaultSiteIDSelected());
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //set site title
        if(siteSelected!=null) {
            // siteSelected is filled only by loadDataInBackground, which has not started yet at
            // this point, so on a fresh start the title stays empty. updateUI repeats this step
            // once the site has been read.
            if (siteSelected.GetSiteName() != null)
                siteTitle = siteSelected.GetSiteName();
        }
        getSupportActionBar().setTitle(siteTitle);

        detai_site_main_layout=(LinearLayout)findViewById(R.id.detai_site_main);

        // Assign our view pager.
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (SafeViewPager) findViewById(R.id.pager);




        // Initial ViewPageAdapter
        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), siteItemList);


        //Define ic_menu
        imgMenu = findViewById(R.id.ic_menu);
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

        // The first adapter wraps the still-empty siteItemList, so the pager has zero pages.
        // loadDataInBackground assigns a new list object instead of filling this one, which is why
        // updateUI must build a new adapter.
        pager.setAdapter(viewPageAdapter);

        // Converts 4 dp to pixels for the current screen density. For example, at density 2.0 this
        // gives 8 px, and the int cast truncates any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());// margin each tab
        pager.setPageMargin(pageMargin);

        // Bind the tabs to the ViewPager.
        tabs.setViewPager(pager);

        // Colours and indicator height come from resources, so they follow the app theme and
        // screen dimensions instead of fixed pixel values.
        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header));
        tabs.setDividerColor(getResources().getColor(R.color.feed_footer));
        tabs.setTextColor(getResources().getColor(R.color.text_color));
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));//height_strip_under_line
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll movement closes an open drawer, so a swipe never leaves the drawer
                // covering the new page.
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) mDrawerLayout.closeDrawer(Gravity.LEFT);

            }

            // Drawer rows and pages are both built from siteItemList in the same order, so the
            // page position can be used directly as the drawer row index.
            @Override
            public void onPageSelected(int position) {
                // Highlight the current item when swiping tabs
                mDrawerList.setItemChecked(position, true);
            }
        });

        // Initial Drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        // Starts on the empty navDrawerItems. updateUI later replaces both the list and this
        // adapter.
        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The clicked row position is used as the page index, following the same one-to-one
            // order as onPageSelected.
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Switch to the selected page
                pager.setCurrentItem(position);
            }
        });


        mDrawerList.setDivider(new ColorDrawable(Color.WHITE));

        // Both open and close re-find the current page fragment, because the page may have changed
        // between two drawer movements.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // 修改汉堡按钮状态
                imgMenu.setRotation(90);
                // 隐藏 AdView
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The banner is hidden while the drawer covers the content.
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }

                        // Re-reads navDrawerItems so rows appear for entries added since the last
                        // draw.
                        adapter.notifyDataSetChanged();

                        // 通知当前页面侧栏已打开
                        if (viewPageAdapter != null && pager != null) {
                            try {
                                int currentItem = pager.getCurrentItem();
                                if (currentItem >= 0 && currentItem < viewPageAdapter.getCount()) {
                                    // By default FragmentPagerAdapter registers each page under
                                    // this tag, made from the pager id and the item id, and the
                                    // item id defaults to the position. The tag therefore finds
                                    // the live fragment for the current page.
                                    String tag = "android:switcher:" + pager.getId() + ":" + currentItem;
                                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                                    // If nothing is registered under the tag, getItem builds a new
                                    // fragment. That fragment is not yet added, so the isAdded
                                    // check below skips it and only an attached page is notified.
                                    if (fragment == null && currentItem >= 0 && currentItem < viewPageAdapter.getCount()) {
                                        fragment = viewPageAdapter.getItem(currentItem);
                                    }
                                    if (fragment instanceof DetailSitePageFragment && fragment.isAdded()) {
                                        ((DetailSitePageFragment) fragment).setDrawerOpen(true);
                                    }
                                }
                            } catch (Exception e) {
                                // Errors while looking up the fragment are logged, so a drawer
                                // movement cannot crash the activity.
                                Log.e(TAG, "Error in onDrawerOpened fragment access", e);
                            }
                        }
                    }
                });

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                imgMenu.setRotation(0);// 恢复按钮状态

                // This mirrors onDrawerOpened. The banner comes back only when ads are not blocked
                // in settings.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 显示 AdView（广告被屏蔽时不显示）
                        if (!settings.getIsAdsBlocked() && adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }

                        // 通知当前页面侧栏已关闭
                        if (viewPageAdapter != null && pager != null) {
                            try {
                                int currentItem = pager.getCurrentItem();
                                if (currentItem >= 0 && currentItem < viewPageAdapter.getCount()) {
                                    String tag = "android:switcher:" + pager.getId() + ":" + currentItem;
                                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                                    if (fragment == null && currentItem >= 0 && currentItem < viewPageAdapter.getCount()) {
                                        fragment = viewPageAdapter.getItem(currentItem);
                                    }
                                    // Only an attached DetailSitePageFragment is told that the
                                    // drawer is closed.
                                    if (fragment instanceof DetailSitePageFragment && fragment.isAdded()) {
                                        ((DetailSitePageFragment) fragment).setDrawerOpen(false);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error in onDrawerClosed fragment access", e);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // 请求UMP同意，完成后初始化并异步加载广告
        ConsentHelper.gatherConsent(this, () -> {
            // This callback passed to ConsentHelper.gatherConsent is where ads are first set up.
            // Both the blocked flag and consent are checked again inside loadBannerAsync.
            if (!settings.getIsAdsBlocked() && ConsentHelper.canRequestAds()) {
                initialAdsView();
                loadBannerAsync();
            }
        });

        // 异步从数据库加载数据，避免阻塞主线程
        loadDataInBackground();
    }

    /**
     * 初始化广告视图（主线程执行，创建View实例）
     */
    private void initialAdsView() {
        // Returns early after the first run, so the view and listener are never created twice. The
        // view starts as GONE and is made visible only in onAdLoaded, so an empty banner slot
        // takes no space.
        if (bannerInitialized) return;

        if (adView == null) {
            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(NativeEndpoints.getAdMobBannerAdsUnitId());
            adView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.gravity = Gravity.BOTTOM;
            // Full width, with the height wrapped to the banner size, at the bottom of the main
            // layout.
            detai_site_main_layout.addView(adView, layoutParams);
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "Ad Banner loaded successfully");
                // Reached only on success, so the slot shows only when there is an ad in it.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                bannerRequested = false;  // 允许重试
                Log.e(TAG, "Ad Banner failed to load: " + adError.getMessage());
                // The slot is collapsed again after a failure, and bannerRequested was reset above
                // so a later call can retry.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i(TAG, "Ad Banner opened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i(TAG, "Ad Banner clicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "Ad Banner closed");
            }
        });

        bannerInitialized = true;

    }

    /**
     * 子线程构建 AdRequest，主线程加载广告
     */
    private void loadBannerAsync() {
        // Skips the request when ads are blocked, when consent does not allow requests, or when a
        // request is already pending or done.
        if (settings.getIsAdsBlocked() || !ConsentHelper.canRequestAds() || bannerRequested) return;

        if (adView == null) {
            initialAdsView();
        }
        // Needed because initialAdsView returns without creating a view once bannerInitialized is
        // set, for example after onDestroy has nulled adView.
        if (adView == null) return;

        // The flag is set before the task is queued, so a second call that arrives before the
        // UI-thread step still returns early.
        bannerRequested = true;

        createExecutor().execute(() -> {
            // The request is built on a pool thread, while loadAd runs on the UI thread because
            // the AdView belongs to the view hierarchy.
            AdRequest adRequest = new AdRequest.Builder().build();
            runOnUiThread(() -> {
                if (adView != null) {
                    Log.i(TAG, "Ad Banner begin to load...");
                    adView.loadAd(adRequest);
                } else {
                    // If the view was destroyed while the request was being built, the flag is
                    // cleared so it does not block a later attempt.
                    bannerRequested = false;
                }
            });
        });
    }

    /**
     * 检查是否有数据可用
     * @return true 如果有数据可用
     */
    private boolean hasDataAvailable() {
        // 检查 siteItemList
        if (siteItemList == null || siteItemList.isEmpty()) {
            // With no site items there are no pages, so there can be no data.
            return false;
        }

        // 检查当前 Fragment 是否有数据
        if (viewPageAdapter != null && pager != null) {
            try {
                int currentItem = pager.getCurrentItem();
                if (currentItem < 0 || currentItem >= viewPageAdapter.getCount()) {
                    return false;
                }
                // Uses the same pager fragment tag lookup as the drawer callbacks.
                String tag = "android:switcher:" + pager.getId() + ":" + currentItem;
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    if (currentItem >= 0 && currentItem < viewPageAdapter.getCount()) {
                        fragment = viewPageAdapter.getItem(currentItem);
                    } else {
                        return false;
                    }
                }
                if (fragment instanceof DetailSitePageFragment && fragment.isAdded()) {
                    // When the current page is attached, the answer comes from that fragment's own
                    // feed state. Otherwise the method falls through to whether the item list is
                    // non-empty.
                    return ((DetailSitePageFragment) fragment).hasFeedData();
                }
            } catch (Exception e) {
                // On a lookup error the method still returns the list-based answer below instead
                // of throwing.
                Log.e(TAG, "Error checking data availability", e);
            }
        }
        return siteItemList != null && !siteItemList.isEmpty();
    }

    /**
     * 异步从数据库加载数据
     */
    private void loadDataInBackground() {
        // 在后台线程从数据库加载数据
        createExecutor().execute(() -> {
            try {
                // Reads the site id the same way onCreate does, falling back to the stored default
                // site.
                int siteId = getIntent().getIntExtra("SITE_ID", getDefaultSiteIDSelected());
                siteSelectedID = siteId;

                // 从数据库加载数据
                siteSelected = databaseHelper.getSiteByID(siteId);
                // Assigns a new list object, so adapters built on the earlier list keep seeing the
                // empty list until updateUI replaces them.
                siteItemList = databaseHelper.getSiteItemsBySiteID(siteSelectedID);

                // 数据加载完成后，在主线程更新UI
                runOnUiThread(this::updateUI);
            } catch (Exception e) {
                // If the database read fails, the error is logged, updateUI is never posted, and
                // the screen keeps its empty pager and drawer.
                Log.e(TAG, "Error loading data from database", e);
            }
        });
    }

    /**
     * 更新UI（在主线程中执行）
     */
    private void updateUI() {
        // 在线程池中处理数据，避免阻塞主线程
        createExecutor().execute(() -> {
            // Posted from the UI thread, but the drawer entries are built on the pool and only the
            // view changes go back to the UI thread.
            try {
                // 重新初始化导航列表并设置site item名称和图标
                navDrawerItems = new ArrayList<NavDrawerItem>();
                for (SiteItem siteItem : siteItemList) {
                    // Each entry takes its title from the item name. The other constructor
                    // arguments are the same for every entry.
                    navDrawerItems.add(new NavDrawerItem(siteItem.getSiteItemName(), 0, true ,""));
                }

                // 在主线程中更新UI
                runOnUiThread(() -> {
                    try {
                        // set site title
                        if (siteSelected != null) {
                            if (siteSelected.GetSiteName() != null)
                                siteTitle = siteSelected.GetSiteName();
                        }
                        // Sets the title here, now that siteSelected has been read.
                        getSupportActionBar().setTitle(siteTitle);
                        // 重新初始化ViewPageAdapter
                        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), siteItemList);
                        // A new adapter is required because the old one still holds the empty
                        // list. Rebinding the tabs makes the strip read the new page count and
                        // titles.
                        pager.setAdapter(viewPageAdapter);
                        tabs.setViewPager(pager);

                        // 重新初始化Drawer
                        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
                        // The drawer gets a new adapter over the newly built entries, in the same
                        // order as the pages.
                        mDrawerList.setAdapter(adapter);

                        // 默认选中第一项
                        if (mDrawerList.getCount() > 0) {
                            // Row 0 is checked to match page 0, which the pager shows after
                            // setAdapter.
                            mDrawerList.setItemChecked(0, true);
                        }
                    } catch (Exception e) {
                        Log.e("DetailSiteActivity", "Error updating UI", e);
                    }
                });
            } catch (Exception e) {
                Log.e("DetailSiteActivity", "Error processing data", e);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 释放广告资源
        if (adView != null) {
            // The ad is destroyed before the reference is cleared. A null adView then makes every
            // later ad and drawer callback skip the banner.
            adView.destroy();
            adView = null;
        }
        // 关闭线程池
        if (executorService != null && !executorService.isShutdown()) {
            // shutdown lets tasks already queued finish but refuses new ones. createExecutor
            // builds a new pool if it is called after this.
            executorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is applied after the activity starts finishing through
        // super.onBackPressed.
        Utils.ApplyExitActivityAnimation(this);

    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    private int getDefaultSiteIDSelected() {
        // Reads this activity's own preferences under the same key that onQueryTextSubmit writes,
        // so the site last searched from becomes the default. Site id 1 is used when nothing is
        // stored.
        return activity.getPreferences(Context.MODE_PRIVATE)
                .getInt("com.fenrivik.philippinesnews.PREFERENCE_FILE_KEY",1);
    }

    /**
     * Builds one DetailSitePageFragment per site item. FragmentPagerAdapter keeps created
     * fragments in the FragmentManager under the position-based tag used above.
     */
    private class ViewPageAdapter extends FragmentPagerAdapter {

        private List<SiteItem> siteItemList;

        public ViewPageAdapter(FragmentManager fm, List<SiteItem> list) {
            super(fm);
            // Keeps the list reference it is given, so later changes to the activity field do not
            // reach this adapter.
            siteItemList = list;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            if (siteItemList == null || position < 0 || position >= siteItemList.size()) {
                // An out-of-range or missing list gives an empty tab title instead of an
                // exception.
                return "";
            }
            return siteItemList.get(position).getSiteItemName();
        }

        public int getCount() {
            // A null list counts as zero pages.
            return siteItemList == null ? 0 : siteItemList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // 边界检查，防止IndexOutOfBoundsException
            if (siteItemList == null || position < 0 || position >= siteItemList.size()) {
                Log.e(TAG, "ViewPageAdapter.getItem: Invalid position " + position +
                           ", list size: " + (siteItemList != null ? siteItemList.size() : 0));
                // An out-of-range position gets a blank fragment made with the no-argument
                // constructor, with no item id, instead of crashing the pager.
                return new DetailSitePageFragment(); // 返回空Fragment避免崩溃
            }
            // Each page gets the item's database id and its position.
            return DetailSitePageFragment.newInstance(siteItemList.get(position).getID(), position);
        }

    }

    /**
     * Lists site item names as drawer rows. Row position equals page index.
     */
    private class NavDrawerListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<NavDrawerItem> navDrawerItems;

        public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
            this.context = context;
            this.navDrawerItems = navDrawerItems;
        }

        @Override
        public int getCount() {
            // The count follows whatever list object was passed in when the adapter was built.
            return navDrawerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return navDrawerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, matching how the click listener uses it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is passed in, then rebinds the title every
            // time. The counter view is looked up but its text is not changed.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            }


            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

            txtTitle.setText(navDrawerItems.get(position).getTitle());

            return convertView;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail_site_menu_main, menu);
        // Get the SearchView and set the searchable configuration
        // Assumes current activity is the searchable activity
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // 在后台线程获取 SearchableInfo
        new Thread(() -> {
            // SearchableInfo is fetched on a separate thread and applied on the UI thread. Until
            // then the SearchView has no searchable configuration and no submit button.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
                runOnUiThread(() -> {
                    searchView.setSearchableInfo(searchableInfo);
                    searchView.setSubmitButtonEnabled(true);
                });
            }
        }).start();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Saves the current site id under the key that getDefaultSiteIDSelected reads.
                // Returning false lets the SearchView carry out its default submit, which sends
                // the search when searchable info is set.
                SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putInt("com.fenrivik.philippinesnews.PREFERENCE_FILE_KEY", siteSelectedID);
                editor.apply();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing is not intercepted, so the SearchView handles text changes in its default
                // way.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_edit) {
            // Opens the editor only after a site with a positive id has been loaded. Otherwise the
            // item is reported as unhandled.
            if(siteSelected!=null && siteSelected.getID()>0) {
                Intent editIntent = new Intent(activity, EditSiteActivity.class);
                editIntent.putExtra("SITE_ID", siteSelected.getID());
                Utils.CustomStartActivity(activity, editIntent);
                return true;
            }
            return false;
        } else if (id == R.id.action_edit_fontsize){
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // items holds the stored values, matched by index to the labels in textSizeArray. The
            // loop picks the index whose value string equals the current setting. For instance, a
            // setting of 16 that matches items[2] gives checkedItem 2. With no match the first row
            // is checked.
            final String[] items = getResources().getStringArray(R.array.textSizeArrayValue);
            int onValue = settings.getTextSize();
            int checkedItem = 0;
            for(int i = 0; i < items.length;i++) {
                if (items[i].equals(String.valueOf(onValue))) {
                    checkedItem = i;
                    break;
                }
            }

            builder.setTitle(R.string.text_size)
                    .setSingleChoiceItems(R.array.textSizeArray,checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            settings.setTextSize(Integer.parseInt(items[which]));
                            // A choice saves the value at the same index, parsed as an int, and
                            // closes the dialog at once without an OK button.
                            dialog.dismiss();
                        }
                    });
            // Create the AlertDialog object and return it
            builder.create();
            // show() creates and displays the dialog on its own.
            builder.show();
            return true;
        } else if (id == R.id.action_edit_downloadimage){
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // The stored values are paired by index with the labels in chooseImageArray, in the
            // same way as the text size dialog.
            final String[] items = getResources().getStringArray(R.array.chooseImageArrayValue);
            int onValue = settings.getChooseImage();
            int checkedItem = 0;
            for(int i = 0; i < items.length;i++) {
                if (items[i].equals(String.valueOf(onValue))) {
                    checkedItem = i; break;
                }
            }

            // Choosing a row saves the value at the same index of chooseImageArrayValue, parsed as
            // an int.
            builder.setTitle(R.string.load_image)
                    .setSingleChoiceItems(R.array.chooseImageArray,onValue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            settings.setChooseImage(Integer.parseInt(items[which]));
                            dialog.dismiss();
                        }
                    });
            // Create the AlertDialog object and return it
            builder.create();
            builder.show();
            return true;
        } else if (id == R.id.action_edit_collapse_expand){
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Same pattern again, with CollapseExpandArrayValue paired by index with the
            // CollapseExpandArray labels.
            final String[] items = getResources().getStringArray(R.array.CollapseExpandArrayValue);
            int onValue = settings.getCollapseExpand();
            int checkedItem = 0;
            for(int i = 0; i < items.length;i++) {
                if (items[i].equals(String.valueOf(onValue))) {
                    checkedItem = i; break;
                }
            }

            // Choosing a row saves the value at the same index of CollapseExpandArrayValue, parsed
            // as an int.
            builder.setTitle(R.string.collapse_expand)
                    .setSingleChoiceItems(R.array.CollapseExpandArray,onValue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            settings.setCollapseExpand(Integer.parseInt(items[which]));
                            dialog.dismiss();
                        }
                    });
            // Create the AlertDialog object and return it
            builder.create();
            builder.show();
            return true;
        }
        // Every other item, including the toolbar up button, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override  protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before the activity attaches, so resources
        // load for the chosen locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * No-op hooks: the activity takes no action when these notifications arrive.
     */
    public void onFragmentDataAvailable() {}

    public void onFragmentDataUnavailable() {}
}
