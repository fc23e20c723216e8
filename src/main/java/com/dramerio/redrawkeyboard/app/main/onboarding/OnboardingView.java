/*
 * Runs a numbered onboarding and daily-reward sequence on top of MainActivity. It inflates an
 * overlay layout, then moves an integer step through a chain: applyStep shows views, starts an
 * animation or opens a dialog, and the end of that animation or a user tap calls advanceStep to
 * move on. Two entry points share the chain. startOnboarding begins at step 0 or 1 for the first
 * run, while showDailyReward enters at step 4 with dailyRewardPending set, so steps 6 and 7 lead
 * to the reward claim. initViews must run before any step is applied, because every step reads the
 * views it looks up, and step 9 closes the sequence by hiding the overlay and updating the run
 * settings.
 */
package com.dramerio.redrawkeyboard.app.main.onboarding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.CustomEditText;
import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.app.dialogs.RatingDialogHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.reward.Reward;
import com.dramerio.redrawkeyboard.util.CompatUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as a controller for views found through the activity after initViews has added the
 * onboarding layout to the activity's container.
 */
public class OnboardingView extends ScrollView {

    /**
     * Becomes true once startOnboarding runs; trackTutorialAnalytics reads it to choose which
     * screen path to log.
     */
    private boolean onboardingStarted = false;
    private final MainActivity activity;
    /**
     * Starts true. While it is true, the overlay tap and the back key ignore step 0, and
     * advanceStep skips its finishing branch for step 9. It is set false after the first-run
     * delay, or at once when the test keyboard was already shown, and set back to true when step 9
     * finishes.
     */
    private boolean onboardingPaused;
    private CustomEditText editText;
    private View overlay;
    private FrameLayout abarCoinImage;
    /**
     * Position in the sequence as applyStep handles it: 0 is the test keyboard stage, 1 the
     * initial chest scene, 4 to 7 the chest reveal, bounce, tap and coin flight, 8 the finish
     * dialog and 9 the wrap-up.
     */
    private int step;
    /**
     * Text typed so far. Step 9 resets it to empty, and getSimpleInput trims it to its trailing
     * part that starts "redraw".
     */
    private String typedText;
    private FrameLayout handOverlay;
    private ImageView chestImage;
    /**
     * Target point for animateChestToCenter, measured from the small chest in the app bar: its
     * horizontal center, and its on-screen top minus half its height.
     */
    private int chestScreenX;
    private int chestScreenY;
    /**
     * Half the display size in pixels, set by measureScreenCenter; the big chest and all coin
     * coordinates are offsets from this point.
     */
    private int centerX;
    private int centerY;
    private ImageView bigChestView;
    private ImageView chestCoin1;
    private ImageView chestCoin2;
    private ImageView chestCoin3;
    private ImageView chestCoin4;
    private ImageView chestCoin5;
    private ImageView chestCoin6;
    private ImageView chestCoin7;
    private ImageView chestCoin8;
    private ImageView chestCoin9;
    private ImageView chestCoin10;
    private ImageView chestCoin11;
    private ImageView chestCoin12;
    private ImageView chestCoin13;
    private ImageView chestCoin14;
    private ImageView chestCoin15;
    private ImageView chestCoin16;
    private LinearLayout tutorialDailyRewardLayout;
    private LinearLayout rewardDailySecondPart;
    private TextView rewardDailyLabel;
    private TextView rewardDailyLabelTimer;
    private LinearLayout rewardAdLayout;
    /**
     * Checked by the tap handlers so that a tap on an unopened chest opens it and a later tap
     * advances instead; initViews and showDailyReward reset it to false.
     */
    private boolean chestOpened = false;
    private TextView onboardingDailyValue;
    /**
     * True while the flow started by showDailyReward runs. It routes steps 6 and 7 to the daily
     * claim and makes the flow end at step 9 instead of going through the finish dialog.
     */
    private boolean dailyRewardPending;
    /**
     * Set when the availability value is one of the two codes that setDailyTimer treats as no
     * countdown; bounceView then also plays the chest frame animation in the daily flow.
     */
    private boolean dailyRewardUnavailable;
    /**
     * Guards advanceStep's jump from step 7 to step 9 so it happens once per daily flow;
     * claimChestReward clears it just before triggering that jump.
     */
    private boolean dailyRewardClaimed;
    /**
     * Set by animateChestToCenter so that only one shrink animation starts even if more than one
     * landing coin asks for it; showDailyReward resets it.
     */
    private boolean chestAnimating = false;

    /**
     * The context must be a MainActivity, or the cast fails. The view starts paused so that early
     * taps and back presses do nothing.
     */
    public OnboardingView(BillingActivity ctx) {
        super(ctx);
        activity = (MainActivity) ctx;
        onboardingPaused = true;
    }

