/*
 * Runs work off the UI thread with at most two tasks at a time; further tasks wait in the fixed
 * pool's queue. There is no cancel or progress reporting, and each call to execute runs the three
 * steps once in order.
 */
package com.fenrivik.philippinesnews.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// A small AsyncTask: onPreExecute on the calling (UI) thread, doInBackground on DUAL_THREAD_EXECUTOR,
// onPostExecute posted to the main thread.
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Gives the threads numbered names, "AsyncTask #1", "AsyncTask #2", and so on. Daemon threads
     * do not keep the process alive.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * Shared by every subclass, so a third concurrent task waits until one of the two threads is
     * free.
     */
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        // Runs synchronously on whichever thread calls execute, before any background work starts.
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        DUAL_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                // The result is held in a final local so the main-thread runnable can read it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
