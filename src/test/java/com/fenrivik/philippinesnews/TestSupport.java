package com.fenrivik.philippinesnews;

import android.content.Intent;

import com.fenrivik.philippinesnews.database.DatabaseHelper;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared test helpers: the backend stand-in on a free port, a fresh database, waiting for background work. */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /** Starts the backend stand-in once and points the app's settings at it; returns its base URL. */
    public static synchronized String backend() throws Exception {
        // Guarded by the class lock so parallel callers share one server, which then stays up for
        // the rest of the JVM.
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("newspapers.server", server.baseUrl());
            System.setProperty("newspapers.googlenews", server.baseUrl().replaceAll("/$", ""));
        }
        return server.baseUrl();
    }

    /** Drops the database singleton so that each test starts on its own empty database. */
    public static void resetDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Idles the main looper until the condition holds (background threads get time to finish), at most ~10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // Gives false rather than throwing, so callers must check the result.
        return false;
    }

    /** Waits for the next activity the given one starts. */
    public static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Each poll takes the intent off the shadow's queue, and the one-slot array carries it out
        // of the lambda. Null when the wait runs out.
        waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
