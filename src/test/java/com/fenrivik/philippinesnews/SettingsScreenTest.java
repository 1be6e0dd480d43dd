package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.fenrivik.philippinesnews.Model.FeedData;
import com.fenrivik.philippinesnews.Model.SiteItem;
import com.fenrivik.philippinesnews.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private ActivityController<UserSettingActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    private UserSettingsFragment open() {
        controller = Robolectric.buildActivity(UserSettingActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return (UserSettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** What a ListPreference's dialog does when an entry is chosen. */
    private static void choose(ListPreference preference, String value) {
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    private static String nextClass(android.app.Activity activity) throws InterruptedException {
        return TestSupport.nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void layoutRestartsThroughStartupIntoChosenScreen() throws Exception {
        UserSettingsFragment fragment = open();
        UserSettingActivity activity = controller.get();
        choose(fragment.findPreference("FULL_LAYOUT_KEY"), "0");
        Settings settings = new Settings(activity);
        assertEquals(0, settings.getFullLayout());
        Intent restart = TestSupport.nextStarted(activity);
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
