/*
 * Builds StartupActivity over an empty or seeded database and checks which screen it opens next
 * and what its splash text shows. With no newspapers stored it goes to SelectCountryActivity. With
 * one stored, it shows that site's unread headline, counts the launch in Settings, and opens
 * MainActivity, or CompactSiteActivity when FullLayout is 0. storeSiteWithFeeds is static and
 * package-visible and takes any context.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.resetDatabase();
    }

    @Test
    public void emptyDatabaseOpensSelectCountry() throws Exception {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(SelectCountryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedNewspapersShowUnreadHeadlineCountLaunchAndOpenChosenLayout() throws Exception {
        storeSiteWithFeeds(RuntimeEnvironment.getApplication());
        Settings settings = new Settings(RuntimeEnvironment.getApplication());

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent next = TestSupport.nextStarted(activity);
        // With no layout saved, startup opens MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        TextView text = activity.findViewById(R.id.txtInstructionText);
        assertEquals(View.VISIBLE, text.getVisibility());
        // The splash puts the site name in brackets before the headline and skips the read
        // article.
        assertEquals("[Manila Daily Courier] Unread headline", text.getText().toString());
        // Each StartupActivity run adds one launch, so the second run below gives 2.
        assertEquals(1, settings.getLaunchAppCount());

        // Layout 0 switches the next start to the compact screen.
        settings.setFullLayout(0);
        activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        next = TestSupport.nextStarted(activity);
        assertEquals(CompactSiteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, settings.getLaunchAppCount());
    }

    /** A stored newspaper with one read and one unread article (the splash headline must be the unread one). */
    static void storeSiteWithFeeds(android.content.Context context) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        Site site = new Site();
        site.SetSiteName("Manila Daily Courier");
        site.SetSiteURL("http://localhost/manila-courier/");
        site = db.InsertSite(site);
        // read takes the values 0 and 1, giving one unread and one read row, each with its own
        // link.
        for (int read = 0; read <= 1; read++) {
            FeedData feed = new FeedData();
            feed.setSiteID(site.getID());
            feed.setIsRead(read);
            feed.setTitle(read == 1 ? "Read headline" : "Unread headline");
            feed.setLink("http://localhost/manila-courier/a" + read);
            db.InsertFeedData(feed);
        }
    }
}
