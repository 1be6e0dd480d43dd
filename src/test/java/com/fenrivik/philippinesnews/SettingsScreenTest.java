/*
 * Opens UserSettingActivity, triggers each preference of UserSettingsFragment by its key, and
 * checks both the saved Settings value and its effect. The effects checked are a restart, night
 * mode, a recreated screen, a started activity, cleared tables or a switch state. List choices go
 * through choose, which calls the change listener the way the list dialog does, so listeners that
 * restart or recreate the screen run. fragment() is looked up again after each change because a
 * recreated activity holds a new fragment.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.Site;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Every preference of xml/user_settings takes effect. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private ActivityController<UserSettingActivity> controller;
    /**
     * A language change sets the JVM default locale, so the one captured here is restored in
     * tearDown.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private UserSettingsFragment open() {
        controller = Robolectric.buildActivity(UserSettingActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return fragment();
    }

    /**
     * Looks up through the controller on each call, so after a recreate it returns the new
     * activity's fragment.
     */
    private UserSettingsFragment fragment() {
        return (UserSettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** What a ListPreference's dialog does when an entry is chosen. */
    private static void choose(ListPreference preference, String value) {
        // The value is stored only when the listener returns true; a rejected choice leaves the
        // preference unchanged.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    private static String nextClass(Activity activity) throws InterruptedException {
        return TestSupport.nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void layoutRestartsThroughStartupIntoChosenScreen() throws Exception {
        // A stored site makes StartupActivity go on to a main screen instead of country selection.
        Site site = new Site();
        site.SetSiteName("Daily");
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).InsertSite(site);
        open();
        UserSettingActivity activity = controller.get();

        // Layout 0 is saved, and the change restarts the app through StartupActivity.
        choose(fragment().findPreference("FULL_LAYOUT_KEY"), "0");
        assertEquals(0, new Settings(activity).getFullLayout());
        Intent restart = TestSupport.nextStarted(activity);
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags must be present so the restart clears the old task; the mask ignores any
        // other flags.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, restart.getFlags() & flags);

        // Building StartupActivity from the restart intent shows that layout 0 leads to
        // CompactSiteActivity.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, restart).setup().get();
        assertEquals(CompactSiteActivity.class.getName(), nextClass(startup));
    }

    @Test
    public void darkThemeTakesEffect() throws Exception {
        open();
        choose(fragment().findPreference("DARK_THEME_KEY"), "1");
        assertEquals(1, new Settings(controller.get()).getDarkTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Changing the theme finishes the settings screen.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void languageRecreatesTheScreenInIt() throws Exception {
        open();
        UserSettingActivity before = controller.get();
        choose(fragment().findPreference("ChooseLanguageCode"), "fil");
        // Lets the posted recreate run, after which controller.get() returns a new activity.
        ShadowLooper.idleMainLooper();
        assertEquals("fil", new Settings(before).getChooseLanguageCode());
        assertEquals("fil", Locale.getDefault().getLanguage());
        assertNotSame(before, controller.get());
        assertEquals("fil", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fil", ((ListPreference) fragment().findPreference("ChooseLanguageCode")).getValue());
    }

    @Test
    public void entriesOpenTopicsPublishersAndRemoveAds() throws Exception {
        open();
        UserSettingActivity activity = controller.get();
        // Each entry starts one activity; nextClass takes the next started one, so the checks
        // follow click order.
        fragment().findPreference("notification_setting_key").performClick();
        assertEquals(NotificationTopicActivity.class.getName(), nextClass(activity));
        fragment().findPreference("restricted_publisher_key").performClick();
        assertEquals(RestrictedPublisherActivity.class.getName(), nextClass(activity));
        fragment().findPreference("remove_ads").performClick();
        assertEquals(InAppBillingActivity.class.getName(), nextClass(activity));
    }

    @Test
    public void clearCacheDeletesFeedsAndResetsLoadedTimeThenClearImages() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // A nonzero loaded time of 12345 makes the reset to 0 observable.
        SiteItem item = new SiteItem(1, "Top", "", "", "http://localhost/top", 0, 0, 0, 12345L, 0, "", null);
        db.InsertSiteItem(item);
        db.InsertFeedData(new FeedData(1, item.getID(), 0, 0, "a", "", 0, "", "http://localhost/a", "", null));
        db.InsertFeedData(new FeedData(1, item.getID(), 0, 1, "b", "", 0, "", "http://localhost/b", "", null));
        open();

        fragment().findPreference("clear_cached").performClick();
        // The toast is polled for with waitFor because the clearing does not finish within the
        // click.
        assertTrue(TestSupport.waitFor(() -> "Cache cleared".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, db.GetCountFeed());
        assertEquals(0L, db.getAllSiteItem().get(0).getLoadedTime());

        fragment().findPreference("clear_image").performClick();
        assertTrue(TestSupport.waitFor(() -> "Images cleared".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void quickReadSwitchShowsAndSetsTheSavedState() throws Exception {
        // The state is saved before opening, so the switch must read it when the screen is
        // created.
        new Settings(RuntimeEnvironment.getApplication()).setIsQuickRead(true);
        open();
        SwitchPreferenceCompat quickRead = fragment().findPreference("quick_read");
        assertTrue(quickRead.isChecked());

        // One click flips the switch and saves the new state.
        quickRead.performClick();
        assertFalse(quickRead.isChecked());
        assertFalse(new Settings(controller.get()).getIsQuickRead());
    }
}
