/*
 * Runs a RAM boost screen: onCreate starts ad loading, starts the boost, and fetches trending
 * themes in the background to pick one at random. startBoost records available memory, then kills
 * background processes on a worker thread for each package from AppUtils.queryLauncherActivities
 * that is neither a system app nor this app. It also plays a rocket Lottie animation whose first
 * frame starts the progress fade-in, which chains into animateSegments and then the fade-out. When
 * the rocket ends, the screen swaps to the post-boost layout with available, total and released
 * memory, followed by the loaded native ad or, failing that, a recommended-theme card. Most
 * callbacks check AppUtils.isActivityAlive first because they can fire after the activity is gone.
 */
package com.dramerio.redrawkeyboard.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.MathUtils;
import com.dramerio.redrawkeyboard.util.MemoryUtils;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.TmeNativeConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BoostActivity extends TmeAppCompatActivity {

    /**
     * Delay in ms before the progress ring starts fading in, counted from the rocket's first
     * frame.
     */
    private final long animationStartDelay = 500;
    /**
     * Duration in ms of both the fade-in and the fade-out of progressLayout.
     */
    private final long fadeDuration = 400;
    /**
     * Total ms of sweep time shared out among the segments; with 4 segments each runs 1400 / 4 =
     * 350 ms.
     */
    private final long sweepDuration = 1400;
    private final long progressScale = 1000;

    /**
     * Bounds handed to MathUtils.randomInt for the number of random intermediate angles; the
     * segment count is that number plus one.
     */
    private final int minSegments = 2;
    private final int maxSegments = 5;

    /**
     * Milliseconds the released-memory counter takes to count up from zero.
     */
    private final int counterDuration = 2000;

    /**
     * Every ValueAnimator here runs over this 0..1000 integer range; animateSegments also reuses
     * the size of the range, 1000, as the total ms of gaps between segments.
     */
    private final int initialProgress = 0;
    private final int maxProgressValue = 1000;

    /**
     * Alpha endpoints for the progress layout fades.
     */
    private final float startAlpha = 0f;
    private final float endAlpha = 1f;

    /**
     * Set by animateSegments and read by the two color animator factories, which therefore only
     * get a real duration once animateSegments has run.
     */
    private int segmentCount;
    private long segmentDuration;
    private long segmentDelay;

    private Random random = new Random();

    private LottieAnimationView rocketAnimationView;
    private TextView totalRamTextView;
    private TextView availableRamTextView;
    private CounterTextView releasedRamTextView;
    private LinearLayout postBoostLayout;
    private ViewGroup adBannerContainer;
    private ViewGroup adNativeContainer;

    private View progressLayout;
    private CircleProgressView circleProgressView;
    private CircleFrameLayout circleBackground;
    private TextView loadingPercentageTextView;

    /**
     * The color animators are recreated at each segment start; the saved play times carry their
     * position from one segment to the next, so the colors only advance while a segment is
     * sweeping.
     */
    private ValueAnimator backgroundColorAnimator;
    private long backgroundAnimPlayTime = 0;
    private ValueAnimator progressColorAnimator;
    private long progressAnimPlayTime = 0;

    /**
     * Set by the native ad callback and read when the rocket ends, to choose between the ad and
     * the theme card.
     */
    private boolean adNativeLoaded = false;

    /**
     * Filled asynchronously by the store query in onCreate; it stays null if the query returns
     * nothing or has not returned by the time the rocket ends, and then no card is shown.
     */
    private StoreItem recommendedTheme;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boost);

        rocketAnimationView = (LottieAnimationView) findViewById(R.id.boost_animation_view);

        postBoostLayout = (LinearLayout) findViewById(R.id.post_boost_layout);
        releasedRamTextView = (CounterTextView) findViewById(R.id.released_ram_text_view);
        availableRamTextView = (TextView) findViewById(R.id.available_ram_text_view);
        totalRamTextView = (TextView) findViewById(R.id.total_ram_text_view);
        adBannerContainer = (ViewGroup) findViewById(R.id.ad_banner);
        adNativeContainer = (ViewGroup) findViewById(R.id.ad_native);

        progressLayout = findViewById(R.id.progress_layout);
        circleProgressView = (CircleProgressView) findViewById(R.id.circle_progress_view);
        circleBackground = (CircleFrameLayout) findViewById(R.id.circle_background);
        loadingPercentageTextView = (TextView) findViewById(R.id.loading_percentage_text_view);


        // Two decimal places for the released amount, e.g. 123.45, with the unit added later as a
        // suffix.
        DecimalFormat df = new DecimalFormat("0.00");
        releasedRamTextView.setDecimalFormat(df);

        // Ad loading starts before the boost; only whether the native ad is ready when the rocket
        // ends decides what is shown under the memory figures.
        loadAds(adBannerContainer, adNativeContainer);

        startBoost();

        // Load recommended theme
        StoreManager.getInstance().loadThemeByName(0, "trending", new StoreManager.ItemSelectedCallback() {
            @Override
            public void onItemsLoaded(List<StoreItem> items) {

                if (items == null || items.isEmpty())
                    return;

                try {
                    final int min = 0;
                    final int max = items.size() - 1;
                    // The index bounds are 0 and size - 1, e.g. 0 and 4 for five items; any
                    // exception from the pick is logged to Crashlytics and not thrown.
                    int randomPosition = MathUtils.randomInt(random, min, max);
                    recommendedTheme = items.get(randomPosition);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

            }
        });


    }


    private void startBoost() {

        // This snapshot is taken before any process is killed; the rocket-end handler subtracts it
        // from a fresh reading to get the released amount, so it must be read first.
        final ActivityManager.MemoryInfo initialMemoryInfo = MemoryUtils.getMemoryInfo(this);

        // The app list is queried on the main thread and is only read by the worker.
        final List<ResolveInfo> resolveInfos = AppUtils.queryLauncherActivities(this);
        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        if (am != null) {

            // The kill loop runs off the main thread through AsyncTask's default executor while
            // the rocket plays; nothing waits for it to finish.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    if (!AppUtils.isActivityAlive(BoostActivity.this))
                        return;


                    for (ResolveInfo resolveInfo : resolveInfos) {

                        // Apps with FLAG_SYSTEM are skipped, so only non-system packages have
                        // their background processes killed.
                        if (((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM))
                            continue;

                        // Exclude our app from the RAM boost
                        if (resolveInfo.activityInfo.packageName.equals(getPackageName()))
                            continue;

                        // A failure for one package is printed and the loop moves on to the next.
                        try {
                            am.killBackgroundProcesses(resolveInfo.activityInfo.packageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

        }

        // Plays the rocket asset at 2.5x speed; the end of this animation triggers the results
        // screen.
        rocketAnimationView.setAnimation("rocket.json");
        rocketAnimationView.setSpeed(2.5f);
        rocketAnimationView.playAnimation();
        rocketAnimationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Makes fadeInProgressLayout run once, on the first frame, and not on every update.
            private boolean firstUpdate = true;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (firstUpdate) {
                    firstUpdate = false;
                    fadeInProgressLayout();
                }
            }
        });
        rocketAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (!AppUtils.isActivityAlive(BoostActivity.this))
                    return;

                // Hide rocket animation view
                rocketAnimationView.setVisibility(View.GONE);

                // Switches from the progress ring to the results layout, whatever point the
                // segment animations have reached.
                progressLayout.setVisibility(View.GONE);
                postBoostLayout.setVisibility(View.VISIBLE);

                // A fresh reading taken after the kills; if it is null, all three memory views are
                // hidden.
                ActivityManager.MemoryInfo memoryInfo = MemoryUtils.getMemoryInfo(BoostActivity.this);
                if (memoryInfo != null) {

                    String available = MemoryUtils.formatBytes(memoryInfo.availMem).toString();
                    String total = MemoryUtils.formatBytes(memoryInfo.totalMem).toString();

                    availableRamTextView.setText(getString(R.string.ram_booster_available, available));
                    totalRamTextView.setText(getString(R.string.ram_booster_total, total));


                    if (initialMemoryInfo != null) {
                        // Positive when memory was freed, e.g. 1.2 GB available before and 1.5 GB
                        // after gives about 300 MB; Math.abs below turns a drop into a positive
                        // figure as well.
                        long released = memoryInfo.availMem - initialMemoryInfo.availMem;
                        final MemoryUtils.MemorySize formatted = MemoryUtils.formatBytes(released);
                        float value = Math.abs((float) formatted.value);
                        // The unit goes into the suffix and only the number is animated, from 0 to
                        // the value over counterDuration.
                        releasedRamTextView.setSuffix(" " + formatted.unit);
                        releasedRamTextView.animate(counterDuration, 0f, value);
                    } else {
                        releasedRamTextView.setVisibility(View.GONE);
                    }

                } else {
                    availableRamTextView.setVisibility(View.GONE);
                    totalRamTextView.setVisibility(View.GONE);
                    releasedRamTextView.setVisibility(View.GONE);
                }

                // The native ad has priority; its container already holds the ad and only needs to
                // be shown.
                if (adNativeLoaded) {
                    // Show native ad
                    adNativeContainer.setVisibility(View.VISIBLE);
                } else {

                    // Show featured theme card
                    if (recommendedTheme != null) {

                        // The container is shown before the image loads and is hidden again by
                        // onError if Picasso fails.
                        adNativeContainer.setVisibility(View.VISIBLE);

                        // Inflated without attaching, then added explicitly to adNativeContainer.
                        View cardView = LayoutInflater.from(BoostActivity.this)
                                .inflate(R.layout.view_recommended_theme, adNativeContainer, false);

                        adNativeContainer.addView(cardView);

                        // Looked up on the activity, which reaches the card's views now that the
                        // card is in the hierarchy.
                        final ImageView previewView = (ImageView) findViewById(R.id.iv_recommended_preview);

                        Picasso.with(BoostActivity.this)
                                .load(recommendedTheme.imagePreviewUri)
                                .into(previewView, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                        if (!AppUtils.isActivityAlive(BoostActivity.this))
                                            return;

                                        TextView titleText = (TextView) findViewById(R.id.tv_recommended_title);
                                        // Falls back to a fixed title when the item has no name.
                                        titleText.setText(recommendedTheme.name != null ? recommendedTheme.name : "Recommended theme");

                                        final String packageName = recommendedTheme.packageName;

                                        // An installed and enabled theme opens directly; otherwise
                                        // the card gets an ads ribbon and opens the store listing.
                                        if (AppUtils.isAppEnabled(BoostActivity.this, packageName)) {
                                            previewView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // getLaunchIntentForPackage can return null when the
                                                    // package has no launchable activity; the click then
                                                    // does nothing.
                                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);

                                                    if (launchIntent == null) {
                                                        return;
                                                    }
                                                    try {
                                                        // NEW_TASK starts the theme app in its own task; a
                                                        // launch failure is logged and does not crash.
                                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(launchIntent);
                                                    } catch (Exception e) {
                                                        Crashlytics.logException(e);
                                                    }
                                                }
                                            });
                                        } else {

                                            ImageView adsMarkerImageView = (ImageView) findViewById(R.id.iv_ads_marker);
                                            adsMarkerImageView.setImageResource(R.drawable.ads_ribbon);

                                            previewView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // The item's own market URL wins over one built from
                                                    // the package name; see getThemeUri.
                                                    Uri marketUri = getThemeUri(recommendedTheme);

                                                    try {
                                                        // If no app handles the store URI, a web listing for
                                                        // the same package is tried and started only if some
                                                        // activity resolves it; otherwise the click does
                                                        // nothing.
                                                        startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                                                    } catch (ActivityNotFoundException e) {
                                                        // not found in market, try open in browser
                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                                        if (browserIntent.resolveActivity(getPackageManager()) != null) {
                                                            startActivity(browserIntent);
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                    }

                                    @Override
                                    public void onError() {
                                        // A failed preview load hides the whole card container.
                                        adNativeContainer.setVisibility(View.GONE);
                                    }
                                });
                    }

                }
            }
        });
    }

    /**
     * Returns item.marketUrl parsed when it is non-empty, else a market-scheme details URI built
     * from item.packageName.
     */
    private Uri getThemeUri(StoreItem item) {
        Uri marketUri;

        if (!TextUtils.isEmpty(item.marketUrl)) {
            marketUri = Uri.parse(item.marketUrl);
        } else {
            marketUri = Uri.parse("market://details?id=" + item.packageName);
        }

        return marketUri;
    }

    /**
     * The alpha at call time is captured once and passed with endAlpha to MathUtils.remap on each
     * 0..1000 progress value; the result becomes the layout alpha. The fade waits
     * animationStartDelay, then runs for fadeDuration.
     */
    private void fadeInProgressLayout() {

        final float currentAlpha = progressLayout.getAlpha();

        ValueAnimator fadeInTrackValue = ValueAnimator.ofInt(initialProgress, maxProgressValue);
        fadeInTrackValue.setStartDelay(animationStartDelay);
        fadeInTrackValue.setDuration(fadeDuration);
        fadeInTrackValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                if (!AppUtils.isActivityAlive(BoostActivity.this))
                    return;

                int progress = (int) animation.getAnimatedValue();
                float alpha = MathUtils.remap(progress, currentAlpha, endAlpha, startAlpha, maxProgressValue);
                progressLayout.setAlpha(alpha);

            }
        });

        // The segment sweep only starts after the fade-in completes, and is skipped if the
        // activity is gone.
        fadeInTrackValue.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (!AppUtils.isActivityAlive(BoostActivity.this))
                    return;

                animateSegments();
            }
        });

        fadeInTrackValue.start();
    }

    /**
     * Splits a full circle into random segments and creates one animator per segment; all are
     * started at once, and their start delays make them play in order.
     */
    private void animateSegments() {

        // Generate sweep angles of the progress bar
        int intermediateAngles = MathUtils.randomInt(random, minSegments, maxSegments);
        // The segment count is intermediateAngles + 1; e.g. 3 intermediate angles give 4 slices of
        // 90 degrees.
        int totalAngles = intermediateAngles + 1;

        List<Float> angles = new ArrayList<>();
        angles.add(Float.valueOf(0));
        // Each intermediate angle is random within its own slice, so the list never decreases;
        // with 4 slices a result could be 0, 40, 130, 250, 360.
        float degreeFragment = 360f / totalAngles;
        for (int i = 0; i < intermediateAngles; i++) {
            int angleFrom = (int) (degreeFragment * i);
            int angleTo = (int) (degreeFragment * (i + 1));
            angles.add(Float.valueOf(MathUtils.randomInt(random, angleFrom, angleTo)));
        }
        angles.add(360f);


        // One segment lies between each pair of neighbouring angles: 5 angles give 4 segments.
        this.segmentCount = angles.size() - 1;

        // Create all of the sub animations
        segmentDuration = sweepDuration / segmentCount;
        // Integer division: 4 segments give 350 ms sweeps and 250 ms gaps; 3 segments give 466 and
        // 333, slightly short of the totals.
        segmentDelay = (maxProgressValue - initialProgress) / segmentCount;
        for (int i = 0; i < angles.size() - 1; i++) {
            final float startDeg = angles.get(i);
            final float endDeg = angles.get(i + 1);

            final float startFrac = startDeg / 360f;
            final float endFrac = endDeg / 360f;

            // Create animation event
            ValueAnimator segmentValue = ValueAnimator.ofInt(initialProgress, maxProgressValue);
            // Segment i waits for i earlier sweeps plus i + 1 gaps; for 4 segments the delays are
            // 250, 850, 1450 and 2050 ms, so each segment ends 250 ms before the next begins, and
            // the last ends at 2400 ms.
            long startDelay = i * segmentDuration + (i + 1) * segmentDelay;
            segmentValue.setStartDelay(startDelay);
            segmentValue.setDuration(segmentDuration);
            segmentValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    if (!AppUtils.isActivityAlive(BoostActivity.this))
                        return;

                    int fromValue = initialProgress;
                    int toValue = maxProgressValue;

                    int progress = (int) animation.getAnimatedValue();
                    // The sweep gets the segment's start and end angles, and the percentage gets
                    // the same bounds divided by 360; e.g. 130 and 250 degrees give 0.361 and
                    // 0.694, which show as 36% to 69% after multiplying by 100 and truncating.
                    float sweep = MathUtils.remap(progress, startDeg, endDeg, fromValue, toValue);
                    circleProgressView.setSweepAngle(sweep);

                    // Set text value
                    float percent = MathUtils.remap(progress, startFrac, endFrac, fromValue, toValue);
                    int fixedPercent = (int) (percent * 100);
                    loadingPercentageTextView.setText(fixedPercent + "%");

                }
            });

            segmentValue.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    if (!AppUtils.isActivityAlive(BoostActivity.this))
                        return;


                    // New color animators are started and then jumped to the saved play time, so
                    // the colors resume where the previous segment left them and do not restart.
                    backgroundColorAnimator = createBackgroundColorAnimator();
                    backgroundColorAnimator.start();
                    backgroundColorAnimator.setCurrentPlayTime(backgroundAnimPlayTime);


                    progressColorAnimator = createProgressColorAnimator();
                    progressColorAnimator.start();
                    progressColorAnimator.setCurrentPlayTime(progressAnimPlayTime);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (!AppUtils.isActivityAlive(BoostActivity.this))
                        return;


                    // The play time is saved before cancelling so the next segment can continue
                    // from it; during the gap between segments the colors hold still.
                    backgroundAnimPlayTime = backgroundColorAnimator.getCurrentPlayTime();
                    backgroundColorAnimator.cancel();

                    progressAnimPlayTime = progressColorAnimator.getCurrentPlayTime();
                    progressColorAnimator.cancel();
                }
            });

            // Only the last segment, index angles.size() - 2, gets this extra listener, which
            // fades the ring out once the sweep reaches 360 degrees.
            if (i == angles.size() - 2) {
                segmentValue.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (!AppUtils.isActivityAlive(BoostActivity.this))
                            return;


                        fadeOutProgressLayout();
                    }
                });
            }

            // All segments start now; only their start delays set the order.
            segmentValue.start();

        }
    }

    /**
     * Builds a three-color ARGB blend for the circle background whose duration is the summed sweep
     * time, segmentCount * segmentDuration, e.g. 4 * 350 = 1400 ms; animateSegments drives it
     * piece by piece through setCurrentPlayTime.
     */
    private ValueAnimator createBackgroundColorAnimator() {
        int color1 = ContextCompat.getColor(this, R.color.boost_rocket_animation_loading_percentage_background_color_1);
        int color2 = ContextCompat.getColor(this, R.color.boost_rocket_animation_loading_percentage_background_color_2);
        int color3 = ContextCompat.getColor(this, R.color.boost_rocket_animation_loading_percentage_background_color_3);
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                color1, color2, color3);
        colorAnimator.setDuration((segmentCount * segmentDuration));
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                if (!AppUtils.isActivityAlive(BoostActivity.this))
                    return;

                int color = (int) animator.getAnimatedValue();
                circleBackground.setBackgroundColor(color);
            }
        });

        return colorAnimator;
    }

    /**
     * Same scheme as createBackgroundColorAnimator, but tints the progress ring through
     * setSolidColor.
     */
    private ValueAnimator createProgressColorAnimator() {
        int color1 = ContextCompat.getColor(this, R.color.boost_rocket_animation_circle_progress_color_1);
        int color2 = ContextCompat.getColor(this, R.color.boost_rocket_animation_circle_progress_color_2);
        int color3 = ContextCompat.getColor(this, R.color.boost_rocket_animation_circle_progress_color_3);
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                color1, color2, color3);
        colorAnimator.setDuration((segmentCount * segmentDuration));
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                if (!AppUtils.isActivityAlive(BoostActivity.this))
                    return;

                int color = (int) animator.getAnimatedValue();
                circleProgressView.setSolidColor(color);
            }
        });

        return colorAnimator;
    }


    /**
     * Passes the alpha at call time and startAlpha to MathUtils.remap for each 0..1000 progress
     * value over fadeDuration, with no start delay; nothing is chained after it.
     */
    private void fadeOutProgressLayout() {

        final float currentAlpha = progressLayout.getAlpha();

        ValueAnimator fadeInTrackValue = ValueAnimator.ofInt(initialProgress, maxProgressValue);
        fadeInTrackValue.setDuration(fadeDuration);
        fadeInTrackValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!AppUtils.isActivityAlive(BoostActivity.this))
                    return;

                int progress = (int) animation.getAnimatedValue();
                float alpha = MathUtils.remap(progress, currentAlpha, startAlpha, startAlpha, maxProgressValue);
                progressLayout.setAlpha(alpha);
            }
        });

        fadeInTrackValue.start();
    }


    /**
     * Requests a banner and a native ad under one location label; the banner shows itself when
     * ready, while the native ad only sets adNativeLoaded, and the rocket-end handler makes its
     * container visible later.
     */
    private void loadAds(final ViewGroup bannerContainer, final ViewGroup nativeContainer) {
        if (adBannerContainer != null) {
            loadBanner(new TmeBannerConfig()
                    .setContainer(bannerContainer)
                    .setLocation("BatteryBooster")
                    .setCallback(new TmeBannerCallback() {
                        @Override
                        public void onReady() {

                            if (!AppUtils.isActivityAlive(BoostActivity.this))
                                return;
                            bannerContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {

                        }
                    }));
        }

        if (nativeContainer != null) {
            // Layouts for each native ad format are supplied up front with the shared container.
            loadNative(new TmeNativeConfig()
                    .setContainer(nativeContainer)
                    .setLocation("BatteryBooster")
                    .setAdmobContentLayout(R.layout.native_admob_content_boost)
                    .setAdmobInstallLayout(R.layout.native_admob_install_boost)
                    .setFacebookLayout(R.layout.native_facebook_boost)
                    .setCallback(new TmeNativeCallback() {
                        @Override
                        public void onReady() {
                            adNativeLoaded = true;
                        }

                        @Override
                        public void onError() {

                        }
                    }));
        }

    }


}
