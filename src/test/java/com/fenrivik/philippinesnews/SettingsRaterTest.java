/*
 * Runs app launches one after another, each going through StartupActivity and then
 * CompactSiteActivity, and checks which of AppRater's dialogs each launch shows by their titles.
 * The deciding state lives in Settings: the launch count that StartupActivity raises, the
 * launches-from-notification count, and the two don't-show flags set by the No thanks and Rate
 * buttons. Tests write these values directly to reach a case without many launches. launch leaves
 * the latest launch's dialogs in the caller's list so a test can click their buttons.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.Utitlites;
import com.fenrivik.philippinesnews.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** AppRater's "What's new" on a new version and the rate dialog after enough launches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRaterTest {
    private Settings settings;
    private CompactSiteActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        settings = new Settings(RuntimeEnvironment.getApplication());
        settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date())); // the newspaper update check is MainScreenTest's
        Site site = new Site();
        site.SetSiteName("Manila Daily Courier");
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).InsertSite(site);
    }

    /** Starts the app through StartupActivity (which counts the launch), then the compact main screen; returns the titles of the dialogs it shows. */
    private List<String> launch(List<Dialog> shown) throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        TestSupport.nextStarted(startup);
        // ShadowDialog keeps every dialog shown so far in the test, so only those past this index
        // belong to this launch.
        int before = ShadowDialog.getShownDialogs().size();
        main = Robolectric.buildActivity(CompactSiteActivity.class).setup().get();
        shown.clear();
        List<String> titles = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            shown.add(d);
            // The cast means every dialog the main screen shows is expected to be an AlertDialog.
            titles.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
        }
        return titles;
    }

    @Test
    public void whatsNewOnceThenRateAfterThreeLaunchesAndNoThanksSticks() throws Exception {
        List<Dialog> shown = new ArrayList<>();
        List<String> titles = launch(shown);
        // The first launch shows only What's new, with the app's version in its text.
        assertEquals(List.of("What's new"), titles);
        assertEquals("Version 15.2", ((TextView) shown.get(0).findViewById(R.id.app_version)).getText().toString());

        // The second launch shows nothing; the third shows the rate dialog, with the count at 3
        // after three StartupActivity runs.
        assertEquals(List.of(), launch(shown));
        assertEquals(List.of("Rate"), launch(shown));
        assertEquals(3, settings.getLaunchAppCount());

        // shown holds the third launch's dialogs, so index 0 is the rate dialog.
        shown.get(0).findViewById(R.id.btnNoThanks).performClick();
        assertFalse(shown.get(0).isShowing());
        assertTrue(settings.getRatingIgnoreDontShow());
        // With No thanks saved, the fourth launch shows nothing.
        assertEquals(List.of(), launch(shown));
    }

    @Test
    public void rateFromNotificationsOrTenthLaunchAfterNoThanksAndRateOpensTheStoreForGood() throws Exception {
        List<Dialog> shown = new ArrayList<>();
        // Two launches from notifications bring the rate dialog on the very first launch, right
        // after What's new.
        settings.setLaunchAppFromNotifyCount(2);
        assertEquals(List.of("What's new", "Rate"), launch(shown));

        settings.setLaunchAppFromNotifyCount(0);
        settings.setRatingIgnoreDontShow(true);
        // Starting from 8, the next two launches give 9 and 10; after No thanks, the dialog
        // returns on launch 10 but not on launch 9.
        settings.setLaunchAppCount(8);
        assertEquals(List.of(), launch(shown));
        assertEquals(List.of("Rate"), launch(shown));
        assertEquals(10, settings.getLaunchAppCount());

        // The rate button opens the store page for this package and saves RatingDontShow.
        shown.get(0).findViewById(R.id.btnUpdateNow).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenrivik.philippinesnews", store.getDataString());
        assertTrue(settings.getRatingDontShow());
        // The count is set to 9, so the next launch makes it 10, and two notification launches are
        // also set; RatingDontShow still keeps the dialog hidden.
        settings.setLaunchAppCount(9);
        settings.setLaunchAppFromNotifyCount(2);
        assertEquals(List.of(), launch(shown));
    }

    @Test
    public void rateWithoutAStoreAppDoesNotCrash() throws Exception {
        List<Dialog> shown = new ArrayList<>();
        settings.setLaunchAppFromNotifyCount(2);
        launch(shown);
        // checkActivities(true) makes starting an activity throw when nothing can handle the
        // intent, as when no store app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Index 1 is the rate dialog, shown after What's new.
        shown.get(1).findViewById(R.id.btnUpdateNow).performClick();
        assertFalse(shown.get(1).isShowing());
        assertTrue(settings.getRatingDontShow());
    }
}
