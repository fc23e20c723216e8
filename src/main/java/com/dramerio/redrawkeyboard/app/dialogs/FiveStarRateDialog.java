/*
 * Presents a five-star rating prompt in a MaterialDialog and passes the chosen value to a
 * RatingDialogHelper. show() builds the dialog at once, then shows it 250 ms later unless the
 * activity is finishing. Building sizes the window, paints any stored rating and hooks the star
 * taps. The inner StarsHelper owns the star views: it plays a hand-and-stars hint only when no
 * rating is stored, and on a tap it lights the stars one by one before calling the helper's
 * onStarsSelected. Every dismissal runs dismissAction if one is set.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.util.CompatUtils;

public class FiveStarRateDialog {
    private final Activity activity;
    /**
     * Run by the dismiss listener on every dismissal; RatingDialogHelper.setOnDismissAction
     * assigns this field directly.
     */
    public Runnable dismissAction;
    private RatingDialogHelper helper;
    /**
     * Stored rating passed in by the helper; 0 means none, so the stars start empty.
     */
    private int rating = 0;
    /**
     * Only read by StarsHelper to choose the message of the achievement text view.
     */
    private boolean fromDaily;


    /**
     * Null until show() calls buildDialog(), which is why dismiss() checks it.
     */
    private MaterialDialog dialog;

    public FiveStarRateDialog(Activity activity, RatingDialogHelper helper, int rating, boolean fromDaily) {
        this.activity = activity;
        this.helper = helper;
        this.rating = rating;
        this.fromDaily = fromDaily;
    }


    /**
     * configureWindow and setupStars run after build() because both need the built dialog's window
     * and custom view.
     */
    private void buildDialog() {
        dialog = new MaterialDialog.Builder(activity)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .customView(R.layout.earn_cons_view_stars, true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissAction != null)
                            dismissAction.run();
                    }
                })
                .positiveText(R.string.five_star_dialog_positive_text)
                .negativeText(R.string.five_star_dialog_negative_text)
                .negativeColor(ContextCompat.getColor(this.activity, R.color.five_stars_dialog_negative_color))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Opening the store records nothing; only a star tap stores a rating,
                        // through the helper's onStarsSelected.
                        helper.openStore();

                    }
                }).build();


        // Taps outside the dialog do not close it, so the user has to pick a star or use a button.
        dialog.setCanceledOnTouchOutside(false);

        configureWindow();
        setupStars();

    }

    private void configureWindow() {

        dialog.getWindow().setGravity(Gravity.CENTER);

        // The width is fixed to five_stars_dialog_width only where the is_tablet_device resource
        // is true; other devices keep the default window width.
        if (activity.getResources().getBoolean(R.bool.is_tablet_device)) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // getDimension returns pixels as a float and the cast truncates, e.g. 400.7 becomes
            // 400.
            params.width = (int) activity.getResources().getDimension(R.dimen.five_stars_dialog_width);
            dialog.getWindow().setAttributes(params);
        }

    }

    private void setupStars() {

        // The two compared strings are equal, so this branch runs on every call and both views
        // stay hidden, including the message StarsHelper writes into the achievement text.
        if ("standard".equals("standard")) {

            dialog.findViewById(R.id.complete_achivement_text).setVisibility(View.GONE);
            dialog.findViewById(R.id.thankful_layout).setVisibility(View.GONE);
        }

        StarsHelper starsHelper = new StarsHelper(dialog.getCustomView(), this.activity, this.fromDaily);

        // Zero skips painting so all stars stay empty; any other stored value is drawn at once,
        // without the stagger a tap uses.
        if (rating != 0) {
            starsHelper.setRating(rating, false);
        }


        // Taps are hooked after the initial paint, so only user choices reach the helper.
        starsHelper.setOnRatingSelected(helper);

    }

    public void show() {
        buildDialog();
        // Handler() binds to the calling thread's Looper, so show() must run on a thread that has
        // one, normally the main thread. The view event is logged even when the activity is
        // finishing and the dialog is not shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Analytics.getInstance().logEvent("viewRateDialog");
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }, 250);
    }


    /**
     * Does nothing if show() was never called.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Drives two layers of star images: stars are the tappable ones, whose TransitionDrawables
     * fade from empty to full, and filledStars are overlay copies used only by the first-run hint
     * animation.
     */
    private static class StarsHelper {
        public ImageView[] stars;
        public ImageView[] filledStars;
        /**
         * Hint timing in milliseconds: the hand slides for animDuration after startDelay, star
         * overlays start starInterval apart with each running fadeStep shorter than the previous
         * one, and all hint views are hidden at endDelay, 2000 ms.
         */
        int animDuration = 1000;
        int startDelay = 200;
        int fadeStep = 200;
        int starInterval = 180;
        int endDelay = 2 * animDuration;
        private Context context;
        private ImageView handImage;
        private RelativeLayout dialogLayout;
        private LinearLayout starsLayout;
        private TextView completeText;
        private TransitionDrawable[] transitions;
        private int currentRating;
        private SharedPreferences prefs;
        /**
         * bindViews must run first because it sets prefs and every view field the rest of the
         * constructor reads.
         */
        public StarsHelper(View view, Context context, boolean fromDaily) {
            this.context = context;
            bindViews(view);

            // Five slots to match the five star views; each transition shows the empty drawable
            // (layer 0) until startTransition moves it to the full one.
            transitions = new TransitionDrawable[5];

            for (int i = 0; i < stars.length; i++) {
                transitions[i] = new TransitionDrawable(new Drawable[]{
                        CompatUtils.getDrawableCompat(stars[i].getContext(), R.drawable.ic_rate_empty),
                        CompatUtils.getDrawableCompat(stars[i].getContext(), R.drawable.ic_rate_full)});
                stars[i].setImageDrawable(transitions[i]);
            }

            // The hint plays only while "rating_stars" is 0 in the rating dialog preferences.
            // Otherwise the hand is hidden.
            if (prefs.getInt("rating_stars", 0) == 0) {

                // View widths are 0 before layout, so the hint waits for the first layout pass
                // before reading starsLayout and handImage sizes.
                dialogLayout.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself on its first call so the hint plays
                                // once per dialog; removeOnGlobalLayoutListener exists from API
                                // 16, and older versions only offer removeGlobalOnLayoutListener.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    dialogLayout.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                } else {
                                    dialogLayout.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(this);
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handImage.bringToFront();
                                        // translationX becomes the stars layout width minus half
                                        // the hand width, e.g. 600 − 100/2 = 550 px.
                                        handImage.animate()
                                                .translationX(starsLayout.getWidth() - (handImage.getWidth() / 2))
                                                .setDuration(animDuration)
                                                .start();

                                    }
                                }, startDelay);

                                // Runs alongside the hand slide; both use startDelay as their
                                // first offset.
                                animateStars();

                            }
                        });
            } else {
                handImage.setVisibility(View.GONE);
            }

            // fromDaily true picks the daily message, otherwise the achievement text.
            completeText.setText(fromDaily ? R.string.daily_rate_dialog_message : R.string.complete_achievement);

        }


    /*
* Stars animation methods.
* */

        private void bindViews(View view) {
            dialogLayout = (RelativeLayout) view.findViewById(R.id.dialog_layout);
            starsLayout = (LinearLayout) view.findViewById(R.id.five_stars_layout);
            handImage = (ImageView) view.findViewById(R.id.hand_image);
            completeText = (TextView) view.findViewById(R.id.complete_achivement_text);


            stars = new ImageView[5];
            stars[0] = (ImageView) view.findViewById(R.id.star1);
            stars[1] = (ImageView) view.findViewById(R.id.star2);
            stars[2] = (ImageView) view.findViewById(R.id.star3);
            stars[3] = (ImageView) view.findViewById(R.id.star4);
            stars[4] = (ImageView) view.findViewById(R.id.star5);

            stars[0].bringToFront();
            stars[1].bringToFront();
            stars[2].bringToFront();
            stars[3].bringToFront();
            stars[4].bringToFront();

            filledStars = new ImageView[5];
            filledStars[0] = (ImageView) view.findViewById(R.id.star1_fill);
            filledStars[1] = (ImageView) view.findViewById(R.id.star2_fill);
            filledStars[2] = (ImageView) view.findViewById(R.id.star3_fill);
            filledStars[3] = (ImageView) view.findViewById(R.id.star4_fill);
            filledStars[4] = (ImageView) view.findViewById(R.id.star5_fill);

            // Preferences file shared with RatingDialogHelper, read by the constructor for the
            // hint check.
            prefs = RatingDialogHelper.getPrefs(context);
        }

        /**
         * Overlay k (0-based) appears at 200 + 180k ms and animates for 1000 − 200k ms, so starts
         * are 200, 380, 560, 740, 920 and ends 1200, 1180, 1160, 1140, 1120. Keep 4 × fadeStep
         * below animDuration or the fifth duration reaches zero.
         */
        private void animateStars() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Animation starsAnim = AnimationUtils.loadAnimation(context, R.anim.star_animation);
                    starsAnim.setDuration(animDuration);
                    filledStars[0].setVisibility(View.VISIBLE);
                    filledStars[0].startAnimation(starsAnim);
                }
            }, startDelay);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation starsAnim = AnimationUtils.loadAnimation(context, R.anim.star_animation);
                    starsAnim.setDuration(animDuration - fadeStep);
                    filledStars[1].setVisibility(View.VISIBLE);
                    filledStars[1].startAnimation(starsAnim);
                }
            }, startDelay + starInterval);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation starsAnim = AnimationUtils.loadAnimation(context, R.anim.star_animation);
                    starsAnim.setDuration(animDuration - 2 * fadeStep);
                    filledStars[2].setVisibility(View.VISIBLE);
                    filledStars[2].startAnimation(starsAnim);
                }
            }, startDelay + 2 * starInterval);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation starsAnim = AnimationUtils.loadAnimation(context, R.anim.star_animation);
                    starsAnim.setDuration(animDuration - 3 * fadeStep);
                    filledStars[3].setVisibility(View.VISIBLE);
                    filledStars[3].startAnimation(starsAnim);
                }
            }, startDelay + 3 * starInterval);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation starsAnim = AnimationUtils.loadAnimation(context, R.anim.star_animation);
                    starsAnim.setDuration(animDuration - 4 * fadeStep);
                    filledStars[4].setVisibility(View.VISIBLE);
                    filledStars[4].startAnimation(starsAnim);
                }
            }, startDelay + 4 * starInterval);

            // At 2000 ms the overlays and the hand are hidden, leaving only the tappable stars;
            // INVISIBLE keeps their layout space. The loop bound uses stars.length, which matches
            // because both arrays have five entries.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < stars.length; i++) {
                        filledStars[i].setVisibility(View.INVISIBLE);
                    }
                    handImage.setVisibility(View.INVISIBLE);
                }
            }, endDelay);

        }

        /**
         * Clamps to 0..5, resets every star to empty, then fills the first rating stars. With
         * animate, star i starts at i × 25 ms and fades for 100 ms, and the last start is
         * returned, e.g. 3 gives 0, 25, 50 and returns 50; without animation, or for 0, it returns
         * 0.
         */
        public int setRating(int rating, boolean animate) {
            if (rating < 0) {
                rating = 0;
            } else if (rating >= 5) {
                rating = 5;
            }
            currentRating = rating;

            // Resetting first lets a lower rating clear stars filled by an earlier, higher one.
            for (int i = 0; i < stars.length; i++) {
                transitions[i].resetTransition();
            }

            Handler handler = new Handler();
            int delay = 0;

            for (int i = 0; i < rating; i++) {
                if (animate) {
                    delay = i * 25;
                    final int index = i;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            transitions[index].startTransition(100);
                        }
                    }, delay);

                } else {
                    transitions[i].startTransition(0);
                }
            }

            return delay;
        }

        /**
         * Star i reports i + 1, and the helper is called 300 ms after the last star starts
         * filling, e.g. tapping the fourth star calls onStarsSelected(4) after 75 + 300 = 375 ms.
         */
        public void setOnRatingSelected(final RatingDialogHelper helper) {
            for (int i = 0; i < stars.length; i++) {
                final int starValue = i + 1;
                stars[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int delay = setRating(starValue, true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                helper.onStarsSelected(starValue);
                            }
                        }, delay + 300);
                    }
                });
            }
        }

    }
}
