/*
 * Robolectric tests for the favorites screen and for searching stored articles. Each test runs
 * against an emptied database and the backend URL from TestSupport. Articles are inserted straight
 * through DatabaseHelper by store. The tests then build activities with Robolectric and read back
 * the titles of their list rows. search sends the same ACTION_SEARCH intent a search widget would,
 * with the FAVORITE extra when asked. The tests check which rows are listed and in what order,
 * what a row click and a search started from Favorites launch, and that pull to refresh re-runs
 * the latest search intent.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Favorites (FavoriteArticlesActivity), search of stored articles (SearchResultsActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReadingFavoritesTest {
    /**
     * Backend base URL from TestSupport.backend(); every stored article link is built under it.
     */
    private String base;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.backend();
        // Each test starts from an emptied database, so the favorite lists and search results
        // depend only on the rows the test stores.
        TestSupport.resetDatabase();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserts an article under site 1 and site item 1, passing favorite (1 bookmarked, 0 not) as
     * the fourth argument. The link comes from the title with spaces turned into dashes: "Peso
     * weakens on import bill" gives base + "news/Peso-weakens-on-import-bill.html", so each title
     * gets its own link.
     */
    private void store(String title, String description, int favorite) {
        db.InsertFeedData(new FeedData(1, 1, 0, favorite, title, description, 0, "",
                base + "news/" + title.replace(' ', '-') + ".html", null, null));
    }

    /**
     * Returns row titles in adapter order. A list with no adapter yet gives an empty list instead
     * of failing, so an empty screen equals List.of() whether or not its adapter is set.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((FeedData) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Starts SearchResultsActivity with the query in SearchManager.QUERY and returns the listed
     * titles. With favorites true it adds the FAVORITE marker, the same one the favorites screen
     * puts on searches it starts.
     */
    private List<String> search(String query, boolean favorites) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        if (favorites) intent.putExtra("FAVORITE", "FAVORITE");
        intent.setClass(RuntimeEnvironment.getApplication(), SearchResultsActivity.class);
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        return titles(activity.findViewById(R.id.listFeed));
    }

    @Test
    public void favoritesListsBookmarkedArticlesAndOpensOne() {
        // Built before any article is stored: the explanatory label is visible and the list has no
        // rows.
        FavoriteArticlesActivity empty = Robolectric.buildActivity(FavoriteArticlesActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtFarivoteDesc).getVisibility());
        assertEquals(List.of(), titles(empty.findViewById(R.id.listFeed)));

        store("Peso steadies as central bank holds rates", "The peso closed flat.", 1);
        store("Typhoon signal raised over northern Luzon", "Wind signal No. 2.", 0);
        // Quick read is turned on; with it the row click below is expected to start
        // ArticleDetailActivity.
        new Settings(RuntimeEnvironment.getApplication()).setIsQuickRead(true);
        FavoriteArticlesActivity activity = Robolectric.buildActivity(FavoriteArticlesActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.txtFarivoteDesc).getVisibility());
        ListView list = activity.findViewById(R.id.listFeed);
        // Only the article stored with favorite 1 is listed; the typhoon story stored with 0 stays
        // out.
        assertEquals(List.of("Peso steadies as central bank holds rates"), titles(list));

        // opening goes through Utils.CustomStartActivity, which must not re-enter the startActivity override
        list.getAdapter().getView(0, null, list).findViewById(R.id.title).performClick();
        // getNextStartedActivity removes the intent it returns, so the search check further down
        // sees only the intent started after this one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        // Opening the bookmarked article stores it as read.
        assertEquals(1, db.getFeedDatabyIsFavorite(1).get(0).getIsRead());

        // a search started from Favorites (SearchView calls startActivity(Intent)) is marked to search favorites only
        activity.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "peso"));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("FAVORITE", search.getStringExtra("FAVORITE"));
    }

    @Test
    public void searchMatchesTitlesThenDescriptionsOnlyFavoritesWhenAskedAndNothingElse() {
        // "peso" is in the first and last stored titles, only in the second article's description,
        // and nowhere in the typhoon story. The matches ignore case, as the expected lists show.
        // The second and fourth articles are favorites.
        store("Peso steadies as central bank holds rates", "The central bank kept its key rate.", 0);
        store("Shares close higher led by banks", "Banks gained as the peso firmed.", 1);
        store("Typhoon signal raised over northern Luzon", "Wind signal No. 2.", 0);
        store("Peso weakens on import bill", "A bigger import bill.", 1);

        // newest title matches first, then description matches
        assertEquals(List.of("Peso weakens on import bill", "Peso steadies as central bank holds rates",
                "Shares close higher led by banks"), search("peso", false));
        // Favorites only: the fourth article (title match), then the second (description match);
        // the first title match drops out because it is not a favorite.
        assertEquals(List.of("Peso weakens on import bill", "Shares close higher led by banks"), search("peso", true));
        // A query found in no title and no description lists nothing.
        assertEquals(List.of(), search("volcano", false));
    }

    @Test
    public void pullToRefreshRepeatsTheLatestSearch() throws Exception {
        store("Peso steadies as central bank holds rates", "The peso closed flat.", 0);
        store("Typhoon signal raised over northern Luzon", "Wind signal No. 2.", 0);
        // setup() runs the first search, for "peso".
        ActivityController<SearchResultsActivity> controller = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "peso")
                        .setClass(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)).setup();
        // The refresh below must search with this delivered "typhoon" intent, not the "peso" one
        // the activity was started with, as the single typhoon title shows.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "typhoon"));
        // Triggers the swipe layout's refresh from the window's decor view through HotTopicTest's
        // helper.
        HotTopicTest.refresh(controller.get().getWindow().getDecorView(), R.id.activity_main_swipe_refresh_layout);
        assertEquals(List.of("Typhoon signal raised over northern Luzon"), titles(controller.get().findViewById(R.id.listFeed)));
    }
}
