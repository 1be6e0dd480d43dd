/*
 * Lets the user manage the feed entries (SiteItem rows) of one Site, chosen by the SITE_ID intent
 * extra and read through DatabaseHelper. Adding, editing, hiding and resetting entries all start
 * from dialogs. Add and edit first check the URL with Utitlites.checkFeedContent on a background
 * AsyncTask before writing. After each database write the activity reloads the visible items,
 * gives that list to the SiteItemDynamicListView and builds a new CustomSiteItemListAdapter, so
 * siteItemArrayList, listView and customSiteListAdapter are replaced together. Tapping a row opens
 * the edit dialog, and each row's popup button offers edit, delete and a reordering hint.
 */
package com.fenrivik.philippinesnews;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.Model.SiteItemDynamicListView;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.NetworkClient;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;

import java.util.HashMap;
import java.util.List;

public class EditSiteActivity extends AppCompatActivity {
    APIService apiService;
    Site siteSelected;
    /**
     * Visible items of the current site. The list view and the adapter are given this same
     * instance, and the click listener indexes into it by position, so every reload reassigns it
     * before rebuilding the adapter.
     */
    List<SiteItem> siteItemArrayList;
    /**
     * Holds this activity so anonymous listeners, the AsyncTask and the inner adapter can use it
     * as a Context.
     */
    EditSiteActivity activity;
    SiteItemDynamicListView listView;
    CustomSiteItemListAdapter customSiteListAdapter;
    DatabaseHelper databaseHelper;
    /**
     * Site whose items are queried, updated and inserted by every path in this activity.
     */
    int siteID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_site);
        EdgeToEdgeHelper.apply(this, R.id.layout_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        activity = this;

        apiService = NetworkClient.getRetrofit(this).create(APIService.class);

        databaseHelper = DatabaseHelper.getInstance(this);
        // Falls back to 1 when the intent carries no SITE_ID extra.
        siteID = this.getIntent().getIntExtra("SITE_ID", 1);

        // The loaded Site is read straight away for the toolbar title and later for the reset
        // confirmation text.
        siteSelected = databaseHelper.getSiteByID(siteID);
        getSupportActionBar().setTitle(siteSelected.GetSiteName());

        siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);

        listView = findViewById(R.id.editSiteList);
        // The list view and the adapter below receive the same list object that onItemClick
        // indexes into.
        listView.setSiteList(siteItemArrayList, databaseHelper);
        customSiteListAdapter = new CustomSiteItemListAdapter(this, siteItemArrayList);

        listView.setAdapter(customSiteListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly onto siteItemArrayList because the adapter was built
                // from that list. Editing hands over the existing item, so isAddNew is false.
                SiteItem siteItem = siteItemArrayList.get(position);
                ShowEditDialog(siteItem.getSiteItemName(), siteItem.getSiteItemURL(), false, siteItem);
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_site_main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Add opens the same dialog with empty fields, isAddNew true and no SiteItem; the item is
        // created only after the URL check passes.
        if (id == R.id.action_add) {
            ShowEditDialog("", "", true, null);
            return true;
        }

        // Reset asks for confirmation first; nothing changes unless the user accepts.
        if (id == R.id.action_undo) {
            this.ResetSiteToDefault(siteSelected);
            return true;
        }

        // The toolbar up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * After confirmation, rewrites every item returned by getAllSiteItemsBySiteID for siteID. This
     * is a different query from the one used for display. Items with isDefault 0 are hidden and
     * items with isDefault 1 are shown again; any other value leaves isHide unchanged. Positions
     * are renumbered 0, 1, 2… in iteration order, and name and URL are copied back from their
     * backup fields. Example: default A, user-added B, hidden default C become A at 0 shown, B at
     * 1 hidden, C at 2 shown. The parameter is used only for the message text.
     */
    private void ResetSiteToDefault(Site siteSelected) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.reset_to_default)
                .setMessage(String.format(this.getResources().getString(R.string.reset_confirm), siteSelected.GetSiteName()))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        int siteItemPosition = 0;
                        for (SiteItem siteItem : databaseHelper.getAllSiteItemsBySiteID(siteID)) {
                            if (siteItem.getIsDefault() == 0) {
                                siteItem.setIsHide(1);
                            } else if (siteItem.getIsDefault() == 1) {
                                siteItem.setIsHide(0);
                            }
                            siteItem.setPosition(siteItemPosition);
                            siteItem.setSiteItemName(siteItem.getSiteItemNameBackup());
                            siteItem.setSiteItemURL(siteItem.getSiteItemURLBackup());
                            databaseHelper.UpdateSiteItem(siteItem);
                            siteItemPosition++;
                        }
                        // Re-query rather than patch the old list, so hidden and renumbered items
                        // show as the database now holds them.
                        siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);
                        listView.setSiteList(siteItemArrayList, databaseHelper);
                        customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
                        listView.setAdapter(customSiteListAdapter);
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * isAddNew chooses between inserting a new item and updating siteItem, which is null when
     * adding. Title and URL prefill the fields. The method calls itself again to reopen the form
     * after a failed check, passing the text typed so far.
     */
    private void ShowEditDialog(final String title, final String URL, final boolean isAddNew, final SiteItem siteItem) {
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_add_item, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(view);

        final EditText txtTitle = view.findViewById(R.id.title);
        final EditText txtURL = view.findViewById(R.id.url);
        txtTitle.setText(title);
        txtURL.setText(URL);
        // The shared dialog layout is used for both add and edit, and the URL field is always
        // needed here.
        txtURL.setVisibility(View.VISIBLE);

        // Not cancelable, so back or an outside touch cannot close it; only Save or Cancel can.
        // Save dismisses the dialog before validation runs, which is why failed checks reopen it.
        builder.setCancelable(false)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // Only an empty title is rejected; whitespace-only text passes.
                        // Acknowledging the alert reopens the form with the current input, and
                        // return skips the URL check and the save.
                        if (txtTitle.getText().length() == 0) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(getResources().getString(R.string.empty))
                                    .setMessage(getResources().getString(R.string.title_not_empty))
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            ShowEditDialog(txtTitle.getText().toString(), txtURL.getText().toString(), isAddNew, siteItem);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                            txtTitle.setFocusable(true);
                            return;
                        }
                        // Same handling for an empty URL, checked only after the title passed.
                        if (txtURL.getText().length() == 0) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(getResources().getString(R.string.empty))
                                    .setMessage(getResources().getString(R.string.url_not_empty))
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            ShowEditDialog(txtTitle.getText().toString(), txtURL.getText().toString(), isAddNew, siteItem);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                            txtURL.setFocusable(true);
                            return;
                        }

                        // THREAD_POOL_EXECUTOR runs the check alongside other AsyncTasks instead
                        // of queuing it on the default serial executor.
                        try {
                            new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txtURL.getText().toString());
                        } catch (Exception e) {
                            Log.e("MY_APP_TAG_ERROR", e.getMessage());
                        }
                    }

                    // Local class inside the Save listener, so it captures txtTitle, txtURL,
                    // isAddNew and siteItem from the enclosing method and the activity's fields.
                    class MyAsyncTask extends AsyncTask<String, Void, Boolean> {
                        private ProgressDialog progressDialog = new ProgressDialog(activity);
                        ProgressDialog mDialog;

                        @Override
                        protected void onPreExecute() {
                            // Created and shown on the UI thread before the background check
                            // starts. Because it is cancelable the user can close it, but the task
                            // still finishes and onPostExecute still runs.
                            mDialog = new ProgressDialog(activity);
                            mDialog.setMessage(getResources().getString(R.string.checking_feed_content));
                            mDialog.setCancelable(true);
                            mDialog.show();
                        }

                        @Override
                        protected Boolean doInBackground(String... urls) {
                            // Runs off the main thread; urls[0] is the URL text passed to
                            // executeOnExecutor.
                            return Utitlites.checkFeedContent(activity, urls[0]);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            mDialog.dismiss();
                            // Edit path: on success the existing SiteItem is changed in place and
                            // written with UpdateSiteItem.
                            if (!isAddNew) {
                                if (result) {
                                    siteItem.setSiteItemName(txtTitle.getText().toString());
                                    siteItem.setSiteItemURL(txtURL.getText().toString());
                                    databaseHelper.UpdateSiteItem(siteItem);
                                    siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);
                                    listView.setSiteList(siteItemArrayList, databaseHelper);
                                    customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
                                    listView.setAdapter(customSiteListAdapter);
                                    Toast.makeText(activity, R.string.saved_success, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(activity, String.format(getResources().getString(R.string.url_feed_invalid), txtURL.getText().toString()), Toast.LENGTH_LONG).show();
                                    // On an invalid feed the form reopens with the typed values so
                                    // the user can correct them; nothing has been written.
                                    ShowEditDialog(txtTitle.getText().toString(), txtURL.getText().toString(), false, siteItem);
                                }
                            } else {
                                if (result) {
                                    // This new local shadows the captured siteItem, which is null
                                    // when adding.
                                    SiteItem siteItem = new SiteItem();
                                    siteItem.setSiteItemName(txtTitle.getText().toString());
                                    siteItem.setSiteItemURL(txtURL.getText().toString());
                                    siteItem.setIsDefault(0);
                                    // Appended after the highest stored position. For example, a
                                    // maximum of 7 gives 8.
                                    siteItem.setPosition(databaseHelper.GetMaxSitePosition() + 1);
                                    siteItem.setSiteID(siteID);
                                    databaseHelper.InsertSiteItem(siteItem);
                                    siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);

                                    listView.setSiteList(siteItemArrayList, databaseHelper);
                                    customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
                                    listView.setAdapter(customSiteListAdapter);

                                    Toast.makeText(activity, R.string.saved_success, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(activity, String.format(getResources().getString(R.string.url_feed_invalid), txtURL.getText().toString()), Toast.LENGTH_LONG).show();
                                    // Reopens in add mode; the captured siteItem passed here is
                                    // null.
                                    ShowEditDialog(txtTitle.getText().toString(), txtURL.getText().toString(), true, siteItem);
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel only closes the dialog; no check runs and nothing is
                                // written.
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // All string lookups in this activity go through the context returned by
        // LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Adapter over one snapshot of items, rebuilt after each reload. mIdMap gives each SiteItem
     * object its index at construction time, and those indexes become the stable ids reported to
     * the list view.
     */
    public class CustomSiteItemListAdapter extends BaseAdapter {
        private List<SiteItem> listData;
        private LayoutInflater layoutInflater;
        HashMap<SiteItem, Integer> mIdMap = new HashMap<SiteItem, Integer>();
        final int INVALID_ID = -1;

        /**
         * The map is filled once, here. Later changes to listData are not reflected in mIdMap.
         */
        public CustomSiteItemListAdapter(Context context, List<SiteItem> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
            for (int i = 0; i < listData.size(); ++i) {
                mIdMap.put(listData.get(i), i);
            }
        }

        public int getCount() {
            return listData.size();
        }

        public Object getItem(int position) {
            return listData.get(position);
        }

        /**
         * Positions outside the map's size return -1, the same value as INVALID_ID. Otherwise the
         * id is the item's index when the adapter was built; for example, position 2 of a fresh
         * adapter returns 2.
         */
        public long getItemId(int position) {
            if (position < 0 || position >= mIdMap.size()) {
                return -1;
            }
            Object item = getItem(position);
            return mIdMap.get(item).intValue();
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * Inflates a row and its ViewHolder only when there is no recycled view; recycled rows
         * reuse the holder stored in the tag. Either way the name and id are rebound below.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SiteItem siteItem = listData.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.edit_site_rows, null);
                holder = new ViewHolder();
                holder.siteName = (TextView) convertView.findViewById(R.id.txtSiteName);
                holder.imageViewPopup = (ImageView) convertView.findViewById(R.id.button_popup);
                holder.siteIdTemp = new TextView(activity);
                final ViewHolder rowHolder = holder;
                // Attached once per inflated row, so it cannot capture position. It reads the item
                // id that was last bound into rowHolder.siteIdTemp and loads a fresh SiteItem from
                // the database by that id.
                holder.imageViewPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Creating the instance of PopupMenu
                        SiteItem siteItemPopup = databaseHelper.getSiteItemsByID(Integer.parseInt(rowHolder.siteIdTemp.getText().toString()));

                        // Anchored to this row's popup button.
                        PopupMenu popup = new PopupMenu(activity, rowHolder.imageViewPopup);
                        //Inflating the Popup using xml file
                        popup.getMenuInflater().inflate(R.menu.site_list_popup, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {
                                int id = item.getItemId();

                                // Opens the shared dialog in edit mode with the values loaded from
                                // the database.
                                if (id == R.id.popup_menu_item_edit) {
                                    // edit site
                                    ShowEditDialog(siteItemPopup.getSiteItemName(), siteItemPopup.getSiteItemURL(), false, siteItemPopup);
                                    return true;
                                }

                                // Asks for confirmation, then hides the item.
                                if (id == R.id.popup_menu_item_delete) {
                                    // delete site
                                    DeleteSiteItem(siteItemPopup);
                                    return true;
                                }

                                // Only shows a hint message; the menu item does not move anything
                                // itself.
                                if (id == R.id.popup_menu_item_reodering) {
                                    // re-ordering
                                    Toast.makeText(activity, R.string.reordering_item, Toast.LENGTH_SHORT).show();
                                    return true;
                                }

                                // Returning false lets other handlers process menu ids not handled
                                // above.
                                return false;
                            }
                        });
                        popup.show(); //showing popup menu
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Runs on every bind, so a recycled row shows the item now at this position.
            holder.siteName.setText(siteItem.getSiteItemName());
            // siteIdTemp is a TextView not placed in the row layout; it only stores the bound
            // item's id for the popup listener to parse.
            holder.siteIdTemp.setText(String.valueOf(siteItem.getID()));

            return convertView;
        }

        /**
         * A soft delete: the row is kept and isHide is set to 1, so the reload no longer shows it.
         * Reset to default can show it again if its isDefault is 1.
         */
        private void DeleteSiteItem(final SiteItem siteItem) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete)
                    .setMessage(String.format(getResources().getString(R.string.delete_confirm), siteItem.getSiteItemName()))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            siteItem.setIsHide(1);
                            databaseHelper.UpdateSiteItem(siteItem);
                            // Reload and rebuild in the same order as the other write paths, so
                            // the list view and the new adapter share one list.
                            siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);

                            listView.setSiteList(siteItemArrayList, databaseHelper);
                            customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
                            listView.setAdapter(customSiteListAdapter);
                            dialog.dismiss();
                            Toast.makeText(activity, String.format(getResources().getString(R.string.delete_title_success), siteItem.getSiteItemName()), Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }

        /**
         * Caches a row's views so recycled rows skip findViewById. siteIdTemp carries the bound
         * item's id.
         */
        class ViewHolder {
            TextView siteIdTemp;
            TextView siteName;
            ImageView imageViewPopup;
        }
    }
}
