/*
 * Builds two optional AlertDialogs, a time-limited promotion and an app-store review request, and
 * returns null when the dialog should not appear. Both decide from the current time and from
 * counters kept in the same SharedPreferences file that GlobalSettings uses, update those
 * counters, and return a dialog that is created but not shown. The review flow keeps a choice code
 * and a timestamp; the button pressed rewrites them, and that sets how long later calls wait
 * before asking again.
 */
package com.prilevio.guitarpro.application;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.prilevio.guitarpro.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotificationHelpers {

    /**
     * Store URI prefixes; the package name is appended to form the link opened by the review
     * dialog's positive button.
     */
    private static final String AMAZON_STORE_PREFIX = "http://www.amazon.com/gp/mas/dl/android?p=";
    private static final String ANDROID_STORE_PREFIX = "market://details?id=";

    /**
     * Returns null outside the fixed window between gameStartDate and gameEndDate, or once both
     * messages have been shown.
     */
    public static AlertDialog showGameNotification(final Context ctx) {
        Calendar calendarDate = Calendar.getInstance();
        // The month argument of GregorianCalendar is zero-based, so each month value in this
        // method is one less than the calendar month it selects.
        GregorianCalendar gameStartDate = new GregorianCalendar(2012, 6, 5, 0, 0, 0);
        GregorianCalendar gameEndDate = new GregorianCalendar(2012, 7, 27, 23, 59, 59);

        if (calendarDate.before(gameStartDate) || calendarDate.after(gameEndDate)) {
            return null;
        }

        SharedPreferences settings = ctx.getSharedPreferences(GlobalSettings.PREFS_NAME, 0);
        // Counts messages already shown: 0 for none, 1 after the first, 2 or more after both.
        int displayNotification = settings.getInt("gameNotificationCount", 0);

        if (displayNotification > 1) {
            return null;
        }

        String notificationTitle = null;
        String notificationMessage = null;

        // With nothing shown yet but the midpoint already passed, the first message is skipped and
        // the count is raised to 1, so the block below shows the second one instead.
        if (displayNotification == 0) {
            if (calendarDate.after(new GregorianCalendar(2012, 7, 12, 23, 59, 59))) {
                displayNotification = 1;
            } else {
                notificationTitle = "GUITAR PRO FAN GIVEAWAY!";
                notificationMessage = "\"Like\" us on Facebook and \nWIN a legendary guitar.";
            }
        }

        // Example: count 0 before the midpoint shows the first message and stores 1; a later call
        // before the second threshold returns null, one after it shows the second and stores 2,
        // and every call after that returns null.
        if (displayNotification == 1) {
            if (calendarDate.before(new GregorianCalendar(2012, 7, 13, 0, 0, 0))) {
                return null;
            }
            notificationTitle = "LAST CHANCE FOR THE FACEBOOK GIVEAWAY";
            notificationMessage = "Just a few more days to enter for \na chance to win a legendary guitar.";
        }

        // The count is incremented and saved before the dialog is built, so a dialog the caller
        // never displays still counts as shown.
        displayNotification++;
        settings.edit().putInt("gameNotificationCount", displayNotification).apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(notificationTitle);
        builder.setMessage(notificationMessage);
        // Both buttons share this listener; only the positive one opens the page, and either
        // button closes the dialog.
        DialogInterface.OnClickListener onClickListener = (dialog, button) -> {
            if(button == DialogInterface.BUTTON_POSITIVE) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://www.facebook.com/example.page"));
                ctx.startActivity(browserIntent);
            }
            dialog.dismiss();
        };
        builder.setNegativeButton("No thanks", onClickListener);
        builder.setPositiveButton("Like it", onClickListener);
        return builder.create();
    }

    public static AlertDialog showReviewAlertIfNeeded(final Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(GlobalSettings.PREFS_NAME, 0);
        // Choice codes: 0 never answered, 1 sent to the store, 2 wait three months, 3 wait one
        // week.
        final int reviewChoice = settings.getInt("reviewChoice", 0);
        if (reviewChoice == 1) {
            // the user already chose to review
            return null;
        }

        final Calendar calendarDate = Calendar.getInstance();
        long timeSinceReviewChoice = settings.getLong("timeSinceReviewChoice", 0);

        // if we don't have the time since review choice yet or it is the first launch we add it to the settings
        if (timeSinceReviewChoice == 0) {
            timeSinceReviewChoice = calendarDate.getTimeInMillis();
            settings.edit().putLong("timeSinceReviewChoice", timeSinceReviewChoice).apply();
        }
        long difference = calendarDate.getTimeInMillis() - timeSinceReviewChoice;

        if (difference < 0) {
            // the stored time lies in the future: restart the countdown from now
            timeSinceReviewChoice = calendarDate.getTimeInMillis();
            settings.edit().putLong("timeSinceReviewChoice", timeSinceReviewChoice).apply();
            // The choice code is cleared to 0 in storage, but this call still tests the
            // reviewChoice value read above.
            settings.edit().putInt("reviewChoice", 0).apply();
            difference = 0;
        }
        // One day is 86,400,000 ms, which fits in an int.
        float differenceInDays = (float) difference / (float) (1000 * 60 * 60 * 24);
        // A 30-day month is 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the 1000L
        // literal keeps this product in long arithmetic.
        float differenceInMonths = (float) difference / (float) (1000L * 60 * 60 * 24 * 30);

        // Codes other than 0, 2 and 3, and any code whose wait has passed, go on to build the
        // dialog. Example: code 3 with a timestamp eight days old gives differenceInDays 8, not
        // below 7, so the dialog is built.
        switch (reviewChoice) {
            case 0: // here we assume that this is the first time the user uses the app
                Log.d("DEBUG", "first launch and diff day " + differenceInDays);
                if (differenceInDays < 5) {
                    return null;
                }
                break;
            case 2: // the user wants to be reminded after 3 month
                Log.d("DEBUG", "diff months " + differenceInMonths);
                if (differenceInMonths < 3) {
                    return null;
                }
                break;
            case 3: // the user wants to be reminded after 1 week
                Log.d("DEBUG", "diff days " + differenceInDays);
                if (differenceInDays < 7) {
                    return null;
                }
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.ReviewTitle);
        // isKindleFire chooses both the message text here and, in the listener, which store prefix
        // is opened.
        builder.setMessage(ApplicationModel.isKindleFire() ? R.string.ReviewTextKindle : R.string.ReviewText);
        DialogInterface.OnClickListener onClickListener = (dialog, button) -> {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    if (ApplicationModel.isKindleFire()) {
                        browserIntent.setData(Uri.parse(AMAZON_STORE_PREFIX + "com.prilevio.guitarpro"));
                    } else {
                        browserIntent.setData(Uri.parse(ANDROID_STORE_PREFIX + "com.prilevio.guitarpro"));
                    }
                    ctx.startActivity(browserIntent);
                    // Android's button constants are BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2 and
                    // BUTTON_NEUTRAL -3, so Math.abs gives 1 here, and 2 or 3 for the other
                    // buttons, matching the codes tested above. Code 1 is written only after
                    // startActivity returns without throwing.
                    settings.edit().putInt("reviewChoice", Math.abs(button)).apply();
                } catch (ActivityNotFoundException e) {
                    // When no app can open the store link, the choice becomes the three-month wait
                    // with a fresh timestamp instead of code 1, so the user is asked again later.
                    settings.edit().putInt("reviewChoice", 2).apply();
                    settings.edit().putLong("timeSinceReviewChoice", calendarDate.getTimeInMillis()).apply();
                    Toast.makeText(ctx, "Unable to open the store",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // No thanks stores 2 and Remind me stores 3; both restart the wait from the time
                // captured when the dialog was built, not when the button was pressed.
                settings.edit().putInt("reviewChoice", Math.abs(button)).apply();
                settings.edit().putLong("timeSinceReviewChoice", calendarDate.getTimeInMillis()).apply();
            }
            dialog.dismiss();
        };
        builder.setPositiveButton(R.string.RateNow, onClickListener);
        builder.setNeutralButton(R.string.RemindMe, onClickListener);
        builder.setNegativeButton(R.string.NoThanks, onClickListener);
        return builder.create();
    }

    public enum DialogErrorType {
        InvalidFile,
        UnreachableMSBFile,
        WrongLockedPassword,
        None;
    }

}
