/*
 * Builds two optional alert dialogs from state kept in the shared "Settings" preferences: a
 * promotional prompt limited to a fixed time window and shown at most twice, and a store-review
 * prompt. When the review prompt comes back depends on the user's last answer and the time since
 * it. Both methods return null when nothing should appear. Otherwise they return a created but
 * unshown dialog, and the caller must call show(). Button handlers write the user's answer back to
 * the preferences so later calls can see it.
 */
package com.prilevio.guitarpro.application;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.prilevio.guitarpro.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GPNotificationHelpers {

    /**
     * Each prefix is joined to the package id to form the store link; the second one is used when
     * GPApplication.isKindleFire() returns true.
     */
    private final static String ANDROID_STORE_PREFIX = "market://details?id=";
    private final static String AMAZON_STORE_PREFIX = "http://www.amazon.com/gp/mas/dl/android?p=";

    public enum DialogErrorType {
        InvalidFile,
        UnreachableMSBFile,
        WrongLockedPassword,
        None
    }

    @Nullable
    public static AlertDialog showGameNotification(Context context) {
        // Determine when to display the notification according to the date

        Calendar now = Calendar.getInstance();

        // Outside this fixed window the method returns null without reading or writing any
        // preference.
        GregorianCalendar firstDate = new GregorianCalendar(2012, Calendar.JULY, 5, 0, 0, 0);
        GregorianCalendar lastDate = new GregorianCalendar(2012, Calendar.AUGUST, 27, 23, 59, 59);

        if (now.before(firstDate) || now.after(lastDate)) {
            return null;
        }

        SharedPreferences shared = context.getSharedPreferences("Settings", 0);
        // Counts how many promotional dialogs have been built. A count of 0 or 1 selects the first
        // or second message; anything above 1 returns null.
        int gameNotificationCount = shared.getInt("gameNotificationCount", 0);
        if (gameNotificationCount > 1) {
            return null;
        }

        String title = null;
        String message = null;

        // For example, a count of 0 after the first message's cutoff jumps to 1 and falls through
        // to the second-message check below.
        if (gameNotificationCount == 0) {
            GregorianCalendar losAngelesFirstDate = new GregorianCalendar(2012, Calendar.AUGUST, 12, 23, 59, 59);
            if (now.after(losAngelesFirstDate)) {
                // If that's past 12 august 23:59:59, let's skip to the second message
                gameNotificationCount = 1;
            } else {
                title = "GUITAR PRO FAN GIVEAWAY!";
                message = "\"Like\" us on Facebook and \nWIN a legendary guitar.";
            }
        }

        if (gameNotificationCount == 1) {
            GregorianCalendar secondDate = new GregorianCalendar(2012, Calendar.AUGUST, 13, 0, 0);
            // A count of 1 before the second message's start returns null and leaves the stored
            // count unchanged, so a later call tries again.
            if (now.before(secondDate)) {
                return null;
            }
            title = "LAST CHANCE FOR THE FACEBOOK GIVEAWAY";
            message = "Just a few more days to enter for \na chance to win a legendary guitar.";
        }

        // The count is saved when the dialog is built, not when it is shown or answered. For
        // example, building the first message stores 1.
        gameNotificationCount++;
        shared.edit().putInt("gameNotificationCount", gameNotificationCount).apply();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button opens the page; both buttons then dismiss the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://fanpage.example/vendor"));
                        context.startActivity(browserIntent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
                dialog.dismiss();
            }
        };
        alertDialogBuilder.setNegativeButton("No thanks", dialogClickListener);
        alertDialogBuilder.setPositiveButton("Like it", dialogClickListener);

        return alertDialogBuilder.create();
    }

    @Nullable
    public static AlertDialog showReviewAlertIfNeeded(final Context context) {
        final SharedPreferences shared = context.getSharedPreferences("Settings", 0);
        // Values come from Math.abs of the clicked button constant: positive (-1) stores 1,
        // negative (-2) stores 2 and neutral (-3) stores 3, while 0 means never asked. Choice 1
        // ends the prompts for good.
        int reviewChoice = shared.getInt("reviewChoice", 0);
        if (reviewChoice == 1) {
            return null;
        }

        final Calendar currentCalendar = Calendar.getInstance();

        // Zero means no start time was stored; GPApplication normally stores one on first launch.
        // The clock then starts from now.
        long lastChoiceTimeInMillis = shared.getLong("timeSinceReviewChoice", 0);
        if (lastChoiceTimeInMillis == 0) {
            lastChoiceTimeInMillis = currentCalendar.getTimeInMillis();
            shared.edit().putLong("timeSinceReviewChoice", lastChoiceTimeInMillis).apply();
        }

        long diff = currentCalendar.getTimeInMillis() - lastChoiceTimeInMillis;

        if (diff < 0) {
            // The stored time is in the future (date/time changed), restart counting from now
            lastChoiceTimeInMillis = currentCalendar.getTimeInMillis();
            shared.edit().putLong("timeSinceReviewChoice", lastChoiceTimeInMillis).apply();
            shared.edit().putInt("reviewChoice", 0).apply();
            diff = 0;
        }

        // Converts milliseconds to days (86,400,000 ms per day) and to 30-day months. For example,
        // 10 days elapsed gives diffDays 10 and diffMonths about 0.33.
        float diffDays = (float) diff / (1000.0f * 60.0f * 60.0f * 24.0f);
        float diffMonths = (float) diff / (1000.0f * 60.0f * 60.0f * 24.0f * 30.0f);

        // Minimum wait per state: never asked 5 days, "remind me" 7 days, "no thanks" 3 months of
        // 30 days. Any other value shows the dialog at once.
        switch (reviewChoice) {
            // First launch, never asked
            case 0:
                Log.d("DEBUG", "first launch and diff day " + diffDays);
                if (diffDays < 5) {
                    return null;
                }
                break;
            case 3:
                Log.d("DEBUG", "diff days " + diffDays);
                if (diffDays < 7) {
                    return null;
                }
                break;
            case 2:
                Log.d("DEBUG", "diff months " + diffMonths);
                if (diffMonths < 3) {
                    return null;
                }
                break;
            default:
                break;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.ReviewTitle);
        int resourceText = GPApplication.isKindleFire() ? R.string.ReviewTextKindle : R.string.ReviewText;
        alertDialogBuilder.setMessage(resourceText);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Neutral and negative buttons store their choice and restart the clock. The
                // positive button opens the store and stores 1.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    // Record the choice of the user
                    shared.edit().putInt("reviewChoice", Math.abs(which)).apply();
                    shared.edit().putLong("timeSinceReviewChoice", currentCalendar.getTimeInMillis()).apply();
                } else {
                    try {
                        // Builds the store link from the prefix picked by isKindleFire() and the
                        // package id. startActivity throws ActivityNotFoundException when no app
                        // can handle the link.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((GPApplication.isKindleFire() ? AMAZON_STORE_PREFIX : ANDROID_STORE_PREFIX) + "com.prilevio.guitarpro"));
                        context.startActivity(browserIntent);
                        // Record the choice of the user
                        shared.edit().putInt("reviewChoice", Math.abs(which)).apply();
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        // Fail to open the store, let's reschedule the reminder
                        shared.edit().putInt("reviewChoice", 2).apply();
                        // Stores 2, the "no thanks" state, and restarts the clock, so the prompt
                        // returns after the 3-month wait.
                        shared.edit().putLong("timeSinceReviewChoice", currentCalendar.getTimeInMillis()).apply();

                        Toast.makeText(context, "Unable to open the store", Toast.LENGTH_LONG).show();
                    }
                }
                dialog.dismiss();
            }
        };
        // Each button's constant maps to one stored choice through the shared listener above.
        alertDialogBuilder.setPositiveButton(R.string.RateNow, dialogClickListener);
        alertDialogBuilder.setNeutralButton(R.string.RemindMe, dialogClickListener);
        alertDialogBuilder.setNegativeButton(R.string.NoThanks, dialogClickListener);

        return alertDialogBuilder.create();
    }
}
