/*
 * Calls App.onCreate by hand after saving a language and dark mode and clearing the network
 * clients' static contexts, then checks the locale, night mode and both contexts. It then crashes
 * a worker thread to check that the installed handler logs under the GlobalExceptionHandler tag
 * and forwards the throwable to the handler that was default before. tearDown restores the default
 * handler and the default locale, since both are JVM-wide and would otherwise affect later tests.
 */
package com.fenrivik.philippinesnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenrivik.philippinesnews.network.NetworkClientString;
import com.fenrivik.philippinesnews.network.ScrapperNetworkClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** App.onCreate applies the saved language and dark mode, gives the network clients the context and installs GlobalExceptionHandler. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppStartTest {
    /**
     * Both are captured when the test instance is built, before the test changes them.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        Locale.setDefault(locale);
    }

    /**
     * Reads a static field by reflection, first writing newValue when set is true; the null target
     * works only because the fields are static.
     */
    private static Object field(Class<?> owner, String name, Object newValue, boolean set) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        if (set) {
            f.set(null, newValue);
        }
        return f.get(null);
    }

    @Test
    public void startAppliesSavedSettingsAndInstallsTheCrashLogger() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Settings settings = new Settings(app);
        settings.setChooseLanguageCode("fil");
        settings.setDarkTheme(1);
        // Both contexts are nulled first, so the assertSame checks below show that this onCreate
        // call set them.
        field(NetworkClientString.class, "applicationContext", null, true);
        field(ScrapperNetworkClient.class, "applicationContext", null, true);
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // Installed before onCreate so the crash logger wraps it; passedOn records whether a crash
        // is passed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));

        // Robolectric has already run onCreate once while building the application; calling it
        // again applies the settings saved just above.
        app.onCreate();

        assertEquals("fil", Locale.getDefault().getLanguage());
        assertEquals("fil", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The saved dark theme value 1 maps to MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertSame(app, field(NetworkClientString.class, "applicationContext", null, false));
        assertSame(app, field(ScrapperNetworkClient.class, "applicationContext", null, false));

        RuntimeException crash = new RuntimeException("boom");
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        // join ensures the worker's uncaught-exception handling has finished before passedOn and
        // the log are read.
        worker.join();
        assertEquals(List.of(crash), passedOn);
        assertTrue(ShadowLog.getLogsForTag("GlobalExceptionHandler").stream().anyMatch(l -> l.throwable == crash));
    }
}