    //<editor-fold desc="Start Onboarding">
    public void initViews() {
        // handOverlay is assigned only below, so this guard makes repeat calls do nothing instead
        // of inflating and adding a second overlay layout.
        if (handOverlay != null) {
            return;
        }

        final ViewGroup parentFrameLayout = (ViewGroup) activity.findViewById(R.id.fl_onboarding_layout);
        // Inflates with attachToRoot false so the parent can generate layout params, then adds the
        // view explicitly with MATCH_PARENT so the overlay fills the container.
        final View inflate = LayoutInflater.from(activity).inflate(R.layout.onboarding_layout,
                parentFrameLayout,
                false);
        parentFrameLayout.addView(inflate,
                                  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // These lookups go through the activity, so they search its whole hierarchy, including the
        // layout added just above; they must therefore run after addView.
        overlay = activity.findViewById(R.id.overlay);
        abarCoinImage = (FrameLayout) activity.findViewById(R.id.abar_image_coin);
        chestImage = (ImageView) activity.findViewById(R.id.image_chest);
        handOverlay = (FrameLayout) activity.findViewById(R.id.hand_overlay);
        bigChestView = (ImageView) activity.findViewById(R.id.big_chest_view);
        chestCoin1 = (ImageView) activity.findViewById(R.id.chest_coin_1);
        chestCoin2 = (ImageView) activity.findViewById(R.id.chest_coin_2);
        chestCoin3 = (ImageView) activity.findViewById(R.id.chest_coin_3);
        chestCoin4 = (ImageView) activity.findViewById(R.id.chest_coin_4);
        chestCoin5 = (ImageView) activity.findViewById(R.id.chest_coin_5);
        chestCoin6 = (ImageView) activity.findViewById(R.id.chest_coin_6);
        chestCoin7 = (ImageView) activity.findViewById(R.id.chest_coin_7);
        chestCoin8 = (ImageView) activity.findViewById(R.id.chest_coin_8);
        chestCoin9 = (ImageView) activity.findViewById(R.id.chest_coin_9);
        chestCoin10 = (ImageView) activity.findViewById(R.id.chest_coin_10);
        chestCoin11 = (ImageView) activity.findViewById(R.id.chest_coin_11);
        chestCoin12 = (ImageView) activity.findViewById(R.id.chest_coin_12);
        chestCoin13 = (ImageView) activity.findViewById(R.id.chest_coin_13);
        chestCoin14 = (ImageView) activity.findViewById(R.id.chest_coin_14);
        chestCoin15 = (ImageView) activity.findViewById(R.id.chest_coin_15);
        chestCoin16 = (ImageView) activity.findViewById(R.id.chest_coin_16);
        tutorialDailyRewardLayout = (LinearLayout) activity.findViewById(R.id.tutorial_daily_reward_layout);
        rewardDailySecondPart = (LinearLayout) activity.findViewById(R.id.reward_daily_second_part);
        rewardDailyLabel = (TextView) activity.findViewById(R.id.reward_daily_label);
        rewardDailyLabelTimer = (TextView) activity.findViewById(R.id.reward_daily_label_timer);
        rewardAdLayout = (LinearLayout) activity.findViewById(R.id.tutorial_reward_ad_layout);
        onboardingDailyValue = (TextView) activity.findViewById(R.id.onboarding_daily_value);

        editText = (CustomEditText) activity.findViewById(R.id.edit_text);
        // A tap on the overlay at step 0 closes the test-keyboard stage exactly as the back key
        // handler does: it advances to step 1, tells the activity and removes the back key
        // listener.
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onboardingPaused && step == 0) {
                    advanceStep();
                    activity.onTestKeyboardClosed();
                    editText.setBackKeyListener(null);
                }
            }
        });
        chestOpened = false;
    }

    public void measureScreenCenter() {
        // Only the display size is used, not the filled metrics. For a 1080 x 1920 display this
        // gives a center of 540, 960; it is recalculated before chest positions are measured.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Point size = new Point();
        display.getSize(size);

        centerX = size.x / 2;
        centerY = size.y / 2;
    }

    public void startOnboarding() {
        // Views, the started flag, analytics and the drawer lock are set up on every call, but the
        // step logic runs only from step 0, so a call after progress has begun changes no step.
        initViews();
        onboardingStarted = true;
        trackTutorialAnalytics();
        refreshMainUi();
        if (step != 0) {
            return;
        }
        if (!AppSettings.getInstance().getShowedTestKb()) {
            // First run of the test keyboard: put the onboarding-mode flag into the edit text's
            // input extras (advanceStep clears it at the end) and listen for the back key. The
            // view stays paused for 1500 ms, so a tap or back press in that time is ignored.
            editText.getInputExtras(true).putBoolean("com.redrawkeyboard.ONBOARDING_MODE", true);
            editText.setBackKeyListener(backKeyHandler);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppSettings.getInstance().setShowedTestKb(true);
                    onboardingPaused = false;
                }
            }, 1500);
        } else {
            // If the test keyboard was already seen, step 0 is skipped and the step 1 chest scene
            // starts right away.
            onboardingPaused = false;
            step = 1;
            refreshStep();
        }
    }

    public int getStep() {
        return step;
    }


    //</editor-fold>

    public void trackTutorialAnalytics() {
        // Logs a plain tutorial path when onboarding was started through startOnboarding, and a
        // drawer-to-tutorial path otherwise.
        if (onboardingStarted) {
            Analytics.getInstance().logScreenPath("tutorial");
        } else {
            Analytics.getInstance().logScreenPath("drawer", "tutorial");
        }
    }


    //<editor-fold desc="Onboarding logic">

    public void showDailyReward() {
        // Daily-reward entry. It resets the chest state, decides from the availability value
        // whether a countdown is shown, and enters step 4 with the pending flag set. Step 4 is
        // applied after 500 ms, once the hand overlay has been made visible.
        initViews();
        activity.lockDrawer();
        chestOpened = false;
        long dailyRewardAvailability = getDailyRewardAvailability();
        // Only -10 and -9 count as unavailable, the same two values setDailyTimer treats as no
        // countdown; any other value is a remaining time that drives the timer.
        dailyRewardUnavailable = dailyRewardAvailability == -10L || dailyRewardAvailability == -9L;
        setDailyTimer(dailyRewardAvailability);
        step = 4;
        handOverlay.setVisibility(View.VISIBLE);
        dailyRewardPending = true;
        dailyRewardClaimed = false;
        chestAnimating = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshStep();
            }
        }, 500);

    }

    public void refreshMainUi() {
        // The drawer stays locked while onboarding runs; hideOverlay unlocks it at step 9.
        activity.lockDrawer();
    }

    public boolean isOnboardingActive() {
        return !onboardingPaused;
    }

    public void advanceStep() {
        // There are three cases. At step 9 while running, it pauses, clears the onboarding-mode
        // extra and reapplies step 9. At step 7 in an unclaimed daily flow, it jumps to 9 and
        // marks the reward claimed. In every other case it moves one step forward.
        if (!onboardingPaused && step == 9) {
            onboardingPaused = true;
            // Stop onboarding mode
            if (editText != null) {
                editText.getInputExtras(true).putBoolean("com.redrawkeyboard.ONBOARDING_MODE", false);
            }
            refreshStep();
        } else if (dailyRewardPending && !dailyRewardClaimed && step == 7) {
            step = 9;
            dailyRewardClaimed = true;
            dailyRewardPending = false;
            refreshStep();
            // The interstitial is shown after a daily claim only when the rating helper's getPrefs
            // returns null for this activity.
            if (RatingDialogHelper.getPrefs(activity) == null) {
                activity.showInterstitial("after-claim-daily-reward", null);
            }

        } else {
            // Example: from step 1 the increment gives 2, which is replaced by 4; from step 5 it
            // gives 6.
            step++;
            if (step == 2) {
                // Steps 2 and 3 are skipped
                step = 4;
            }
            refreshStep();
        }
    }

    public void refreshStep() {
        // Reapplies the current field value. Inside applyStep the parameter shadows the field.
        applyStep(step);
    }


    /**
     * Each if block handles one value and the blocks do not exclude one another, so step 9 runs
     * both its reset block and its wrap-up block further down. The posted runnables read
     * OnboardingView.this.step because the parameter was fixed when the call was made.
     */
    public void applyStep(int step) {
        if (step == 1) {
            // Step 1 waits 500 ms, expands the app bar without animation and shows the hand
            // overlay. It then posts a second runnable, so the chest's screen location is read on
            // a later message, after that expansion.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    final AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.app_bar);
                    appBarLayout.setExpanded(true, false);
                    handOverlay.setVisibility(View.VISIBLE);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            appBarLayout.setExpanded(true, false);
                            measureScreenCenter();
                            final int[] chestNewLoc = new int[2];
                            chestImage = (ImageView) activity.findViewById(R.id.image_chest);
                            chestImage.getLocationOnScreen(chestNewLoc);
                            // Example: a chest with an on-screen top of 200 and a height of 80
                            // gives chestScreenY = 200 - 40 = 160.
                            chestScreenX = chestNewLoc[0] + chestImage.getWidth() / 2;
                            chestScreenY = chestNewLoc[1] - chestImage.getHeight() / 2;
                            if (OnboardingView.this.step == 12) {
                                // Pioneer achievement
                               GoogleApiHelper.getInstance().claimAchievement(
                                        activity.getResources().getString(
                                                R.string.achievement_pioneer), true);

                            } else {
                                if ("vendor".equals("vendor")){
                                    // Opening the chest here runs the non-daily claim, whose
                                    // advanceStep goes from step 1 through 4 to 5 and starts the
                                    // bounce. After that, the big chest is hidden and the step is
                                    // set straight to 8 for the finish dialog.
                                    if (!chestOpened ) {
                                        onChestTapped();
                                    }
                                    bigChestView.setVisibility(View.GONE);
                                    OnboardingView.this.step = 8;
                                    applyStep(OnboardingView.this.step);
                                }else{
                                    advanceStep();
                                }
                            }
                        }
                    });
                }
            }, 500);

        }
        if (step == 4) {
            // Step 4 restores the closed-chest image, because bounceView may have cleared the
            // image and set an animated background. It then measures positions in the daily flow
            // and advances at once to step 5.
            bigChestView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_chest_big_closed));
            bigChestView.setVisibility(View.VISIBLE);
            if (dailyRewardPending) {

                measureScreenCenter();

                final int[] chestNewLoc = new int[2];

                chestImage.getLocationOnScreen(chestNewLoc);

                chestScreenX = chestNewLoc[0] + chestImage.getWidth() / 2;
                chestScreenY = chestNewLoc[1] - chestImage.getHeight() / 2;
            }

            // Clears the listeners left from an earlier step 6, so taps during the bounce do
            // nothing.
            handOverlay.setOnClickListener(null);
            bigChestView.setOnClickListener(null);
            advanceStep();
        }
        if (step == 5) {
            // The end of the bounce animation calls advanceStep, moving from step 5 to step 6.
            bounceView(bigChestView);

        }
        if (step == 6) {
            // Step 6 waits for input. It shows the reward panel with an amount: the daily value in
            // the daily flow, the fixed onboarding value otherwise.
            rewardAdLayout.setVisibility(View.VISIBLE);
            if (dailyRewardPending) {
                onboardingDailyValue.setText(String.valueOf(Reward.getDailyRewardValue(getContext())));
            } else {
                onboardingDailyValue.setText(String.valueOf(getResources().getInteger(R.integer.reward_on_boarding_value)));
            }
            // Only in the daily flow does a tap on the hand overlay claim directly. Taps on the
            // chest or on the reward panel open the chest, or advance if it is already open.
            handOverlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dailyRewardPending) {
                        claimChestReward();
                    }
                }
            });
            bigChestView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!chestOpened) {
                        onChestTapped();
                    } else {

                        advanceStep();
                    }
                }
            });
            tutorialDailyRewardLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!chestOpened) {
                        onChestTapped();
                    } else {
                        advanceStep();
                    }
                }
            });
        }
        if (step == 7) {
            // Step 7 makes all sixteen coins visible at the chest, hides the reward panel and
            // flies each coin to the app bar counter with start delays from 0 to 400 ms.
            chestCoin1.setVisibility(VISIBLE);
            chestCoin2.setVisibility(VISIBLE);
            chestCoin3.setVisibility(VISIBLE);
            chestCoin4.setVisibility(VISIBLE);
            chestCoin5.setVisibility(VISIBLE);
            chestCoin6.setVisibility(VISIBLE);
            chestCoin7.setVisibility(VISIBLE);
            chestCoin8.setVisibility(VISIBLE);
            chestCoin9.setVisibility(VISIBLE);
            chestCoin10.setVisibility(VISIBLE);
            chestCoin11.setVisibility(VISIBLE);
            chestCoin12.setVisibility(VISIBLE);
            chestCoin13.setVisibility(VISIBLE);
            chestCoin14.setVisibility(VISIBLE);
            chestCoin15.setVisibility(VISIBLE);
            chestCoin16.setVisibility(VISIBLE);

            rewardAdLayout.setVisibility(GONE);
            // Each control point lies beside and above the big chest. The x value is the center
            // plus or minus half the chest width plus or minus a margin dimension, and the y value
            // is the chest top minus a margin. Example: a center of 540, a 400 px chest and a 30
            // px margin give coin 1 a control x of 540 - 200 - 30 = 310.
            flyCoinToCounter(chestCoin1,
                             (int) (centerX - bigChestView.getWidth() / 2 - activity.getResources().getDimension(R.dimen.chest_coin1_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin1_vertical_margin)),
                             0,
                             false);
            flyCoinToCounter(chestCoin2,
                             (int) (centerX - bigChestView.getWidth() / 2 - activity.getResources().getDimension(R.dimen.chest_coin2_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin2_vertical_margin)),
                             50,
                             false);
            flyCoinToCounter(chestCoin3,
                             (int) (centerX + bigChestView.getWidth() / 2 + activity.getResources().getDimension(R.dimen.chest_coin3_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin3_vertical_margin)),
                             100,
                             false);
            flyCoinToCounter(chestCoin4,
                             (int) (centerX + bigChestView.getWidth() / 2 + activity.getResources().getDimension(R.dimen.chest_coin4_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin4_vertical_margin)),
                             150,
                             false);
            flyCoinToCounter(chestCoin5,
                             (int) (centerX - bigChestView.getWidth() / 2 - activity.getResources().getDimension(R.dimen.chest_coin5_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin5_vertical_margin)),
                             200,
                             false);
            flyCoinToCounter(chestCoin6,
                             (int) (centerX - bigChestView.getWidth() / 2 - activity.getResources().getDimension(R.dimen.chest_coin6_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin6_vertical_margin)),
                             250,
                             false);
            flyCoinToCounter(chestCoin7,
                             (int) (centerX + bigChestView.getWidth() / 2 + activity.getResources().getDimension(R.dimen.chest_coin7_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin7_vertical_margin)),
                             300,
                             false);
            flyCoinToCounter(chestCoin8,
                             (int) (centerX + bigChestView.getWidth() / 2 + activity.getResources().getDimension(R.dimen.chest_coin8_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin8_vertical_margin)),
                             350,
                             false);
            // Only coin 9 passes grow, so its landing starts the big chest shrinking into the app
            // bar chest; the end of that shrink advances out of step 7.
            flyCoinToCounter(chestCoin9,
                             (int) (centerX + bigChestView.getWidth() / 2 + activity.getResources().getDimension(R.dimen.chest_coin9_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin9_vertical_margin)),
                             400,
                             true);
            flyCoinToCounter(chestCoin10,
                             (int) (centerX + bigChestView.getWidth() / 2 + activity.getResources().getDimension(R.dimen.chest_coin10_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin10_vertical_margin)),
                             50,
                             false);
            flyCoinToCounter(chestCoin11,
                             (int) (centerX - bigChestView.getWidth() / 2 - activity.getResources().getDimension(R.dimen.chest_coin11_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin11_vertical_margin)),
                             400,
                             false);
            flyCoinToCounter(chestCoin12,
                             (int) (centerX - bigChestView.getWidth() / 2 - activity.getResources().getDimension(R.dimen.chest_coin12_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin12_vertical_margin)),
                             350,
                             false);
            flyCoinToCounter(chestCoin13,
                             (int) (centerX - bigChestView.getWidth() / 2 - activity.getResources().getDimension(R.dimen.chest_coin13_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin13_vertical_margin)),
                             150,
                             false);
            flyCoinToCounter(chestCoin14,
                             (int) (centerX + bigChestView.getWidth() / 2 + activity.getResources().getDimension(R.dimen.chest_coin14_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin14_vertical_margin)),
                             200,
                             false);
            flyCoinToCounter(chestCoin15,
                             (int) (centerX - bigChestView.getWidth() / 2 - activity.getResources().getDimension(R.dimen.chest_coin15_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin15_vertical_margin)),
                             250,
                             false);
            flyCoinToCounter(chestCoin16,
                             (int) (centerX + bigChestView.getWidth() / 2 + activity.getResources().getDimension(R.dimen.chest_coin16_horizontal_margin)),
                             (int) (centerY - bigChestView.getHeight() / 2 - activity.getResources().getDimension(R.dimen.chest_coin16_vertical_margin)),
                             300,
                             false);

        }
        // Step 8 shows the finish dialog; its buttons, or the fallback used when the window has no
        // focus, move on to step 9.
        if (step == 8) {
            if (!chestOpened && "vendor".equals("redraw")) {
                GoogleApiHelper.getInstance().tutorialCompleteAchievement();
            }
            showFinishDialog();
        }
        if (step == 9) {
            // Reset the typed text
            typedText = "";
            highlightTypedText();
        }

        if (step == 12) {
            if ("vendor".equals("vendor")){
                return;
            }
            // Finds the pioneer achievement by id in a copy of the stored list and moves it to the
            // front of that copy.
            AchievementModel pioneerAchievement = null;
            int pioneerId = -1;
            ArrayList<AchievementModel> listAchievements = new ArrayList<AchievementModel>();
            if (AppSettings.getInstance().loadAchievements() != null){
                listAchievements.addAll(AppSettings.getInstance().loadAchievements());
                for (int i = 0; i< listAchievements.size(); i++) {
                    if (listAchievements.get(i).getId().equals(activity.getResources().getString(
                            R.string.achievement_pioneer))) {
                        pioneerAchievement = listAchievements.get(i);
                        pioneerId = i;

                        break;
                    }
                }
                if(pioneerId>=0 && pioneerAchievement!=null){
                    listAchievements.remove(pioneerId);
                    listAchievements.add(0, pioneerAchievement);
                }}
        }

        if (step == 9) {
            // Wrap-up: hides the overlay and unlocks the drawer, then records that the first run
            // is over and the second run has begun.
            hideOverlay();
            AppSettings.getInstance().setFirstRun(false);
            AppSettings.getInstance().setSecondRun(true);
        }
    }

    public void onChestTapped() {

        // In the daily flow, getMillisUntilReward is checked for -10. If it returns -10 with ads
        // enabled, the reward is claimed with argument 1 and the step advances from 6 to 7,
        // starting the coin flight. Any other value goes to claimChestReward, which ends the flow
        // without coins.
        if (dailyRewardPending) {
            boolean adAvailable = isDailyRewardEnabled();
            if (DailyRewardManager.getInstance().getMillisUntilReward(adAvailable) == -10L) {
                if (adAvailable) {
                    DailyRewardManager.getInstance().claimReward(1);
                    advanceStep();
                } else {
                    Toast.makeText(activity, R.string.cashier_toast_daily_error, Toast.LENGTH_SHORT).show();

                }
            } else {
                claimChestReward();
            }
        } else {
            // Outside the daily flow, the absolute gap between wall-clock time and time since boot
            // is stored before the claim with argument 0. Example: a clock reading of
            // 1,000,000,000 ms and 400,000 ms since boot store 999,600,000.
            long timeFromReboot = SystemClock.elapsedRealtime();
            long timeFromEpoch = System.currentTimeMillis();
            long timeDifference = Math.abs(timeFromEpoch - timeFromReboot);

            AppSettings.getInstance().setTimeDifference(timeDifference);
            DailyRewardManager.getInstance().claimReward(0);

            advanceStep();

        }

    }

    public void jumpToFinalStep() {
        // Skips straight to the wrap-up: applies step 9's reset and hiding but leaves
        // onboardingPaused unchanged.
        step = 9;
        refreshStep();
    }
    //</editor-fold>

    public boolean tryClaimDailyReward() {
        // The claim happens only while the daily flow waits at step 6 with the chest closed; the
        // return value tells the caller whether it ran.
        if (!chestOpened && dailyRewardPending && step == 6) {
            claimChestReward();
            return true;
        }
        return false;
    }

    public void claimChestReward() {
        // Clearing claimed and setting step 7 makes the following advanceStep take its daily-claim
        // branch and jump to 9. The chest and the panel are hidden without the coin flight.
        dailyRewardClaimed = false;
        step = 7;
        rewardAdLayout.setVisibility(GONE);
        CompatUtils.setBackground( bigChestView, null);
        bigChestView.setVisibility(GONE);
        advanceStep();
    }

    //<editor-fold desc="Dialogs">

    public void hideOverlay() {
        // Unlocks the drawer, notifies the activity and hides the hand overlay. Step 9 calls it,
        // and it can run again when advanceStep reapplies step 9.
        activity.unlockDrawer();
        activity.onOnboardingFinished();
        handOverlay.setVisibility(View.GONE);

    }

    public void showFinishDialog() {

        // The dialog cannot be cancelled or dismissed by an outside touch, so only its button or
        // the fallback below completes onboarding.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity).customView(R.layout.dialog_onboarding_finish,
                                                                                      false)
                .positiveText(R.string.generic_okay)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Setting step 9 before advanceStep makes it take the finishing branch
                        // while still running. If already paused, it increments to 10 instead, and
                        // applyStep has no block for 10.
                        step = 9;
                        advanceStep();
                        finishHostIfRunning();
                        activity.showInterstitial("finished-onboarding");
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        step = 9;
                        advanceStep();
                        finishHostIfRunning();
                    }
                }).build();
        setDialogMargins(dialog);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.text_title);
        // The title string is formatted with the same onboarding reward integer shown on the step
        // 6 panel outside the daily flow.
        titleTextView.setText(getResources().getString(R.string.on_boarding_finish_dialog_message_title,
                                               getResources().getInteger(R.integer.reward_on_boarding_value)));
        // The dialog is shown only while the activity is not finishing and its window has focus.
        // Otherwise the positive button's completion runs directly, without the interstitial.
        if (!activity.isFinishing() && (activity.hasWindowFocus())) {
            dialog.show();
        } else {
            step = 9;
            advanceStep();
            finishHostIfRunning();

        }

    }

    /**
     * Centers the dialog. On configurations flagged as tablets it also sets the width from a
     * dimension resource. A null dialog or window leaves it unchanged.
     */
    private void setDialogMargins(final MaterialDialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            if (getContext().getResources().getBoolean(R.bool.is_tablet_device)) {
                final WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.on_boarding_dialog_width);
                dialog.getWindow().setAttributes(layoutParams);
            }
        }
    }

    private void finishHostIfRunning() {
        // enterFabMode is skipped once the activity is finishing.
        if (!activity.isFinishing()) {
            activity.enterFabMode();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">

    public void highlightTypedText() {
        // Searches the string resource case-insensitively for the typed suffix, used as a regular
        // expression, and colors the matched range with the accent color. The suffix only ever
        // holds letters of "redraw", so it contains no pattern characters.
        final String fullText = activity.getResources().getString(R.string.on_boarding_type_redraw);
        SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);

        // Work out which part of the text has been typed so far
        final String textHighlighted = getSimpleInput();
        if (textHighlighted != null) {
            Pattern p = Pattern.compile(textHighlighted, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(fullText);
            if (m.find()) {
                // Set color for typed part
                ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAccent)),
                                                    m.start(),
                                                    m.end(),
                                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    private String getSimpleInput() {
        // Returns the longest suffix of the lowercased typed text that is also a prefix of
        // "redraw", trimming typedText to it, or null when nothing was typed or nothing matches.
        // The loop walks backwards from the last character, stops once the suffix would exceed six
        // characters, and keeps overwriting start so the longest match wins. Example: for
        // "helloRed", "d" and "ed" fail, "red" matches at index 5 and longer suffixes fail, so the
        // result is "red".
        if (typedText != null && typedText.length() != 0) {
            // User has typed something, extract the relevant text
            final String typedTextLC = typedText.toLowerCase();
            final String dev_modeLC = ("redraw".toLowerCase());
            int start = -1;
            for (int i = typedTextLC.length() - 1; i >= 0 && dev_modeLC.length() >= typedTextLC.length() - i; i--) {
                if (dev_modeLC.startsWith(typedTextLC.substring(i))) {
                    start = i;
                }
            }
            if (start == -1) {
                return null;
            } else {
                // Trim current string and return
                typedText = typedTextLC.substring(start);
                return typedText;
            }
        } else {
            return null;
        }
    }


    /**
     * On each tick it rewrites the timer label with the manager's formatted remaining time;
     * setDailyTimer runs it with a one-second interval.
     */
    private class DailyRewardTimer extends CountDownTimer {

        public DailyRewardTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long msLeft) {
            rewardDailyLabelTimer.setText(DailyRewardManager.getInstance().formatCountdown(msLeft));
        }

        @Override
        public void onFinish() {
        }
    }

    //</editor-fold>

    //<editor-fold desc="Animators">
    private void bounceView(final View view) {
        // Outside the daily flow, or when the availability value was one of the two no-countdown
        // codes, the image is replaced after 500 ms by the chest frame-animation background, which
        // then plays during the bounce.
        if(!dailyRewardPending || dailyRewardUnavailable){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bigChestView.setImageDrawable(null);

                    bigChestView.setBackgroundResource(R.drawable.chest_animation);
                    AnimationDrawable frameAnimation = (AnimationDrawable) bigChestView.getBackground();
                    frameAnimation.start();
                }
            }, 500);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Scales from 70% to full size on a bounce curve, after a 300 ms delay and over 1500 ms.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 0.70f, 1f),
                                 ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.70f, 1f));
        animatorSet.setInterpolator(new BounceInterpolator());

        animatorSet.setStartDelay(300);
        animatorSet.setDuration(1500);

        animatorSet.addListener(new Animator.AnimatorListener() {
            int repeat = 0;
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Advancing here moves step 5 to step 6, where the chest waits for a tap.
                advanceStep();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                repeat++;
                Log.i("repeat", String.valueOf(repeat));
            }
        });

        animatorSet.start();
    }
    private void animateChestToCenter(final View view) {
        // Set before the animation starts, so coins that land later skip starting it again.
        chestAnimating = true;

        AnimatorSet animatorSet = new AnimatorSet();
        final int width = view.getWidth();
        final int height = view.getHeight();
        // The end scale is the small chest's size divided by the big chest's; a 400 px big chest
        // shrinking to a 100 px chest ends at 0.25.
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, (float) (chestImage.getWidth()) / width);
        scaleX.setInterpolator(new LinearInterpolator());
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, (float) (chestImage.getHeight()) / height);
        scaleY.setInterpolator(new LinearInterpolator());

        // Moves the view's top-left corner from centered on the screen to centered on chestScreenX
        // and chestScreenY, over 500 ms with linear timing alongside the scale.
        final ObjectAnimator xMotion = ObjectAnimator.ofFloat(view, View.X, centerX - width / 2, chestScreenX - width / 2);
        xMotion.setInterpolator(new LinearInterpolator());
        final ObjectAnimator yMotion = ObjectAnimator.ofFloat(view, View.Y, centerY - height / 2, chestScreenY - height / 2);
        yMotion.setInterpolator(new LinearInterpolator());


        animatorSet.playTogether(scaleX, scaleY, xMotion, yMotion);

        animatorSet.setDuration(500);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores scale and the centered position so the next showing starts from the
                // middle of the screen, then hides the view and advances; in the daily flow this
                // moves step 7 to step 9.
                CompatUtils.setBackground( bigChestView, null);
                bigChestView.setVisibility(View.GONE);
                bigChestView.setScaleX(1);
                bigChestView.setScaleY(1);
                bigChestView.setX(centerX - width / 2);
                bigChestView.setY(centerY - height / 2);
                advanceStep();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation restores the same geometry but does not advance the step.
                bigChestView.setScaleX(1);
                bigChestView.setScaleY(1);
                bigChestView.setX(centerX - width / 2);
                bigChestView.setY(centerY - height / 2);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Animate a coin "flying" to the coin counter
     */
    public void flyCoinToCounter(final View view,
                                 final int controlX,
                                 final int controlY,
                                 long delay,
                                 final boolean grow) {

        final int[] pointsCounterNewLoc = new int[2];
        view.getLocationInWindow(pointsCounterNewLoc);
        // The coin starts at the screen center, raised by a quarter of the chest's height, and
        // follows a quadratic curve through the control point to one icon height above the counter
        // icon's window position.
        view.setX(centerX);
        view.setY(centerY - bigChestView.getHeight() / 4);

        final Path path = new Path();
        path.moveTo(centerX, centerY - bigChestView.getHeight() / 4);
        final int[] coinsTranslate = new int[2];
        abarCoinImage.getLocationInWindow(coinsTranslate);
        path.quadTo(controlX, controlY, coinsTranslate[0], coinsTranslate[1] - abarCoinImage.getHeight());
        final float position[] = new float[2];
        // PathMeasure turns the animated fraction into a distance along the curve; on a 900 px
        // curve, a fraction of 0.5 places the coin 450 px along it.
        final PathMeasure pm = new PathMeasure(path, false);

        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setStartDelay(delay);
        va.setDuration(1000);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                pm.getPosTan(pm.getLength() * value, position, null);
                view.setX(position[0]);
                view.setY(position[1]);


            }  });
        va.start();
        // Delays that are multiples of 100 use decelerate timing and the others accelerate, so
        // neighbouring coins move differently; for example, delay 50 accelerates and delay 100
        // decelerates.
        if (delay % 100 == 0) {
            va.setInterpolator(new DecelerateInterpolator());
        } else {
            va.setInterpolator(new AccelerateInterpolator());

        }
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A landed coin is hidden. If grow is set and no shrink is already running, the
                // big chest starts shrinking.
                view.setVisibility(GONE);
                if(grow && !chestAnimating){
                    animateChestToCenter(bigChestView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


    }




    //</editor-fold>

    //<editor-fold desc="Daily Reward">

    public long getDailyRewardAvailability() {
        // isDailyRewardEnabled returns true, so the manager is always queried for the ad-enabled
        // case.
        boolean adAvailable = isDailyRewardEnabled();
        final long nextAvailabilityMillis = DailyRewardManager.getInstance().getMillisUntilReward(adAvailable);
        return nextAvailabilityMillis;
    }

    public void setDailyTimer(long nextAvailabilityMillis) {
        // The two codes mean there is no countdown: the timer row is hidden and the received
        // string is shown. Any other value is taken as remaining milliseconds: a one-second timer
        // starts, and the label gets its first text right away instead of waiting for a tick.
        if (nextAvailabilityMillis == -10L || nextAvailabilityMillis == -9L) {
            rewardDailySecondPart.setVisibility(GONE);
            rewardDailyLabel.setText(activity.getResources().getString(R.string.on_boading_daily_reward_received));
        } else {
            new DailyRewardTimer(nextAvailabilityMillis, 1000).start();
            rewardDailySecondPart.setVisibility(VISIBLE);
            rewardDailyLabelTimer.setText(DailyRewardManager.getInstance().formatCountdown(nextAvailabilityMillis));
            rewardDailyLabel.setText(activity.getResources().getString(R.string.on_boading_daily_reward_unavailable_1));
        }
    }

    public boolean isDailyRewardEnabled() {
        return true;
    }
    //</editor-fold>


    //<editor-fold desc="Back key handler">

    private final Runnable backKeyHandler = new Runnable() {

        @Override
        public void run() {
            // User pressed Back key during onboarding
            if (onboardingPaused || step != 0) {
                return;
            }
            // Same transition as the overlay tap. It acts only at step 0 while running, which
            // means only after startOnboarding's 1500 ms delay, and it removes itself from the
            // edit text after running.
            advanceStep();
            activity.onTestKeyboardClosed();

            editText.setBackKeyListener(null);
        }
    };



    //</editor-fold>



}
