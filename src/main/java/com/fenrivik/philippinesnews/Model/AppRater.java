/*
 * Shows three kinds of prompts: a custom rate dialog whose buttons record in Settings whether to
 * stop asking, a what's-new dialog that appears once per installed version code, and the Google
 * Play in-app review flow. State is kept in static fields shared by all calls. APP_TITLE and
 * APP_PNAME are refreshed from the context on each entry, while settings is assigned only in
 * app_launched. The rate-dialog buttons and the review-flow callback write through settings, so
 * app_launched must have run in this process before ShowRateDialog or ShowReviewManager is used on
 * its own.
 */
package com.fenrivik.philippinesnews.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivik.philippinesnews.R;
import com.fenrivik.philippinesnews.Settings;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class AppRater {
    private static String APP_TITLE;
    private static String APP_PNAME;
    public static final String PRIVATE_PREF = "myapp";
    public static final String VERSION_KEY = "version_number";
    public static final String VERSION_NAME_KEY = "version_number_name";
    public static final String APP_RATER = "APP_RATER";
    Context mContext;

    /**
     * Shared by every static method and the listeners they create; it is null until app_launched
     * assigns it.
     */
    static Settings settings;

    public static void app_launched(Context mContext) {
        APP_TITLE = mContext.getResources().getString(R.string.app_name);
        APP_PNAME = mContext.getPackageName();

        settings = new Settings(mContext);

        SharedPreferences prefs = mContext.getSharedPreferences(APP_RATER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.apply();
        ShowRateDialog(mContext, editor);
    }

    /**
     * Compares the installed version code with the one stored under VERSION_KEY and shows the
     * dialog only when it has grown. A fresh install reads the default 0, so any positive code
     * triggers it once. With 5 stored and 6 installed, the dialog shows and 6 is saved; the next
     * launch finds 6 > 6 false.
     */
    public static void WhatsNewChecking(Context mContext) {
        int versionNumber = 0;
        SharedPreferences prefs = mContext.getSharedPreferences(PRIVATE_PREF, Context.MODE_PRIVATE);
        String versionName = "";
        int currentVersionNumber = prefs.getInt(VERSION_KEY, 0);
        // If the package lookup throws, versionNumber stays 0, which is not greater than any value
        // this method stores, so no dialog appears and nothing is saved.
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

            versionNumber = pi.versionCode;
            versionName = pi.versionName;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(VERSION_NAME_KEY, versionName);
            editor.apply();
        } catch ( Exception e ){
            Log.e(Constanst.TAG_ERROR, e.getMessage());
        }

        if (versionNumber > currentVersionNumber) {
            // Changed version
            showWhatsNewDialog(versionName, mContext);
            // Update the shared preferences with the current version code.
            SharedPreferences.Editor editor = prefs.edit();
            // Saved only after the dialog is shown, so if showing it throws, the old code stays
            // and the check repeats next time.
            editor.putInt(VERSION_KEY, versionNumber);
            editor.apply();
        }
    }

    private static void showWhatsNewDialog(String versionName, final Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_whatsnew, null);
        TextView lblAppVersion = view.findViewById(R.id.app_version);
        // app_version is a format pattern filled with the version name.
        String strInfo = String.format(mContext.getResources().getString(R.string.app_version), versionName );
        lblAppVersion.setText(strInfo);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);

        TextView txtInfo = view.findViewById(R.id.textViewWhatNew);
        String whatNewContent = mContext.getString(R.string.what_new_content);
        // Each hyphen starts a new line: "-A-B" splits into "", "A", "B" and becomes "\nA\nB\n",
        // with the leading empty item giving a blank first line.
        String[] items = whatNewContent.split("-");
        String strTemp = "";
        for ( String item : items) {
            strTemp = strTemp + item + "\n";
        }
        txtInfo.setText(strTemp);

        dialogBuilder.setView(view)
                .setTitle(R.string.what_new)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    public static void ShowRateDialog(final Context mContext, SharedPreferences.Editor editor) {
        APP_TITLE = mContext.getResources().getString(R.string.app_name);
        APP_PNAME = mContext.getPackageName();

        View view = LayoutInflater.from(mContext).inflate(R.layout.rating_app, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(mContext.getResources().getString(R.string.rate));
        // Created before the buttons are wired so each listener can dismiss it through this final
        // reference.
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView lblContent = view.findViewById(R.id.txtTitle);
        lblContent.setText(mContext.getResources().getString(R.string.rate_message));

        Button btnUpdate = view.findViewById(R.id.btnUpdateNow);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the store is opened, so it stays set even when no app
                // handles the market: URI and the exception is only logged.
                settings.setRatingDontShow(true);
                alertDialog.dismiss();
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    Log.e(Constanst.TAG_ERROR, e.getMessage());
                }
            }
        });

        Button btnRemindLate = view.findViewById(R.id.btnRemindLate);
        btnRemindLate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; nothing is written to Settings.
                alertDialog.dismiss();
            }
        });

        Button btnNoThanks = view.findViewById(R.id.btnNoThanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining records a different flag from the one the rate button sets.
                settings.setRatingIgnoreDontShow(true);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Works in two asynchronous steps: request a ReviewInfo, then launch the flow with it on the
     * given activity. The Play review API does not tell whether the user actually reviewed, so the
     * don't-show flag is set as soon as the flow completes.
     */
    public static void ShowReviewManager(Context context, Activity activity){
        ReviewManager manager = ReviewManagerFactory.create(context);

        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    settings.setRatingDontShow(true);
                });
            } else {
                // There was some problem requesting the review flow
                ((ReviewException) task.getException()).getErrorCode();
            }
        });
    }
}
