/*
 * Opens a web link either in a Chrome custom tab or through an ordinary view intent. openCustomTab
 * checks whether the Chrome package answers the custom tabs service. If it does, a dark-themed tab
 * with a share action is built. Otherwise the URL is cleaned by sanitizeUrl and handed to any
 * browser, then to Chrome explicitly. Failures are caught and reported with a short toast rather
 * than thrown to the caller.
 */
package com.fenrivik.philippinesnews;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import java.util.regex.Pattern;

public class CustomTabHelper {

    private boolean isChromeInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        serviceIntent.setPackage("com.android.chrome");
        // resolveService returns null when nothing in the Chrome package answers the custom tabs
        // action, which sends the caller down the default-browser path.
        return pm.resolveService(serviceIntent, 0) != null;
    }

    public void openCustomTab(Context context, String url) {
        if (isChromeInstalled(context)) {
            openUrlInChromeCustomTab(context, url);
        } else {
            openUrlInDefaultBrowser(context, url);
        }
    }

    private void openUrlInChromeCustomTab(Context context, String url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);
            CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(context, R.color.status_bar))
                    .build();
            builder.setDefaultColorSchemeParams(defaultColors);
            builder.setShowTitle(true);

            Bitmap shareIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            // Request code 0 and an intent that differs only in its extra yield the same
            // PendingIntent each time. FLAG_UPDATE_CURRENT replaces the shared text with the
            // newest URL.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The final true lets the tab tint the share icon.
            builder.setActionButton(shareIcon, "Share", pendingIntent, true);
            builder.setStartAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            builder.setExitAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);

            CustomTabsIntent customTabsIntent = builder.build();
            // The URL is parsed as passed in; sanitizeUrl is applied only on the default-browser
            // path.
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to open custom tab", Toast.LENGTH_SHORT).show();
        }
    }

    private void openUrlInDefaultBrowser(Context context, String url) {
        try {
            String safeUrl = sanitizeUrl(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl));
            // resolveActivity is null when no installed app handles the link, and starting the
            // intent then would throw. Checking first lets the code try Chrome next and then fall
            // back to a toast.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl));
            fallbackIntent.setPackage("com.android.chrome");
            if (fallbackIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(fallbackIntent);
            } else {
                Toast.makeText(context, "No browser available to open this link.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "No browser available to open this link.", Toast.LENGTH_SHORT).show();
        }
    }

    private String sanitizeUrl(String url) {
        // Null, empty or whitespace-only input, and anything that is not a web URL, becomes
        // about:blank, so the browser gets an empty page instead of the raw text.
        if (TextUtils.isEmpty(url)) return "about:blank";
        String sanitiedUrl = url.trim();
        Pattern URL_PATTERN = Patterns.WEB_URL;
        if (!URL_PATTERN.matcher(sanitiedUrl).matches()) {
            return "about:blank";
        }
        if (!sanitiedUrl.startsWith("http://") && !sanitiedUrl.startsWith("https://")) {
            sanitiedUrl = "http://" + sanitiedUrl;
        }
        return sanitiedUrl;
    }
}
