package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.fenrivik.philippinesnews.Model.Constanst;
import com.fenrivik.philippinesnews.Model.PagerSlidingTabStrip;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.fenrivik.philippinesnews.util.Utils;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: a navigation drawer, a search box in the action bar, and three tab pages
 * (newspapers, hot topics, trends) shown in a ViewPager that is tied to the tab strip.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    Activity activity;
    Settings settings;
    private DrawerLayout mDrawerLayout;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EdgeToEdgeHelper.apply(this, R.id.app_main);

        activity = MainActivity.this;
        settings = new Settings(activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu icon to the drawer. syncState() runs after the
        // listener is added so that the icon matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header view 0 is the first header of nav_view. The version line is filled in there.
        TextView textViewAppVersion = navigationView.getHeaderView(0).findViewById(R.id.textViewAppVersion);
        // If the package lookup fails, the version text stays as the layout left it and the error
        // is only logged.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textViewAppVersion.setText(String.format(getResources().getString(R.string.app_version), versionName));
        } catch (Exception e) {
            Log.e("MY_APP_TAG_ERROR", e.getMessage());
        }

        viewPager = findViewById(R.id.viewpager);
        // The adapter is set before tabs.setViewPager(viewPager), so the strip has pages and
        // titles to build its tabs from.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        tabs = findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header));
        tabs.setDividerColor(getResources().getColor(R.color.feed_footer));
        tabs.setTextColor(getResources().getColor(R.color.text_color));
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The searchable configuration comes from this activity's own component name, so submitted
        // queries follow the search setup declared for MainActivity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The compact-layout choice (0) is stored before switching. finish() removes this screen,
        // so Back does not return to the full layout.
        if (id == R.id.action_switch) {
            settings.setFullLayout(0);
            Intent intent = new Intent(activity, CompactSiteActivity.class);
            Utils.CustomStartActivity(activity, intent);
            finish();
            return true;
        }
        if (id == R.id.action_settings) {
            Intent intent = new Intent(activity, UserSettingActivity.class);
            Utils.CustomStartActivity(activity, intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The drawer closes for every item, including ids that fall through and return false.
        mDrawerLayout.closeDrawer(GravityCompat.START);

        if (id == R.id.action_settings) {
            Intent intent = new Intent(activity, UserSettingActivity.class);
            Utils.CustomStartActivity(activity, intent);
            return true;
        } else if (id == R.id.nav_favorite) {
            Intent intent = new Intent(activity, FavoriteArticlesActivity.class);
            Utils.CustomStartActivity(activity, intent);
            return true;
        } else if (id == R.id.nav_addmore) {
            Intent intent = new Intent(activity, SelectCountryActivity.class);
            intent.putExtra(Constanst.ADD_NEWSPAPERS, true);
            Utils.CustomStartActivity(activity, intent);
            return true;
        } else if (id == R.id.nav_rate) {
            final String appPackageName = activity.getPackageName();
            // The market: URI needs an app-store app to handle it. The share text uses the web
            // address instead, so any recipient can open it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            Utils.CustomStartActivity(activity, intent);
            return true;
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            // Share text layout: a newline, a space, the recommend_app string, two newlines, then
            // the store address ending in "?id=" plus this package name.
            String shareText = "\n " + activity.getString(R.string.recommend_app) + "\n\n";
            shareText = shareText + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // createChooser shows the app picker every time, even if the user has set a default
            // app for ACTION_SEND.
            Utils.CustomStartActivity(activity, Intent.createChooser(sendIntent, "choose one"));
            return true;
        } else if (id == R.id.nav_contact) {
            // Any failure while building the contact dialog is only logged. The item still counts
            // as handled.
            try {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle(R.string.app_name);
                // The parent is null because AlertDialog supplies the container for this view.
                View view = getLayoutInflater().inflate(R.layout.contact_custom_layout, null);
                alertDialog.setView(view);

                LinearLayout linear_layout_phone = view.findViewById(R.id.layout_phone);
                linear_layout_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call, so it needs no call permission.
                        i.setData(Uri.parse("tel:" + activity.getString(R.string.support_phone)));
                        Utils.CustomStartActivity(activity, i);
                    }
                });

                LinearLayout linear_layout_email = view.findViewById(R.id.layout_email);
                linear_layout_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent Email = new Intent(Intent.ACTION_SENDTO);
                            // SENDTO with a bare "mailto:" limits the picker to email apps. The
                            // recipient goes in EXTRA_EMAIL.
                            Email.setData(Uri.parse("mailto:"));
                            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                            // Example subject: app name, " Version: 1.2 - ", then the feed_back
                            // string.
                            Email.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name) + " Version: " +
                                    activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " - " + activity.getResources().getString(R.string.feed_back));
                            Utils.CustomStartActivity(activity, Intent.createChooser(Email, activity.getResources().getString(R.string.feed_back)));
                        } catch (Exception e) {
                            Log.e("MY_APP_TAG_ERROR", e.getMessage());
                        }
                    }
                });
                alertDialog.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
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
            // If the version lookup fails, the About dialog still shows its title and OK button
            // but no message.
            TextView msg = new TextView(activity);
            try {
                // The positional %1$s, %2$s and %3$s fill the app line (name plus version), the
                // email line and the phone line.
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
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return true;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any resource is read, makes every string on this
        // screen (tab titles included) use LocaleHelper's locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * FragmentPagerAdapter keeps the created fragments in the FragmentManager and calls getItem
     * only when a position has none yet. getCount, getPageTitle and getItem must agree on the
     * three positions.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) return getResources().getString(R.string.site_list);
            if (position == 1) return getResources().getString(R.string.hot_topic);
            // Any position other than 0 or 1 gets the trend title. With getCount() at 3, that is
            // only position 2.
            return getResources().getString(R.string.trend);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) return SiteListFragment.newInstance();
            if (position == 1) return HotTopicFragment.newInstance();
            return HotTrendFragment.newInstance();
        }
    }

    // The newspapers page: every stored newspaper with its favicon; a tap opens it, the row menu edits or deletes it.
    public static class SiteListFragment extends Fragment {
        Activity activity;
        DatabaseHelper databaseHelper;
        ListView listView;
        List<Site> siteList = new ArrayList<>();

        /**
         * The framework needs this public no-argument constructor to re-create the fragment after
         * a configuration change or a process restart.
         */
        public SiteListFragment() {
        }

        public static SiteListFragment newInstance() {
            return new SiteListFragment();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            activity = getActivity();
            databaseHelper = DatabaseHelper.getInstance(activity);
            View rootView = inflater.inflate(R.layout.content_main, container, false);
            listView = rootView.findViewById(R.id.siteList);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // siteList is the same list the current adapter was built from, so the clicked
                    // position maps to the same Site.
                    Site site = siteList.get(position);
                    Intent intent = new Intent(activity, DetailSiteActivity.class);
                    // "SITE_ID" is the extra key the detail and edit screens read.
                    intent.putExtra("SITE_ID", site.getID());
                    Utils.CustomStartActivity(activity, intent);
                }
            });
            return rootView;
        }

        /**
         * Reloading on every resume shows newspapers that were added, edited or deleted on other
         * screens.
         */
        @Override
        public void onResume() {
            super.onResume();
            loadSites();
        }

        private void loadSites() {
            siteList = databaseHelper.getAllSite();
            // Each load builds a new adapter, so the list returns to the top.
            listView.setAdapter(new SiteListAdapter(activity, siteList));
        }

        private class SiteListAdapter extends ArrayAdapter<Site> {
            private LayoutInflater inflater;

            public SiteListAdapter(Context context, List<Site> objects) {
                super(context, R.layout.site_list_rows, objects);
                inflater = LayoutInflater.from(context);
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Row views are recycled, so each field and the popup listener are set again for
                // every position.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.site_list_rows, parent, false);
                }
                // final lets the popup listener keep the Site this row was bound to.
                final Site site = getItem(position);

                TextView txtSiteName = convertView.findViewById(R.id.txtSiteName);
                ImageView imgSiteImage = convertView.findViewById(R.id.imgSiteImage);
                final ImageView imageViewPopup = convertView.findViewById(R.id.button_popup);

                txtSiteName.setText(site.GetSiteName());
                // If the icon fails to load, ic_news is shown instead.
                Glide.with(getContext()).load(site.GetSiteIconPath()).error(R.drawable.ic_news).into(imgSiteImage);

                imageViewPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(activity, imageViewPopup);
                        popup.getMenuInflater().inflate(R.menu.site_list_menu_main, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                int id = item.getItemId();
                                if (id == R.id.popup_menu_item_edit) {
                                    Intent editIntent = new Intent(activity, EditSiteActivity.class);
                                    editIntent.putExtra("SITE_ID", site.getID());
                                    Utils.CustomStartActivity(activity, editIntent);
                                    return true;
                                }
                                if (id == R.id.popup_menu_item_delete) {
                                    // After the delete, the toast still uses the captured Site, so
                                    // the deleted name is shown.
                                    databaseHelper.DeleteSite(site);
                                    loadSites();
                                    Toast.makeText(activity, String.format(getResources().getString(R.string.delete_newspaper_success), site.GetSiteName()), Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                                return false;
                            }
                        });
                        popup.show();
                    }
                });
                return convertView;
            }
        }
    }
}
