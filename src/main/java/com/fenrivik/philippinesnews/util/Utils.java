package com.fenrivik.philippinesnews.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenrivik.philippinesnews.R;
import com.fenrivik.philippinesnews.Settings;

public class Utils {
    // Starts the activity with the app's slide animation. Uses startActivity(Intent, Bundle), so an activity
    // overriding startActivity(Intent) to call this method is not entered again.
    public static void CustomStartActivity(Activity activity, Intent intent) {
        activity.startActivity(intent, null);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void ApplyExitActivityAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    // Settings.getDarkTheme(): 0 light, 1 dark, otherwise follow the system
    public static void setAutoDarkMode(Context context) {
        int darkTheme = new Settings(context).getDarkTheme();
        if (darkTheme == 0)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        else if (darkTheme == 1)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
