/*
 * Shows one pager page per hot-trend site item read from the database, opening on the trend whose
 * name arrived in the HOT_TREND_KEY intent extra. onCreate builds a FragmentPagerAdapter that
 * creates a DetailHotTrendFragment for each item, links the pager to a tab strip, and fills a side
 * drawer list with the same names in the same order, so a drawer row position and a page position
 * name the same trend. Page changes check the matching drawer row, drawer clicks move the pager,
 * and the menu icon opens or closes the drawer and turns 90 degrees while it is open. The base
 * context passes through LocaleHelper before it is attached.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;

import java.util.ArrayList;
import java.util.List;

public class DetailHotTrendActivity extends AppCompatActivity{
    private SafeViewPager pager;
    String trendName;
    private ViewPageHotTrend viewPageHotTrendViewPage;
    private PagerSlidingTabStrip tabs;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    Activity activity;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListHotTrendAdapter adapter;
    Settings settings;
    ImageView imgMenu;
    DatabaseHelper databaseHelper;
    /**
     * Replaced in onCreate by the database list; its order sets both the page order and the drawer
     * row order.
     */
    List<SiteItem> hotTrends = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_hottopic_page);

        EdgeToEdgeHelper.apply(this, R.id.detai_hottopic_main);
        getWindow().setStatusBarColor(
                ContextCompat.getColor(this, R.color.status_bar));

        settings = new Settings(this);
        databaseHelper = DatabaseHelper.getInstance(this);
        // Used as the receiver of equals in the search below, so it must be non-null whenever the
        // trend list is non-empty.
        trendName = getIntent().getStringExtra("HOT_TREND_KEY");
        hotTrends = databaseHelper.getAllSiteItemByHotTrend();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Trends");

        // Linear search for the first item whose name equals the extra; with no match the pager
        // and drawer start at index 0. Example: names [A, B, C] and extra "B" give 1.
        int positonSelected = 0;
        for (int i = 0; i < hotTrends.size(); i++) {
            String topic = hotTrends.get(i).getSiteItemName();
            if (trendName.equals(topic)) {
                positonSelected = i;
                break;
            }
        }

        tabs =  findViewById(R.id.tabs);
        pager =  findViewById(R.id.pager);

        viewPageHotTrendViewPage = new ViewPageHotTrend(
                getSupportFragmentManager() , hotTrends);

        imgMenu = findViewById(R.id.ic_menu);

        // mDrawerLayout is assigned further down in onCreate; this listener reads it only on a
        // click, after onCreate has returned.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                else
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        pager.setAdapter(viewPageHotTrendViewPage);
        // The adapter has to be set first so the pager knows how many pages exist before it moves
        // to the selected one.
        pager.setCurrentItem(positonSelected,true);
        // Converts 4 dp to pixels for the current screen density, e.g. 8 px at density 2.0, for
        // the gap between pages.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Attached only after pager.setAdapter, because the strip builds its tabs from the
        // adapter's pages and titles.
        tabs.setViewPager(pager);

        // Both values come from the same color resource, so the indicator and the dividers match.
        final int tabBgColor = getResources().getColor(R.color.grid_header);
        final int tabHeaderline = getResources().getColor(R.color.grid_header);
        tabs.setIndicatorColor(tabHeaderline);

        tabs.setDividerColor(tabBgColor);

        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));

        // Any scroll movement closes an open drawer, so swiping between pages hides the trend
        // list.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding item in the drawer.
                mDrawerList.setItemChecked(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //fill data for sliding menu
        navDrawerItems = new ArrayList<>();
        // One drawer row per trend, in page order; this is what lets a row position be used
        // directly as a page index and back.
        for (SiteItem itemHotTrend : hotTrends
        ) {

            navDrawerItems.add(new NavDrawerItem(itemHotTrend.getSiteItemName(), 0, true, ""));
        }

        mDrawerLayout =  findViewById(R.id.drawer_layout);
        mDrawerList =  findViewById(R.id.list_slidermenu);

        adapter = new NavDrawerListHotTrendAdapter(getApplicationContext(), navDrawerItems);

        // setting the nav drawer list adapter
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because drawer rows and pages are both built from hotTrends in the same
                // order.
                pager.setCurrentItem(position);
            }
        });

        mDrawerList.setDivider(new ColorDrawable(Color.WHITE));

        //add listener to keep track when drawer were opened
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) { //opened
                // The icon stays turned while the drawer is open and resets when it closes, so it
                // shows the drawer state.
                imgMenu.setRotation(90);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                imgMenu.setRotation(0);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // select default menu item
        mDrawerList.setItemChecked(positonSelected, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Keeps the list it is given rather than copying it; page count and titles follow that list.
     */
    private class ViewPageHotTrend extends FragmentPagerAdapter {
        private List<SiteItem> _listData;

        public ViewPageHotTrend(
                FragmentManager fm, List<SiteItem> listData) {
            super(fm);
            this._listData = listData;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Prefixes the backup URL field in brackets unless the name already contains '['.
            // Example: name "Storm" with backup "PH" gives "[PH]Storm", while "[PH]Storm" is
            // returned unchanged.
            SiteItem siteItem = _listData.get(position);
            String pageTitle = siteItem.getSiteItemName();
            String backup = siteItem.getSiteItemURLBackup();
            if (!pageTitle.contains("["))
                pageTitle = "[" + backup + "]" + pageTitle;
            return pageTitle;
        }

        @Override
        public int getCount() {
            return this._listData.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment receives only the trend name and looks up its own item from the
            // database by that name.
            SiteItem item = _listData.get(position);
            return DetailHotTrendFragment
                    .newInstance(item.getSiteItemName());
        }
    }


    /**
     * Draws each NavDrawerItem as a drawer_list_item row showing only its title.
     */
    public class NavDrawerListHotTrendAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<NavDrawerItem> navDrawerItems;

        public NavDrawerListHotTrendAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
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
            // The row position doubles as the id, so ids are unique only within the current list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed in and inflates a new one only when
            // convertView is null.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            }


            TextView title =  convertView.findViewById(R.id.title);
            TextView txtCount = convertView.findViewById(R.id.counter);
            // Hidden on every call, since a recycled row keeps whatever visibility it last had.
            txtCount.setVisibility(View.GONE);

            title.setText(navDrawerItems.get(position).getTitle());

            return convertView;
        }

    }

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        // Wraps the context through LocaleHelper before the activity uses it, so resources load
        // for the locale that helper returns.
        super.attachBaseContext(com.fenrivik.philippinesnews.util.LocaleHelper.onAttach(newBase));
    }
}
