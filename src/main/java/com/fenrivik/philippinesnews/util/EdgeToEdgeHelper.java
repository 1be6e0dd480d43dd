/*
 * Lets the window draw behind the status and navigation bars. Each time insets are applied, it
 * pads the given root view by the bar and cutout sizes so content stays clear of them.
 */
package com.fenrivik.philippinesnews.util;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

// Draws the activity edge to edge and pads its root view by the system bars
public class EdgeToEdgeHelper {
    public static void apply(Activity activity, int rootViewId) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        // Must be called after setContentView, or this lookup finds no view.
        View root = activity.findViewById(rootViewId);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // CONSUMED keeps child views from receiving these insets, so nothing is padded twice.
            return WindowInsetsCompat.CONSUMED;
        });
    }
}
