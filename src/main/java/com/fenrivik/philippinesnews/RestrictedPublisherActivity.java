/*
 * Lists the restricted publishers stored through DatabaseHelper and lets the user add, rename and
 * delete them through dialogs. loadPublishers rereads the whole list from the database on create,
 * on every resume and after each successful save or delete. It swaps the new list into
 * publisherList and the adapter together, so a tapped position indexes the same list the adapter
 * draws. Row taps and the row popup's edit item lead to showPublisherDialog, and the popup's
 * delete item leads to deletePublisher; both write to the database and then reload.
 */
package com.fenrivik.philippinesnews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenrivik.philippinesnews.Model.RestrictedPublisher;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class RestrictedPublisherActivity extends AppCompatActivity {

    private DatabaseHelper databaseHelper;
    private ListView listView;
    private TextView txtEmpty;
    /**
     * Replaced wholesale by loadPublishers; the item click listener indexes it by position, so it
     * must always be the same list the adapter holds.
     */
    private List<RestrictedPublisher> publisherList = new ArrayList<>();
    private RestrictedPublisherAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restricted_publisher);

        // Apply edge-to-edge layout
        EdgeToEdgeHelper.apply(this, R.id.layout_main);

        Window window = this.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.restricted_publishers_title);
        }

        databaseHelper = DatabaseHelper.getInstance(this);
        listView = findViewById(R.id.restrictedPublisherList);
        txtEmpty = findViewById(R.id.txtEmpty);

        // No header views are added to this ListView, so the click position is a direct index into
        // publisherList.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            RestrictedPublisher publisher = publisherList.get(position);
            showEditDialog(publisher);
        });

        loadPublishers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first start reads the list twice; each later
        // resume refreshes it from the database.
        loadPublishers();
    }

    private void loadPublishers() {
        List<RestrictedPublisher> publishers = databaseHelper.getAllRestrictedPublishers();
        publisherList = publishers;

        // The adapter is built once; later loads reuse it and only hand it the new list.
        if (adapter == null) {
            adapter = new RestrictedPublisherAdapter(this, publisherList);
            listView.setAdapter(adapter);
        } else {
            // setList must come before notifyDataSetChanged, or getCount and getView would still
            // read the old list.
            adapter.setList(publishers);
            adapter.notifyDataSetChanged();
        }

        // The empty-state text and the list are always shown in opposite states, e.g. zero rows
        // shows only txtEmpty.
        txtEmpty.setVisibility(publisherList.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(publisherList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.restricted_publisher_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            showAddDialog();
            return true;
        }
        // The up arrow enabled in onCreate behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAddDialog() {
        showPublisherDialog(null, true);
    }

    private void showEditDialog(RestrictedPublisher publisher) {
        showPublisherDialog(publisher, false);
    }

    /**
     * existingPublisher is null for adds and isAdd picks insert or update. The dialog is not
     * cancelable, so only its two buttons close it.
     */
    private void showPublisherDialog(final RestrictedPublisher existingPublisher, final boolean isAdd) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.restricted_publisher_dialog, null);
        final EditText editPublisher = dialogView.findViewById(R.id.publisherName);

        if (!isAdd && existingPublisher != null) {
            editPublisher.setText(existingPublisher.getPublisherName());
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.restricted_publisher_name)
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // Trimmed, so a name of only spaces counts as empty and "  Foo " is saved as
                    // "Foo".
                    String publisherName = editPublisher.getText().toString().trim();
                    if (publisherName.isEmpty()) {
                        Toast.makeText(this, R.string.title_not_empty, Toast.LENGTH_SHORT).show();
                        // The positive button has already closed this dialog, so a fresh one is
                        // opened to let the user retry; for an edit it shows the stored name
                        // again.
                        showPublisherDialog(existingPublisher, isAdd);
                        return;
                    }

                    boolean success;
                    if (isAdd) {
                        // An insert result above zero counts as success; zero or a negative value
                        // is a failure.
                        success = databaseHelper.insertRestrictedPublisher(publisherName) > 0;
                        // Only after a failed insert is the name looked up, to pick the duplicate
                        // message; the reopened add dialog starts blank.
                        if (!success && databaseHelper.hasRestrictedPublisher(publisherName, null)) {
                            Toast.makeText(this, R.string.restricted_publisher_duplicate, Toast.LENGTH_SHORT).show();
                            showAddDialog();
                            return;
                        }
                    } else {
                        success = databaseHelper.updateRestrictedPublisher(existingPublisher.getId(), publisherName);
                        // For an edit the row's own id is passed as the second argument, where an
                        // add passes null; the reopened dialog shows the stored name, not the
                        // rejected one.
                        if (!success && databaseHelper.hasRestrictedPublisher(publisherName, existingPublisher.getId())) {
                            Toast.makeText(this, R.string.restricted_publisher_duplicate, Toast.LENGTH_SHORT).show();
                            showEditDialog(existingPublisher);
                            return;
                        }
                    }

                    // A failure not caught above also shows the duplicate message and reopens the
                    // matching dialog.
                    if (success) {
                        Toast.makeText(this, R.string.saved_success, Toast.LENGTH_SHORT).show();
                        loadPublishers();
                    } else {
                        if (isAdd) {
                            Toast.makeText(this, R.string.restricted_publisher_duplicate, Toast.LENGTH_SHORT).show();
                            showAddDialog();
                        } else {
                            Toast.makeText(this, R.string.restricted_publisher_duplicate, Toast.LENGTH_SHORT).show();
                            showEditDialog(existingPublisher);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * Asks for confirmation first; the list reloads only when the delete reports success, and a
     * failed delete shows nothing.
     */
    private void deletePublisher(final RestrictedPublisher publisher) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.delete_confirm, publisher.getPublisherName()))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    if (databaseHelper.deleteRestrictedPublisher(publisher.getId())) {
                        Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
                        loadPublishers();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Passes the context returned by LocaleHelper.onAttach to super in place of the base one,
        // so this activity resolves resources through it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Keeps a reference to the list it is given rather than a copy, and reads it on every getCount
     * and getView.
     */
    private class RestrictedPublisherAdapter extends BaseAdapter {

        private final LayoutInflater layoutInflater;
        private List<RestrictedPublisher> listData;

        RestrictedPublisherAdapter(Context context, List<RestrictedPublisher> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged for the ListView to
         * redraw.
         */
        void setList(List<RestrictedPublisher> listData) {
            this.listData = listData;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the publisher's database id, so the id passed to item click listeners is
            // that id, not the position.
            return listData.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when nothing is recycled; its views are cached in a
            // ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.restricted_publisher_row, parent, false);
                holder = new ViewHolder();
                holder.publisherName = convertView.findViewById(R.id.txtPublisherName);
                holder.popupButton = convertView.findViewById(R.id.button_popup);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RestrictedPublisher data = listData.get(position);
            holder.publisherName.setText(data.getPublisherName());

            // The listener is set again on every bind so a recycled row's button acts on the
            // publisher now shown, not the one it was first built for.
            holder.popupButton.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(RestrictedPublisherActivity.this, holder.popupButton);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.restricted_publisher_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> {
                    int id = item.getItemId();
                    if (id == R.id.popup_menu_item_edit) {
                        showEditDialog(data);
                        return true;
                    } else if (id == R.id.popup_menu_item_delete) {
                        deletePublisher(data);
                        return true;
                    }
                    // Any other menu item is left unhandled.
                    return false;
                });
                popup.show();
            });

            return convertView;
        }

        class ViewHolder {
            TextView publisherName;
            ImageView popupButton;
        }
    }
}
