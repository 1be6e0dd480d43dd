/*
 * Shows a country's newspaper feeds as swipeable tabs, with a left drawer listing the same feeds,
 * and keeps the local newspaper list in step with a server list. onCreate builds the pager, tabs
 * and drawer over an empty list, then a background executor reads the feed items from
 * DatabaseHelper and rebuilds both adapters on the UI thread. An update check fetches the server
 * site list, compares its version and entries against settings and the database, and shows a
 * dialog. Accepting it runs a background task that deletes, updates and inserts sites, then
 * rebuilds the pager and drawer from the database. Shared state includes siteItemList,
 * siteListUpdate, siteDeleteLocal, databaseServerVersion and one lazily created executor.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.philippinesnews.Model.AppRater;
import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.NavDrawerItem;
import com.fenrivik.philippinesnews.Model.PagerSlidingTabStrip;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.SitesSource;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.encypt.NativeEndpoints;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.nikartm.support.ImageBadgeView;

public class CompactSiteActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener {
    public static InterstitialAd interstitialAd;
    static int launchAppCount = 0;
    Activity activity;
    ImageBadgeView imageBadgeView;
    /**
     * Log tag used for banner load failures and for failed site-list requests in the
     * executor-based update check.
     */
    String TAG = "Newspapers_Admob";
    private LinearLayout detai_site_main_layout;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Pager whose adapter is replaced each time the feed list is reloaded; its id is part of the
     * fragment tags looked up in the drawer callbacks and in hasDataAvailable.
     */
    private SafeViewPager pager;
    /**
     * Current pager adapter, swapped for a new instance whenever siteItemList is reassigned so the
     * pages match the list.
     */
    private ViewPageAdapter viewPageAdapter;
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Drawer list adapter; it stays null until the first database load finishes, so drawer
     * callbacks check it before use.
     */
    private NavDrawerListAdapter adapter;
    private PagerSlidingTabStrip tabs;
    BillingClient billingClient;
    /**
     * Single pool shared by every background job in this activity, obtained through createExecutor
     * and shut down in onDestroy.
     */
    private  ExecutorService executorService;


    Settings settings;
    ImageView imgMenu;
    /**
     * Starts empty, so the first pager and drawer show nothing; executeBackgroundTasks and the
     * update task's onPostExecute replace it with the database list.
     */
    List<SiteItem> siteItemList = new ArrayList<>();
    APIService apiService;
    /**
     * Version number from the latest server response; after a successful update it is saved as the
     * local version, and on No thanks it is saved as the ignore key.
     */
    int databaseServerVersion = 1;
    /**
     * Server entries converted to Site objects by getContentToUpdate. It is filled only while
     * empty, so one activity instance converts the server list at most once and reuses it.
     */
    ArrayList<Site> siteListUpdate = new ArrayList<>();
    /**
     * Local default sites whose URL is missing from the server list, collected in CheckUpdate and
     * deleted first when the update is applied.
     */
    List<Site> siteDeleteLocal = new ArrayList<>();
    List<Site> siteArrayList = new ArrayList<>();
    LinearLayout adsLayout;

    private AlertDialog dialog;

    DatabaseHelper databaseHelper;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sitecompact_pager);

        EdgeToEdgeHelper.apply(this, R.id.detai_site_main);

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, com.fenrivik.philippinesnews.R.color.status_bar));


        activity = CompactSiteActivity.this;
        // Creating the pool here means later createExecutor calls reuse this one instead of making
        // another.
        executorService = createExecutor();

        settings = new Settings(activity);
        apiService = NetworkClient.getRetrofit(activity).create(APIService.class);
        databaseHelper = DatabaseHelper.getInstance(this);
        setupUI();
        initializeAds();
        executeBackgroundTasks();

        AppRater.WhatsNewChecking(activity);

        // Any of three cases triggers the rating prompt, and each needs the don't-show flag unset.
        // Without the ignore flag, it fires after more than two launches or after at least two
        // launches from a notification. With the ignore flag, it fires only when the launch count
        // is exactly 10. For example, a launch count of 3 with both flags false meets the first
        // case.
        if( (!settings.getRatingDontShow() && !settings.getRatingIgnoreDontShow() && settings.getLaunchAppCount() > 2)
                || (!settings.getRatingDontShow() && !settings.getRatingIgnoreDontShow() && settings.getLaunchAppFromNotifyCount() >= 2)
                || (!settings.getRatingDontShow() && settings.getRatingIgnoreDontShow() && settings.getLaunchAppCount() == 10) ) {
            AppRater.app_launched(this);}

        // This capitalized variant enqueues the site-list request directly and handles the
        // response in its Retrofit callback.
        ExecuteCheckUpdateData();

    }
    /**
     * Wires the toolbar, notification badge, settings popup, pager, tabs and drawer. Because
     * siteItemList is still empty here, the pager and drawer start with no entries until the
     * database load replaces them.
     */
    private void setupUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        detai_site_main_layout = (LinearLayout) findViewById(R.id.detai_site_main);
        imageBadgeView = findViewById(R.id.image_notification);
        imageBadgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NotificationActivity.class);
                Utils.CustomStartActivity(activity, intent);

            }
        });

        ImageView imgViewSetting = findViewById(R.id.ic_settings);

        imgViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is anchored to the settings icon, and its items mirror the options
                // menu handled in onOptionsItemSelected.
                PopupMenu popup = new PopupMenu(activity, imgViewSetting);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.site_compact_popup, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();

                        if (id == R.id.action_switch) {
                            // Stores 1 and then reads it back, so the ternary below selects
                            // MainActivity. finish removes this screen so Back does not return to
                            // it.
                            settings.setFullLayout(1);
                            Class act = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
                            Intent intent = new Intent(activity, act);
                            Utils.CustomStartActivity(activity, intent);
                            finish();
                            return true;
                        }
                        if (id == R.id.action_settings) {
                            Intent intent = new Intent(activity, UserSettingActivity.class);
                            Utils.CustomStartActivity(activity, intent);
                            return true;
                        }

                        if (id == R.id.nav_favorite) {
                            Intent intent = new Intent(activity, FavoriteArticlesActivity.class);
                            Utils.CustomStartActivity(activity, intent);
                            return true;
                        } else if (id == R.id.nav_addmore) {
                            Intent intent = new Intent(activity, SelectCountryActivity.class);
                            // Marks this launch of SelectCountryActivity with the ADD_NEWSPAPERS
                            // extra set to true.
                            intent.putExtra("ADD_NEWSPAPERS", true);
                            Utils.CustomStartActivity(activity, intent);
                            return true;
                        }

                        else if (id == R.id.nav_rate) {
                            final String appPackageName = activity.getPackageName();
                            // A market: URI opens this package's store listing in an app that
                            // handles it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            Utils.CustomStartActivity(activity, intent);
                            return true;
                        } else if (id == R.id.nav_share) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                            // The shared text is the recommendation string followed by the store
                            // web link for this package, offered through a chooser.
                            String shareText = "\n " + activity.getString(R.string.recommend_app) + "\n\n";
                            shareText = shareText + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            Utils.CustomStartActivity(activity, Intent.createChooser(sendIntent, "choose one"));
                            return true;
                        } else if (id == R.id.nav_contact) {
                            // Builds a contact dialog from a custom layout. The phone row dials
                            // the support_phone string, and the email row opens a mail chooser
                            // whose subject holds the app name, version and feedback label.
                            try {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                alertDialog.setTitle(R.string.app_name);
                                LayoutInflater inflater = getLayoutInflater();
                                View view = inflater.inflate(R.layout.contact_custom_layout, null);
                                alertDialog.setView(view);

                                LinearLayout linear_layout_phone = (LinearLayout) view.findViewById(R.id.layout_phone);
                                linear_layout_phone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent();
                                        i.setAction(Intent.ACTION_DIAL);
                                        i.setData(Uri.parse("tel:" + activity.getString(R.string.support_phone)));
                                        Utils.CustomStartActivity(activity, i);
                                    }
                                });

                                LinearLayout linear_layout_email = (LinearLayout) view.findViewById(R.id.layout_email);
                                linear_layout_email.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent Email = new Intent(Intent.ACTION_SENDTO);
                                            Email.setData(Uri.parse("mailto:"));
                                            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                                            // getPackageInfo throws a checked exception when the
                                            // package is not found; it is caught below and only
                                            // logged.
                                            Email.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name) + " Version: " +
                                                    activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " - " + activity.getResources().getString(R.string.feed_back));
                                            Utils.CustomStartActivity(activity, Intent.createChooser(Email, activity.getResources().getString(R.string.feed_back)));

                                        } catch (Exception e) {
                                            Log.e("MY_APP_TAG_ERROR", e.getMessage());
                                        }

                                    }
                                });
                                // The button listener does nothing because an AlertDialog button
                                // dismisses the dialog after the click.
                                alertDialog.setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                alertDialog.show();
                            } catch (Exception e) {
                                Log.e("MY_APP_TAG_ERROR", e.getMessage());
                            }
                            return true;
                        } else if (id == R.id.nav_about) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setTitle(R.string.about);
                            TextView msg = new TextView(activity);

                            try {


                                // Positional placeholders %1$s to %3$s take the app name with
                                // version, an email and a phone, each on its own line.
                                String aboutText = String.format("\n - App: %1$s \n - Email: %2$s \n - Phone: %3$s \n",
                                        activity.getResources().getString(R.string.app_name) + " " + activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
                                        "support@newsapp.example",
                                        "+(00)000000000");
                                msg.setText(aboutText);
                                msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                alertDialog.setView(msg);
                            } catch (Exception e) {
                                Log.e("MY_APP_TAG_ERROR", e.getMessage());
                            }
                            alertDialog.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                            alertDialog.show();
                            return true;
                        }


                        // Returning false for ids not handled above leaves the click unconsumed.
                        return false;
                    }

                });
                popup.show();
            }
        });

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (SafeViewPager) findViewById(R.id.pager);
        // The adapter wraps the current, still-empty list; executeBackgroundTasks later installs a
        // new one.
        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), siteItemList);
        imgMenu = findViewById(R.id.ic_menu);
        imgMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu icon toggles the left drawer. mDrawerLayout is assigned further down in
                // this method, before any click can arrive.
                if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                else
                    mDrawerLayout.closeDrawer(Gravity.LEFT);

            }
        });
        pager.setAdapter(viewPageAdapter);
        // Converts 4dp into pixels for the screen density; at density 2.0 the page margin is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header));
        tabs.setDividerColor(getResources().getColor(R.color.feed_footer));
        tabs.setTextColor(getResources().getColor(R.color.text_color));
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));

        // close the drawer while paging and keep the drawer selection in sync with the tab
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The drawer row and the tab share a position because both lists are built from
                // the same siteItemList in the same order.
                mDrawerList.setItemChecked(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Builds drawer items from the list as it is now, which is empty on first run. The drawer
        // adapter itself is attached in executeBackgroundTasks.
        navDrawerItems = new ArrayList<NavDrawerItem>();
        for (SiteItem item : siteItemList) {
            navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Choosing a drawer row moves the pager to the page at that same position.
                pager.setCurrentItem(position);
            }
        });
        mDrawerList.setDivider(new ColorDrawable(Color.WHITE));

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // The menu icon is rotated 90 degrees while the drawer is open and reset to 0 in
                // onDrawerClosed.
                imgMenu.setRotation(90);
                // Hides the banner while the drawer covers the screen, refreshes the drawer rows
                // and tells the current page that the drawer is open.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                        if (viewPageAdapter != null && pager != null && viewPageAdapter.getCount() > 0) {
                            int currentPosition = pager.getCurrentItem();
                            // FragmentPagerAdapter tags the fragments it adds as
                            // "android:switcher:" plus the pager id and the item id, which is the
                            // position by default. For example, page 2 of a pager with id 123 gets
                            // "android:switcher:123:2".
                            String tag = "android:switcher:" + pager.getId() + ":" + currentPosition;
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                            // If no fragment is found under the tag, the adapter's getItem result
                            // is used; it is notified only when isAdded reports true.
                            if (fragment == null) {
                                fragment = viewPageAdapter.getItem(currentPosition);
                            }
                            if (fragment instanceof DetailSitePageFragment && fragment.isAdded()) {
                                ((DetailSitePageFragment) fragment).setDrawerOpen(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                imgMenu.setRotation(0);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The banner reappears on close only when ads are not blocked and the
                            // banner was created.
                            if (!settings.getIsAdsBlocked() && adView != null) {
                                adView.setVisibility(View.VISIBLE);
                            }
                            if (viewPageAdapter != null && pager != null && viewPageAdapter.getCount() > 0) {
                                int currentPosition = pager.getCurrentItem();
                                String tag = "android:switcher:" + pager.getId() + ":" + currentPosition;
                                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                                if (fragment == null) {
                                    fragment = viewPageAdapter.getItem(currentPosition);
                                }
                                if (fragment instanceof DetailSitePageFragment && fragment.isAdded()) {
                                    ((DetailSitePageFragment) fragment).setDrawerOpen(false);
                                }
                            }
                        }
                    });
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }
        });
        mDrawerList.setItemChecked(0, true);

    }

    /**
     * When ads are blocked, no banner is built, adView stays null, and every later adView check
     * skips it.
     */
    private void initializeAds() {
        if (!settings.getIsAdsBlocked()) {
            initialAdsView();
            loadBannerAsync();
        }
    }

    private void initialAdsView() {
        // The banner is created once, added at the bottom of the main layout and kept hidden until
        // onAdLoaded decides to show it.
        if (adView == null) {
            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(NativeEndpoints.getAdMobBannerAdsUnitId());
            adView.setVisibility(View.GONE);
            LinearLayout.LayoutParams adLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adLayoutParam.gravity = Gravity.BOTTOM;
            detai_site_main_layout.addView(adView, adLayoutParam);
        }
        // A listener is set on every call. A failed load hides the banner, and a successful load
        // shows it unless the drawer is open.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(loadAdError);
                // Hide the ad view
                Log.e(TAG, "Ad failed to load: " + loadAdError.getMessage());
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                // Check if the navigation drawer is closed before showing the ad
                if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    adView.setVisibility(View.VISIBLE);
                } else if (mDrawerLayout == null) {
                    // If the drawer isn't initialized, still show the ad (first-time load case)
                    adView.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
        });
    }

    /**
     * Builds the ad request on an executor thread, then starts the load on the UI thread, where
     * the view must be used.
     */
    private void loadBannerAsync() {
        createExecutor().execute(() -> {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            activity.runOnUiThread(() -> {
                if (adView != null) {
                    // Load first banner ad
                    adView.loadAd(adRequest);
                }
            });
        });
    }

    /**
     * Reports whether the page has content. It asks the added current fragment whether it holds
     * feed data; otherwise it falls back to whether siteItemList has entries.
     */
    private boolean hasDataAvailable() {
        if (viewPageAdapter != null && pager != null) {
            int currentPosition = pager.getCurrentItem();
            String tag = "android:switcher:" + pager.getId() + ":" + currentPosition;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = viewPageAdapter.getItem(currentPosition);
            }
            if (fragment instanceof DetailSitePageFragment && fragment.isAdded()) {
                return ((DetailSitePageFragment) fragment).hasFeedData();
            }
        }
        return siteItemList != null && !siteItemList.isEmpty();
    }

    /**
     * Reads the feed items and sites from the database off the main thread, then rebuilds the
     * drawer adapter and pager adapter together on the UI thread, so that drawer rows and tabs
     * line up by position.
     */
    private void executeBackgroundTasks() {
        createExecutor().execute(() -> {
            siteItemList = databaseHelper.GetAllSiteCompactItem();

            siteArrayList = databaseHelper.getAllSite();

            // Update UI on main thread
            runOnUiThread(() -> {
                // Update UI with the results
                navDrawerItems = new ArrayList<>();
                for (SiteItem item : siteItemList) {
                    navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
                }
                // The application context is used only for inflating drawer rows.
                adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
                mDrawerList.setAdapter(adapter);
                viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), siteItemList);
                pager.setAdapter(viewPageAdapter);
                // The tabs are re-linked to the pager after its adapter changes so that the tab
                // titles are rebuilt.
                tabs.setViewPager(pager);
            });
        });
    }
    /**
     * Runs the check when the check-update flag is set or when the Utitlites date comparison of
     * now against the stored check date returns true. The check date is saved before the request,
     * so a failed request is not retried until that comparison passes again. Unlike
     * ExecuteCheckUpdateData, this version enqueues from the executor and runs CheckUpdate on it.
     */
    private void executeCheckUpdateData() {
        if (settings.getCheckUpdate() || Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(new Date(), String.valueOf(settings.getUpdateCheckDate()))) {
            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
            createExecutor().execute(()-> {
                Call<SitesSource> call = apiService.getSiteListByCountry(settings.getCountryCodeSelected());
                call.enqueue(new Callback<SitesSource>() {
                    @Override
                    public void onResponse(Call<SitesSource> call, Response<SitesSource> response) {
                        // An unsuccessful HTTP response is dropped without a dialog.
                        if (response.isSuccessful()) {
                            SitesSource siteSource = response.body();
                            createExecutor().execute(()-> {
                                CheckUpdate(siteSource);
                            });

                        }
                    }

                    @Override
                    public void onFailure(Call<SitesSource> call, Throwable t) {
                        Log.e(TAG, t.getMessage());
                    }
                });
            });

        }
    }

    /**
     * If the configuration's language differs from the default locale's language, the activity
     * restarts itself with no transition animations, which reloads resources in the current
     * language.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!getResources().getConfiguration().locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
            Intent intent = new Intent(CompactSiteActivity.this, CompactSiteActivity.class);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        // The unread notification count is read off the main thread; post then sets the badge on
        // the view's own thread.
        createExecutor().execute(() -> {
            try {
                int countUnread = databaseHelper.CountFeedDataUnRead(Constanst.NotificationSiteID);
                imageBadgeView.post(() -> {
                    imageBadgeView.setBadgeValue(countUnread);
                });
            } catch (Exception e) {
                Log.e("DatabaseTask", "Error counting unread data", e);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The pruning job is queued before shutdown. ExecutorService.shutdown still runs tasks that
     * were already submitted, so the deletes go ahead after the screen closes. Image feeds get a
     * day count of 3, and the other feed tables get 7.
     */
    @Override
    protected void onDestroy() {
        createExecutor().execute(()-> {
            databaseHelper.DeleteImageFeedsAfterDay(3);
            int day = 7;
            databaseHelper.DeleteHotTrendsFeedsAfterDay(day);
            databaseHelper.DeleteHotTopicsFeedsAfterDay(day);
            databaseHelper.DeleteNotificationFeedsAfterDay(day);
            databaseHelper.DeleteFeedsAfterDay(day);

        });

        // Clean up BillingClient
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }

        // Clean up ExecutorService
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }

        // Clean up AdView
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the compact menu and connects its search view to this activity's searchable
        // configuration, with a submit button.
        getMenuInflater().inflate(R.menu.site_compact_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // On submit, 0 is stored under a fixed key in this activity's private preferences.
                // Returning false lets the SearchView carry on with its default submit handling.
                SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Make sure this is before calling commit() or apply()
                String key = "com.fenrivik.philippinesnews.PREFERENCE_FILE_KEY";
                editor.putInt(key, 0);
                editor.apply();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the same ids as the settings popup. Here the contact item opens the email chooser
     * directly, and the about item shows only the app name and version.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_switch) {
            settings.setFullLayout(1);
            // This is the same switch as in the popup: storing 1 makes the ternary pick
            // MainActivity, and this activity finishes.
            Class act = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
            Intent intent = new Intent(activity, act);
            Utils.CustomStartActivity(activity, intent);
            finish();

            return true;
        }
        if (id == R.id.action_settings) {
            Intent intent = new Intent(activity, UserSettingActivity.class);
            Utils.CustomStartActivity(activity, intent);
            return true;
        }

        if (id == R.id.nav_favorite) {
            Intent intent = new Intent(activity, FavoriteArticlesActivity.class);
            Utils.CustomStartActivity(activity, intent);
            return true;
        } else if (id == R.id.nav_addmore) {
            Intent intent = new Intent(activity, SelectCountryActivity.class);
            intent.putExtra("ADD_NEWSPAPERS", true);
            Utils.CustomStartActivity(activity, intent);
            return true;
        }

        else if (id == R.id.nav_rate) {
            final String appPackageName = activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            Utils.CustomStartActivity(activity, intent);
            return true;
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            String shareText = "\n " + activity.getString(R.string.recommend_app) + "\n\n";
            shareText = shareText + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            Utils.CustomStartActivity(activity, Intent.createChooser(sendIntent, "choose one"));
            return true;
        } else if (id == R.id.nav_contact) {
            try {
                Intent Email = new Intent(Intent.ACTION_SENDTO);
                Email.setData(Uri.parse("mailto:"));
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@newsapp.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name) + " Version: " +
                        activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " - " + activity.getResources().getString(R.string.feed_back));
                Utils.CustomStartActivity(activity, Intent.createChooser(Email, activity.getResources().getString(R.string.feed_back)));

            } catch (Exception e) {
                Log.e("MY_APP_TAG_ERROR", e.getMessage());
            }
            return true;
        } else if (id == R.id.nav_about) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(R.string.about);
            TextView msg = new TextView(activity);

            try {


                String aboutText = activity.getResources().getString(R.string.app_name) + " " + activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                msg.setText(aboutText);
                msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                alertDialog.setView(msg);
            } catch (Exception e) {
                Log.e("MY_APP_TAG_ERROR", e.getMessage());
            }
            alertDialog.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            alertDialog.show();
            return true;
        }


        // Ids not handled here are passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the left drawer the same way as the menu icon's click listener.
     */
    public void onIcMenuClick(View v) {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.openDrawer(Gravity.LEFT);
        else
            mDrawerLayout.closeDrawer(Gravity.LEFT);

    }

    /**
     * Drawer rows with one title per NavDrawerItem. The list passed in is kept as given, so the
     * adapter is rebuilt whenever the drawer items change.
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
            return navDrawerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return navDrawerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when no recycled view is supplied; otherwise the recycled
            // one is reused.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.drawer_list_item, null);


            }
            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

            txtTitle.setText(navDrawerItems.get(position).getTitle());

            // the counter is always hidden
            txtCount.setVisibility(View.GONE);

            return convertView;
        }

    }

    /**
     * Supplies one DetailSitePageFragment per SiteItem, built from the item's ID and its position.
     * getPageTitle gives the item name shown on the tabs, and the page count follows the list
     * size.
     */
    private class ViewPageAdapter extends FragmentPagerAdapter {
        private List<SiteItem> siteItemList;

        public ViewPageAdapter(FragmentManager fm, List<SiteItem> siteItemList) {
            super(fm);
            this.siteItemList = siteItemList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return siteItemList.get(position).getSiteItemName();
        }
        @Override
        public int getCount() {
            return siteItemList.size();
        }
        @Override
        public Fragment getItem(int position) {
            return DetailSitePageFragment.newInstance(siteItemList.get(position).getID(), position);
        }
    }



    /**
     * Creates a cached thread pool on first use, or again after shutdown, so a call after
     * onDestroy starts a new pool instead of failing.
     */
    private  ExecutorService createExecutor() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }
    /**
     * Uses the same date and flag gate as executeCheckUpdateData, but enqueues the request
     * straight away and calls CheckUpdate from the Retrofit callback itself.
     */
    private void ExecuteCheckUpdateData() {
        if (settings.getCheckUpdate() || Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(new Date(), String.valueOf(settings.getUpdateCheckDate()))) {
            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
            Call<SitesSource> call = apiService.getSiteListByCountry(settings.getCountryCodeSelected());
            call.enqueue(new Callback<SitesSource>() {
                @Override
                public void onResponse(Call<SitesSource> call, Response<SitesSource> response) {
                    if (response.isSuccessful()) {
                        SitesSource siteSource = response.body();
                        CheckUpdate(siteSource);

                    }
                }

                @Override
                public void onFailure(Call<SitesSource> call, Throwable t) {
                }
            });
        }
    }
    /**
     * Proceeds only when the server version is higher than both the local version and the ignored
     * version. For example, server 5, local 4 and ignore 4 proceed, while ignore 5 stops here. It
     * then builds comma-separated lists of new, updated and deleted site names for the dialog.
     */
    private void CheckUpdate(SitesSource siteSource) {
        if (siteSource != null) {
            databaseServerVersion = siteSource.version;
            int databaseLocalVersion = settings.getDatabaseVersion();
            int databaseVersionIgnoreKey = settings.getDatabaseVersionIgnoreKey();

            if (databaseServerVersion > databaseLocalVersion && databaseVersionIgnoreKey < databaseServerVersion) {
                String sAdd = "", sUpdate = "", sDelete = "";
                // Converts the server list only once per activity instance; later checks reuse
                // siteListUpdate.
                if (siteListUpdate.size() == 0) {
                    getContentToUpdate(siteSource);
                }

                for (Site site : siteListUpdate) {
                    // Modify code 0 counts as new only if the site is not stored yet, code 1
                    // counts as an update and code 2 as a delete only if it is stored; other
                    // combinations are not listed.
                    if (site.getModify() == 0 && !databaseHelper.checkSiteExist(site)) {
                        sAdd += site.GetSiteName() + ",";
                        continue;
                    }
                    if (site.getModify() == 1 && databaseHelper.checkSiteExist(site)) {
                        sUpdate += site.GetSiteName() + ",";
                        continue;
                    }
                    if (site.getModify() == 2 && databaseHelper.checkSiteExist(site)) {
                        sDelete += site.GetSiteName() + ",";
                    }
                }

                // A stored default site whose URL is absent from the server list is queued in
                // siteDeleteLocal and named under Delete. Non-default sites are left alone.
                for (Site site : databaseHelper.getAllSite()) {
                    if (!Contains(siteListUpdate, site.GetSiteURL())) {
                        if (site.GetIsDefault() == 1) {
                            siteDeleteLocal.add(site);
                            sDelete += site.GetSiteName() + ",";
                        }
                    }

                }
                // Drops the trailing comma, so "A,B," becomes "A,B"; an empty list stays empty.
                sAdd = sAdd.length() > 0 ? sAdd.substring(0, sAdd.length() - 1) : sAdd;// remove the last comma
                sUpdate = sUpdate.length() > 0 ? sUpdate.substring(0, sUpdate.length() - 1) : sUpdate;// remove the last comma
                sDelete = sDelete.length() > 0 ? sDelete.substring(0, sDelete.length() - 1) : sDelete;// remove the last comma
                String sContenUpdate = String.format("\n - New: %1$s \n - Update: %2$s \n - Delete: %3$s \n", sAdd, sUpdate, sDelete);
                // runOnUiThread lets this method be called from either the callback thread or an
                // executor thread.
                runOnUiThread(() -> showUpdateDialog(sContenUpdate, siteSource));


            }
        }

    }

    /**
     * Shows the update summary with three buttons. Update now applies the changes, Remind later
     * only dismisses so the next check asks again, and No thanks stores the server version as the
     * ignore key so CheckUpdate stays quiet until a higher version appears.
     */
    private void showUpdateDialog(String finalSContenUpdate, SitesSource siteSource) {
        // Check if activity is valid
        if (activity == null || activity.isFinishing()) {
            // A finishing activity cannot host a dialog, so the update prompt is skipped.
            return;
        }
        
        LayoutInflater inflater = LayoutInflater.from(activity);
        View viewUpdate = inflater.inflate(R.layout.update_database, null);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        alertDialogBuilder.setView(viewUpdate);
        alertDialogBuilder.setTitle(R.string.update_now);
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        TextView title = (TextView) viewUpdate.findViewById(R.id.txtTitle);
        title.setText(R.string.update_message);
        Button btnNow = (Button) viewUpdate.findViewById(R.id.btnUpdateNow);
        btnNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stamps the check date again and makes sure siteListUpdate is filled before the
                // apply task reads it.
                settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
                if (siteListUpdate.size() == 0) {
                    getContentToUpdate(siteSource);
                }
                alertDialog.dismiss();
                // The task shows a non-cancelable progress dialog in onPreExecute, applies the
                // database changes in doInBackground and rebuilds the pager and drawer in
                // onPostExecute before closing the dialog.
                new BackgroundTaskAsyncCoroutine<Void, Integer, String>() {
                    private ProgressDialog progressDialog = new ProgressDialog(activity);
                    ProgressDialog mDialog;
                    
                    @Override
                    public void onPreExecute() {
                        mDialog = new ProgressDialog(activity);
                        mDialog.setMessage(getResources().getString(R.string.updating_newspaper));
                        mDialog.setCancelable(false);
                        mDialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    public void onPostExecute(String result) {
                        // Update UI on main thread
                        siteItemList = databaseHelper.GetAllSiteCompactItem();
                        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), siteItemList);
                        pager.setAdapter(viewPageAdapter);
                        tabs.setViewPager(pager);
                        navDrawerItems = new ArrayList<NavDrawerItem>();
                        for (SiteItem item : siteItemList) {
                            navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
                        }
                        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
                        mDrawerList.setAdapter(adapter);
                        mDialog.dismiss();
                        super.onPostExecute(result);
                    }

                    // A local item counts as still on the server only when both its URL and its
                    // name match an item in the server list.
                    private boolean checkSiteItemIsExist(SiteItem siteItemLocal,  ArrayList<SiteItem> siteArrayList) {
                        for (SiteItem siteItem : siteArrayList) {
                            if (siteItem.getSiteItemURL().equals(siteItemLocal.getSiteItemURL()) && siteItem.getSiteItemName().equals(siteItemLocal.getSiteItemName())) {
                                return true;
                            }
                        }
                        return false;
                    }
                    
                    @Override
                    public String doInBackground(Void... voids) {
                        try{
                            // Local default sites that the server no longer lists are removed
                            // before the server entries are processed.
                            for (Site site : siteDeleteLocal) {
                                databaseHelper.DeleteSite(site);
                            }

                            for (Site site : siteListUpdate) {
                                Site siteLocal = databaseHelper.getSiteByURL(site.GetSiteURL());
                                if (siteLocal == null && site.getModify() != 0) continue; // update/delete of a newspaper not stored here
                                // Modify code 2 removes the stored site that has this URL.
                                if (site.getModify() == 2) {// delete
                                    databaseHelper.DeleteSite(siteLocal);
                                    continue;
                                }

                                // For an update, local items missing from the server's item list
                                // are deleted, then every server item is inserted under the local
                                // site's ID.
                                if (site.getModify() == 1) {//update
                                    ArrayList<SiteItem> siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteLocal.getID());
                                    for (SiteItem siteItemLocal : siteItemArrayList) {
                                        if(checkSiteItemIsExist(siteItemLocal, site.getSiteItemList()) == false) {
                                            databaseHelper.DeleteSiteItem(siteItemLocal);
                                        }
                                    }

                                    for(SiteItem siteItem : site.getSiteItemList()) {
                                        siteItem.setSiteID(siteLocal.getID());
                                        databaseHelper.InsertSiteItem(siteItem);
                                    }

                                    continue;
                                }

                                // Any other entry is inserted only if it is not stored yet. Its
                                // icon path points to a favicon service for the site URL, and its
                                // position goes after the current maximum; for example, a maximum
                                // of 7 gives 8. The inserted site's ID is then given to each of
                                // its items.
                                if (!databaseHelper.checkSiteExist(site)) {
                                    site.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url=" + site.GetSiteURL());
                                    site.SetPosition(databaseHelper.GetMaxSitePosition() + 1);
                                   site = databaseHelper.InsertSite(site);
                                    for(SiteItem siteItem : site.getSiteItemList()) {
                                        siteItem.setSiteID(site.getID());
                                        databaseHelper.InsertSiteItem(siteItem);
                                    }
                                }
                            }
                            // The new version is saved and the flag cleared only when no exception
                            // occurs first. An exception is just logged, which leaves the local
                            // version unchanged, so the update is offered again.
                            settings.setDatabaseVersion(databaseServerVersion);
                            settings.setCheckUpdate(false);
                        } catch(Exception ex) {
                            Log.e("MY_APP_TAG_ERROR", ex.getMessage());
                        }
                        return null;
                    }
                }.execute();
            }
        });

        Button btnRemindLate = (Button) viewUpdate.findViewById(R.id.btnRemindLate);
        btnRemindLate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button btnNoThanks = (Button) viewUpdate.findViewById(R.id.btnNoThanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the server version as ignored makes CheckUpdate's ignore comparison
                // fail until the server version rises.
                settings.setDatabaseVersionIgnoreKey(databaseServerVersion);
                alertDialog.dismiss();
            }
        });

        TextView txtContent = (TextView) viewUpdate.findViewById(R.id.txtMoreDetail);
        txtContent.setText(finalSContenUpdate);

        alertDialog.show();
    }

    /**
     * Converts each server entry into a Site with a list of SiteItems, numbering positions upward
     * from the current maximum site position; for example, with a maximum of 7 the entries get 7,
     * 8, 9 and so on. An entry with isLeaf 0 gets one item per feed, positioned by index. Any
     * other entry becomes a single item built from the entry itself.
     */
    private void getContentToUpdate(SitesSource siteSource) {
        int position = databaseHelper.GetMaxSitePosition();
        for (SitesSource.SiteSource site : siteSource.getSites()) {
            Site newsPaper = new Site();
            newsPaper.SetSiteName(site.getName());
            newsPaper.SetSiteURL(site.getUrl());
            newsPaper.SetIsDefault(site.is_default());
            newsPaper.setModify(site.getModify());
            newsPaper.SetSiteIconPath(site.getIcon());
            newsPaper.SetPosition(position);
            newsPaper.setCountryCode(settings.getCountryCodeSelected());
            site.getIcon();

            siteListUpdate.add(newsPaper);
            position++;
            if (site.isLeaf() == 0) {
                SitesSource.SiteItemSource[] siteItems = site.getfeeds();
                ArrayList<SiteItem> siteItem = new ArrayList<>();
                int index = 0;
                for (SitesSource.SiteItemSource item : siteItems) {
                    SiteItem siteItemSource = new SiteItem();
                    // Site IDs set here come from a Site that has not been stored yet;
                    // doInBackground sets each item's site ID again from the stored site before
                    // inserting it.
                    siteItemSource.setSiteID(newsPaper.getID());
                    siteItemSource.setSiteItemName(item.getName());
                    siteItemSource.setSiteItemURL(item.getUrl());
                    siteItemSource.setSiteItemNameBackup(item.getName());
                    siteItemSource.setSiteItemURLBackup(item.getUrl());
                    siteItemSource.setIsFavorite(item.isDirect());
                    siteItemSource.setIsSync(0);
                    siteItemSource.setPosition(index);
                    siteItemSource.setIsDefault(1);
                    siteItemSource.setEncoding(item.getEncoding());
                    siteItemSource.setIsHide(0);
                    siteItem.add(siteItemSource);
                    index++;
                }
                newsPaper.setSiteItemList(siteItem);
            } else {
                ArrayList<SiteItem> siteItem = new ArrayList<>();
                SiteItem siteItemSource = new SiteItem();
                siteItemSource.setSiteID(newsPaper.getID());
                siteItemSource.setSiteItemName(site.getName());
                siteItemSource.setSiteItemURL(site.getUrl());
                siteItemSource.setSiteItemNameBackup(site.getName());
                siteItemSource.setSiteItemURLBackup(site.getUrl());
                siteItemSource.setIsFavorite(site.isDirect());
                siteItemSource.setIsSync(0);
                siteItemSource.setPosition(0);
                siteItemSource.setIsDefault(1);
                siteItemSource.setIsHide(0);
                siteItemSource.setEncoding(site.getEncoding());
                siteItem.add(siteItemSource);
                newsPaper.setSiteItemList(siteItem);
            }

        }
    }

    /**
     * Linear scan that reports whether any site in the list has exactly this URL string.
     */
    boolean Contains(List<Site> siteArrayList, String siteURL) {
        for (Site site : siteArrayList) {
            if (site.GetSiteURL().equals(siteURL))
                return true;
        }

        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through LocaleHelper.onAttach before being attached, so the
        // activity's resources follow whatever locale that helper applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return true;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

    }

}
