/*
 * Decides when to ask for a rating, shows one of two rating dialogs and acts on the chosen stars.
 * A remote config flag read at construction picks the reviews-style DialogFragment or
 * FiveStarRateDialog, and show, dismiss and setOnDismissAction forward to whichever one exists.
 * Both dialogs call back onStarsSelected, which sends 4 and 5 stars to the store and lower ratings
 * to an email feedback prompt, then records the rating in a private preferences file. That stored
 * value, 0 when absent, is what showIfNeeded, trackUnratedAfterFiveDays and the five-star hint
 * check.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.RemoteConfigManager;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.util.AppUtils;

import java.util.concurrent.TimeUnit;

public class RatingDialogHelper {



    /**
     * Shows the rating dialog only if the user hasn't rated the app and it was installed at least a day ago.
     */
    public static RatingDialogHelper showIfNeeded(AppCompatActivity activity) {
        // Any stored nonzero rating stops the automatic prompt from then on, so one choice in
        // either dialog ends it.
        SharedPreferences prefs = getPrefs(activity);
        int rating = prefs.getInt(RATING_STARS_PREF, 0);
        if (rating != 0) {
            return null;
        }

        long installTime = AppUtils.getInstallTime(activity);
        if (System.currentTimeMillis() - installTime < TimeUnit.DAYS.toMillis(1)) {
            return null;
        }


        // The daily path passes fromDaily true so the five-star dialog uses the daily message.
        RatingDialogHelper dialogHelper = new RatingDialogHelper(activity, true);
        dialogHelper.show();
        return dialogHelper;
    }

    /**
     * Tracks the user's rating lack if app was installed more than 5 days ago and the event has not been sent before.
     */
    public static void trackUnratedAfterFiveDays(AppCompatActivity activity) {
        SharedPreferences prefs = getPrefs(activity);
        // The flag limits the event to one send per install; it is only set when the event is
        // logged, so a user who rated first never sends it.
        boolean eventSent = prefs.getBoolean("sent_rating_analytics_event", false);
        if (!eventSent) {
            long installTime = AppUtils.getInstallTime(activity);
            if (System.currentTimeMillis() - installTime > TimeUnit.DAYS.toMillis(5)) {
                int rating = prefs.getInt(RATING_STARS_PREF, 0);
                if (rating == 0) {
                    Analytics.getInstance().logEvent("notRatedApp5Days");
                    prefs.edit().putBoolean("sent_rating_analytics_event", true).apply();
                }
            }
        }
    }


    private static final String RATING_STARS_PREF = "rating_stars";

    private final AppCompatActivity activity;
    private ReviewsRatingDialog reviewsDialog;
    private FiveStarRateDialog fiveStarDialog;
    /**
     * Field initializers run before the constructor body, so the choice is fixed for this helper's
     * lifetime and exactly one of reviewsDialog and fiveStarDialog is non-null.
     */
    private final boolean useReviewsDialog = RemoteConfigManager.getInstance().getConfig().useReviewsRatingDialog;
    private final SharedPreferences prefs;
    /**
     * Kept here as well because the feedback dialog is built after setOnDismissAction has been
     * called.
     */
    private Runnable dismissAction;
    public RatingDialogHelper(AppCompatActivity activity) {
        this(activity, false);
    }

    private RatingDialogHelper(AppCompatActivity activity, boolean fromDaily) {
        this.activity = activity;
        this.prefs = getPrefs(activity);
        // The stored rating preloads the chosen dialog's stars.
        int rating = prefs.getInt(RATING_STARS_PREF, 0);
        if (useReviewsDialog) {
            reviewsDialog = ReviewsRatingDialog.newInstance(rating);
            reviewsDialog.setHelper(this);
            fiveStarDialog = null;
        } else {
            reviewsDialog = null;
            fiveStarDialog = new FiveStarRateDialog(activity, this, rating, fromDaily);
        }
    }

    /**
     * Shows the rating dialog.
     */
    public void show() {
        if (useReviewsDialog) {
            reviewsDialog.show(activity.getSupportFragmentManager(), null);
        } else {
            fiveStarDialog.show();
        }
    }

    /**
     * Manually dismisses the rating dialog.
     */
    public void dismiss() {
        if (useReviewsDialog) {
            reviewsDialog.dismiss();
        } else {
            fiveStarDialog.dismiss();
        }
    }

    public void setOnDismissAction(Runnable action) {
        this.dismissAction = action;
        if (useReviewsDialog) {
            reviewsDialog.setDismissAction(action);
        } else {
            fiveStarDialog.dismissAction = action;
        }
    }

    /**
     * Opens the GooglePlay App store
     */
    public void openStore() {
        Analytics.getInstance().logEvent("openMarketFromRateDialog");
        String appPackageName = activity.getPackageName();
        // The market: URI needs a store app; without one the web page is tried, and nothing
        // happens if no app can open it either.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager manager = activity.getPackageManager();
            if (intent.resolveActivity(manager) != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Called every time the user selects a rating.
     */
    public void onStarsSelected(int rating) {
        Bundle bundle = new Bundle();
        bundle.putInt("stars", rating);
        Analytics.getInstance().logEventWithParams("selectedRating", bundle);
        // Ratings of 4 and 5 unlock the achievement and open the store; 1 to 3 get the feedback
        // prompt. The rating dialog is dismissed either way, which fires its dismiss action.
        if (rating >= 4) {
            GoogleApiHelper.getInstance().rateAppAchievement();
            openStore();
        } else {
            showFeedbackDialog();
        }
        dismiss();
        // Saving the rating ends automatic prompts and hides the five-star hint on later openings.
        prefs.edit().putInt(RATING_STARS_PREF, rating).apply();
        prefs.edit().putInt("display_rate_us_first_time", 1).apply();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("rating_dialog.prefs", Context.MODE_PRIVATE);
    }

    /**
     * Its dismiss listener runs the same dismissAction, so after a low rating the action can run
     * once for the rating dialog and once for this one.
     */
    private void showFeedbackDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.rating_default_title_support))
                .positiveText(activity.getString(R.string.rating_accept))
                .negativeText(activity.getString(R.string.rating_refuse))
                .positiveColorRes(R.color.redraw_color_orange)
                .negativeColorRes(R.color.redraw_color_orange)
                .content(activity.getString(R.string.rating_support_text))
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissAction != null) {
                            dismissAction.run();
                        }
                    }
                })
                .build();

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleApiHelper.getInstance().rateAppAchievement();
                // The send intent is addressed to the support email resource with subject and body
                // prefilled, and is always routed through a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ activity.getString(R.string.rate_us_email) });
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_email_subject));
                intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.feedback_email_text_prefill));
                Intent chooserIntent = Intent.createChooser(intent, activity.getString(R.string.feedback_app_chooser_title));

                activity.startActivity(chooserIntent);
            }
        });
        dialog.show();
    }
}
