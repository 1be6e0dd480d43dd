/*
 * Shows one article inside the app. It reads the URL and site item id from the intent, fetches a
 * scraped copy through the scraper Retrofit API, and renders a shortened, dark-styled HTML version
 * in a WebView. If the request fails, the body is empty, or the content is too short or has no
 * "<article>" tag, it opens the URL in a custom tab and finishes instead. A shared executor looks
 * up the matching FeedData row to set the bookmark icon and to toggle it. onDestroy cancels the
 * pending request and shuts that executor down.
 */
package com.fenrivik.philippinesnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenrivik.philippinesnews.Model.FeedAdapter;
import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.article.ArticleScrappe;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.APIService;
import com.fenrivik.philippinesnews.network.ScrapperNetworkClient;
import com.fenrivik.philippinesnews.util.EdgeToEdgeHelper;
import com.fenrivik.philippinesnews.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleDetailActivity extends AppCompatActivity {

    private WebView webView;
    Button buttonReadFull;
    Activity activity;
    private ProgressBar progressBar;
    private ListView listView;
    APIService apiService;
    /**
     * Kept so that onDestroy can cancel the request if it is still in flight.
     */
    private Call<ArticleScrappe> articleCall;
    private ArrayList<FeedData> feedDataArrayList = new ArrayList<>();
    private FeedAdapter listAdapter;
    /**
     * Used only when the intent has no "FEED_URL" extra; otherwise it is replaced in onCreate
     * before the request is built.
     */
    private String ARTICLE_URL = "https://www.google.com.vn/";
    /**
     * Stays 0 unless the intent carries "SITE_ITEM_ID_KEY"; together with ARTICLE_URL it selects
     * the database row.
     */
    private int siteItemID = 0;
    /**
     * Null until the background lookup finishes, and still null if no row matches the site item id
     * and URL.
     */
    FeedData feedData;
    private DatabaseHelper databaseHelper;
    private ExecutorService executorService;
    Settings settings;

    TextView txtTitle, txtAuthor, txtPubDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        settings = new Settings(activity);

        // Created before super.onCreate, and reused by every later createExecutor call in this
        // activity.
        executorService = createExecutor();

        databaseHelper = DatabaseHelper.getInstance(this);

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("FEED_URL")) {
            ARTICLE_URL = intent.getStringExtra("FEED_URL");
        }
        if (intent.hasExtra("SITE_ITEM_ID_KEY")) {
            siteItemID = intent.getIntExtra("SITE_ITEM_ID_KEY", siteItemID);
        }
        setContentView(R.layout.activity_article_detail);
        EdgeToEdgeHelper.apply(this, R.id.article_detail_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // enable the Up button
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        ImageView image_favorite = findViewById(R.id.img_favorite);

        // Initialize UI components
        listView = findViewById(R.id.list_view);
        webView = findViewById(R.id.webViewArticle);
        progressBar = findViewById(R.id.loadingIndicator);
        txtTitle = findViewById(R.id.article_title);
        txtAuthor = findViewById(R.id.article_author);
        txtPubDate = findViewById(R.id.article_pub_date);
        buttonReadFull = findViewById(R.id.button_read_full);
        // Opens the original page in a custom tab and finishes this activity, so going back does
        // not return to the shortened copy.
        buttonReadFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabHelper customTabHelper = new CustomTabHelper();
                customTabHelper.openCustomTab(activity, ARTICLE_URL);
                finish();
            }
        });
        ImageView iconChrome = findViewById(R.id.icon_chrome);
        iconChrome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabHelper customTabHelper = new CustomTabHelper();
                customTabHelper.openCustomTab(activity, ARTICLE_URL);
                finish();
            }
        });
        ImageView img_share = findViewById(R.id.img_share);
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, ARTICLE_URL);
                Utils.CustomStartActivity(activity, Intent.createChooser(sendIntent, "choose one"));
            }
        });
        image_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Validation: ensure feedData exists
                    if (feedData == null) {
                        Toast.makeText(activity, "Article data not available", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The worker task only posts back to the UI thread. So the flag flip, the icon
                    // change and UpdateFeedData all run there, in that order. For example, an
                    // article with flag 0 becomes 1 and shows the filled icon; an article with
                    // flag 1 becomes 0 and shows the outline icon.
                    createExecutor().execute(() -> {
                        // Toggle favorite and update the icon
                        activity.runOnUiThread(() -> {
                            if (feedData.getIsFavorite() == 0) {
                                feedData.setIsFavorite(1);
                                image_favorite.setImageResource(R.drawable.ic_bookmark_fill);
                            } else {
                                feedData.setIsFavorite(0);
                                image_favorite.setImageResource(R.drawable.ic_bookmark);
                            }
                            // Perform database operation
                            databaseHelper.UpdateFeedData(feedData);
                        });
                    });

                } catch (Exception ex) {
                    // Handle exception
                }
            }
        });
        // The database lookup runs on a pool thread, and only the icon update is posted back to
        // the UI thread.
        createExecutor().execute(() -> {
            feedData = databaseHelper.getFeedDatabySiteItemIDAndUrl(siteItemID, ARTICLE_URL);
            activity.runOnUiThread(() -> {
                if (feedData != null) {
                    if (feedData.getIsFavorite() == 0) {
                        image_favorite.setImageResource(R.drawable.ic_bookmark);
                    } else {
                        image_favorite.setImageResource(R.drawable.ic_bookmark_fill);
                    }
                } else {
                    // With no stored row, the article is shown as not bookmarked.
                    image_favorite.setImageResource(R.drawable.ic_bookmark);
                }
            });
        });
        // WebView settings are applied before loadArticle, so they are in effect when the content
        // arrives.
        setupWebView();

        // Prepare and send the API request
        loadArticle();
    }

    /**
     * Returns the existing pool unless it is null or shut down. Every caller therefore shares one
     * cached pool, and a call made after shutdown gets a new pool.
     */
    private ExecutorService createExecutor() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }



    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        // setForceDark exists only from API 29 (Q) onward, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
        }
        // Setting a plain WebViewClient keeps link clicks inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * The spinner stays visible and the WebView stays hidden until a callback runs. Both callbacks
     * either reveal the content or leave the screen.
     */
    private void loadArticle() {
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // A new Retrofit service is built on each load from the scraper client, which was given
        // the application context in App.
        apiService = ScrapperNetworkClient.getRetrofit(this).create(APIService.class);
        Call<ArticleScrappe> call = apiService.getArticle(ARTICLE_URL, true);
        articleCall = call;
        call.enqueue(new Callback<ArticleScrappe>() {
            @Override
            public void onResponse(Call<ArticleScrappe> call, Response<ArticleScrappe> response) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // An unsuccessful HTTP status or an empty body leads straight to the custom-tab
                // fallback. In that case title, author and date are never set.
                if (!response.isSuccessful() || response.body() == null) {
                    CustomTabHelper customTabHelper = new CustomTabHelper();
                    customTabHelper.openCustomTab(activity, ARTICLE_URL);
                    finish();
                } else {
                    // Getting data from api
                    ArticleScrappe articleScrappe = response.body();

                    // Setting article data in the views
                    String resultContent = articleScrappe.content;
                    txtTitle.setText(articleScrappe.title);
                    txtAuthor.setText(articleScrappe.siteName);
                    if (articleScrappe.publishedTime != null) {
                        // Uses the short date and time style of the device's default locale.
                        String formattedDate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(articleScrappe.publishedTime);
                        txtPubDate.setText(formattedDate);
                    } else {
                        txtPubDate.setText("N/A");
                    }
                    // The content is rendered in-app only if it is longer than 500 characters and
                    // contains the exact text "<article>". For example, 400 characters with
                    // "<article>" falls back, and 600 characters whose tag is written "<article
                    // class=...>" also falls back, because contains matches the literal string.
                    if (resultContent == null
                            || resultContent.trim().isEmpty()
                            || resultContent.length() <= 500
                            || !resultContent.contains("<article>")) {
                        CustomTabHelper customTabHelper = new CustomTabHelper();
                        customTabHelper.openCustomTab(activity, ARTICLE_URL);
                        finish();
                    } else {
                        // The font size is the saved text size plus 3 pixels; for example, a saved
                        // size of 16 gives 19px in the CSS.
                        String wrappedContent = wrapHtmlForMobile(resultContent, articleScrappe.excerpt, settings.getTextSize() + 3);
                        webView.loadDataWithBaseURL(null, wrappedContent, "text/html", "UTF-8", null);
                        // The read-full button is shown only on this success path.
                        buttonReadFull.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onFailure(Call<ArticleScrappe> call, Throwable t) {
                if (call.isCanceled()) return; // the screen was left while loading
                // Only failures that were not cancelled reach here; the WebView stays hidden
                // because the activity finishes right away.
                progressBar.setVisibility(View.GONE);
                CustomTabHelper customTabHelper = new CustomTabHelper();
                customTabHelper.openCustomTab(activity, ARTICLE_URL);
                finish();
            }
        });
    }

    private void showError(String message) {
        String html = "<html><body><h3 style='color:red'>" + message + "</h3></body></html>";
        webView.loadData(html, "text/html", "UTF-8");
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Colors are fixed dark values in the CSS, whatever the app theme. The fontSize argument goes
     * straight into the body rule as pixels. The body holds only what extractArticlesWithExcerpt
     * returns.
     */
    private String wrapHtmlForMobile(String originalContent, String excerpt, int fontSize) {
        return "<!DOCTYPE html>" +
                "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style>" +
                "body { background-color: #121212; color: #ffffff; padding: 10px; font-size: " + fontSize + "px; line-height: 1.6; }" +
                "img { max-width: 100%; height: auto; }" +
                "a { color: #90caf9; }" +
                ".excerpt { font-style: italic; color: #aaaaaa; margin-bottom: 10px; }" +
                "blockquote { border-left: 4px solid #555; margin: 1em 0; padding: 0.5em 1em; color: #ccc; background-color: #1e1e1e; }" +
                "pre, code { background-color: #1e1e1e; color: #e0e0e0; padding: 4px; border-radius: 4px; }" +
                "</style>" +
                "</head><body>" +
                extractArticlesWithExcerpt(originalContent, excerpt) +
                "</body></html>";
    }

    /**
     * Builds the output from every <article> element in turn: it removes its h1 headings, trims
     * its paragraphs, puts the excerpt first, and appends its outer HTML. With no <article>
     * element the result is an empty string. A failure inside one article skips only that article;
     * a failure in parsing returns the fixed error paragraph.
     */
    public static String extractArticlesWithExcerpt(String htmlContent, String newExcerpt) {
        StringBuilder articlesContent = new StringBuilder();

        try {
            // A null excerpt becomes an empty string, so an empty excerpt paragraph is still
            // added.
            if (newExcerpt == null) {
                newExcerpt = "";
            }

            Document doc = Jsoup.parse(htmlContent);
            Elements articles = doc.select("article");

            for (Element article : articles) {
                try {
                    article.select("h1").remove();

                    // Keep only the first half of the paragraphs (at least one)
                    Elements paragraphs = article.select("p");
                    int totalParagraphs = paragraphs.size();

                    // For example, 7 paragraphs give 7/2 = 3, so indices 3 to 6 are removed and 3
                    // are kept. 1 paragraph gives max(1, 0) = 1, so it is kept. With 0 paragraphs
                    // the loop does nothing.
                    int startRemovingFrom = Math.max(1, totalParagraphs / 2);
                    for (int i = startRemovingFrom; i < totalParagraphs; i++) {
                        paragraphs.get(i).remove();
                    }

                    // text() sets the excerpt as plain text, so Jsoup escapes any markup in it on
                    // output. The "excerpt" class picks up the italic grey rule from
                    // wrapHtmlForMobile.
                    Element newExcerptElement = new Element("p").addClass("excerpt").text(newExcerpt);
                    article.prependChild(newExcerptElement);

                    articlesContent.append(article.outerHtml());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "<p>Error processing content.</p>";
        }

        return articlesContent.toString();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar Up arrow act like the back action.
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancelling makes Retrofit call onFailure with isCanceled true, and that callback then
        // returns early without opening a custom tab.
        if (articleCall != null) {
            articleCall.cancel();
        }
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        super.onDestroy();
    }
}
