/*
 * Shows one article page in an in-app WebView, with its title in the toolbar and a menu item that
 * hands the same URL to an outside app. The URL and title arrive as the FEED_URL and
 * FEED_TITLE_KEY extras.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.LocaleHelper;
import com.fenrivik.philippinesnews.util.Utils;

public class ShowWebViewActivity extends AppCompatActivity {
    /**
     * Holds the same object as this, passed to Utils.CustomStartActivity.
     */
    Activity activity;
    WebView webView;
    String feedUrl;
    String feedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Must run after setContentView, because it looks up webview_main by id.
        EdgeToEdgeHelper.apply(this, R.id.webview_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
        activity = this;

        feedUrl = getIntent().getStringExtra("FEED_URL");
        feedTitle = getIntent().getStringExtra("FEED_TITLE_KEY");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(feedTitle);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link taps inside this WebView instead of launching a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(feedUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        } else if (id == R.id.open_default) {
            // ACTION_VIEW lets the system choose a browser or another app for the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedUrl));
            Utils.CustomStartActivity(activity, intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the chosen language is in place when the layout and
        // strings load.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
