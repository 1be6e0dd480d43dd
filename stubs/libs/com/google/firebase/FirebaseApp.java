// Stand-in for Firebase (com.google.firebase), not the real library: initialisation is only counted.
package com.google.firebase;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class FirebaseApp {
    /** For tests: how many times initializeApp was called. */
    public static final AtomicInteger initializeCount = new AtomicInteger();

    private static final FirebaseApp DEFAULT_APP = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        initializeCount.incrementAndGet();
        return DEFAULT_APP;
    }
}
