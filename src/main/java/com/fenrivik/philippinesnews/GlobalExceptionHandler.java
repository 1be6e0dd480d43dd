/*
 * Logs each uncaught exception under the tag GlobalExceptionHandler, then passes it on to the
 * handler given at construction so that handler's crash handling still runs. saveCrashDetails
 * appends the exception text, then one stack frame per line, to crash_report.txt in the app's
 * files directory.
 */
package com.fenrivik.philippinesnews;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    /**
     * Must be non-null, because uncaughtException calls it unconditionally after logging.
     */
    private final Thread.UncaughtExceptionHandler defaultExceptionHandler;

    public GlobalExceptionHandler(Context context, Thread.UncaughtExceptionHandler defaultExceptionHandler) {
        this.context = context;
        this.defaultExceptionHandler = defaultExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Log the crash
        Log.e("GlobalExceptionHandler", "Uncaught exception: ", throwable);

        // Pass the exception to the default handler
        defaultExceptionHandler.uncaughtException(thread, throwable);
    }

    private void saveCrashDetails(Throwable throwable) {
        // Appends the crash details to a file in the app's files directory
        try {
            File crashFile = new File(context.getFilesDir(), "crash_report.txt");
            // Opened in append mode, so successive reports build up in one file instead of
            // overwriting it.
            FileWriter writer = new FileWriter(crashFile, true);
            writer.write("Crash Report:\n");
            writer.write(throwable.toString() + "\n");
            for (StackTraceElement element : throwable.getStackTrace()) {
                writer.write(element.toString() + "\n");
            }
            writer.close();
        } catch (IOException e) {
            // Write errors are only logged, so no second exception is raised from here.
            Log.e("GlobalExceptionHandler", "Error saving crash details: ", e);
        }
    }
}
