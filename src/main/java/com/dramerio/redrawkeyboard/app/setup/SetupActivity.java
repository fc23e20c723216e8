/*
 * Extends the base setup wizard with an auto-cycling pager of intro pages and a bouncing highlight
 * on the next setup button. A java.util.Timer fires every 1500 ms on its own thread and posts
 * autoScrollTask to a main-thread Handler, which walks the pager back and forth between its ends;
 * onDestroy cancels the timer. Whenever the base class refreshes the setup state and setup is not
 * finished, startBounceAnimation restarts a loop. That loop bounces the activate or the enable
 * button, chosen from the current state, using a second Handler and two Runnables that share
 * currentView.
 */
package com.dramerio.redrawkeyboard.app.setup;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.AnimationEndListener;
import com.dramerio.redrawkeyboard.api.PagerIndicator;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class SetupActivity extends SimpleSetupActivity {

    private ViewPager viewPager;
    private Handler animationHandler;
    private Handler scrollHandler;
    private SetupPagerAdapter pagerAdapter;
    private int pageCount;
    private int currentPage;
    private Timer autoScrollTimer;
    private Animation bounceDownAnimation;
    private Animation bounceUpAnimation;
    private View currentView;
    /**
     * Direction of auto-scroll; it flips only when the page index reaches either end.
     */
    private boolean forward = true;

    /**
     * Runs on the main thread. The post-increment and post-decrement pass the index from before
     * the step. With 3 pages the items shown go 0, 1, 2, 1, 0, 1 and so on, while currentPage
     * stays one step ahead.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (currentPage == (pageCount - 1)) {
                forward = false;
                viewPager.setCurrentItem(currentPage--, true);
            } else if (currentPage == 0) {
                forward = true;
                viewPager.setCurrentItem(currentPage++, true);
            } else {
                if (forward) {
                    viewPager.setCurrentItem(currentPage++, true);
                } else {
                    viewPager.setCurrentItem(currentPage--, true);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets the layout and binds the buttons used below; if setup was already
        // complete, it may have started MainActivity and called finish.
        super.onCreate(savedInstanceState);

        animationHandler = new Handler();
        scrollHandler = new Handler();

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        replaceScroller();
        PagerIndicator pagerIndicator = (PagerIndicator) findViewById(R.id.indicator);
        pagerAdapter = new SetupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerIndicator.setViewPager(viewPager);

        // Read once here; autoScrollTask compares against it to detect the last page.
        pageCount = pagerAdapter.getCount();

        autoScrollTimer = startAutoScroll();

        bounceDownAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_down);
        bounceUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_up);

        findViewById(R.id.rl_bottom_layout).setBackground(getResources().getDrawable(R.drawable.gdpr_gradient));
        ((TextView) findViewById(R.id.tv_clicking)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.tv_and)).setTextColor(getResources().getColor(R.color.white));
    }

    // swaps the pager's scroller field, looked up by its name, for a custom one
    private void replaceScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            scrollerField.set(viewPager, scroller);
        } catch (Exception exception) {
            // Any failure, such as the field not being found, is only logged, and the pager keeps
            // its own scroller.
            Log.e("## Error", "error of change scroller ", exception);
        }
    }

    private Timer startAutoScroll() {
        Timer timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's background thread, so the pager change is handed
                // to the main-thread Handler.
                scrollHandler.post(autoScrollTask);
            }
        };

        // First tick after 1500 ms, then every 1500 ms until cancel.
        timer.schedule(timerTask, 1500, 1500);

        return timer;
    }

    /**
     * Nulling the field makes a second call do nothing; a task already posted to scrollHandler can
     * still run once.
     */
    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().logScreenPath(new String[]{"setup"});
    }

    @Override
    protected void refreshSetupState() {
        super.refreshSetupState();

        // When the state is DONE, the base refresh has already started MainActivity, so the
        // highlight restarts only while a step remains. This runs on each focus gain and when the
        // activate button is pressed.
        if (setupState != SetupState.DONE) {
            startBounceAnimation();
        }
    }

    private void startBounceAnimation() {
        bounceDownAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentView != null) {
                    currentView.startAnimation(bounceUpAnimation);
                }
            }
        });

        bounceUpAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentView != null) {
                    animationHandler.postDelayed(hideRunnable, 2000);
                }
            }
        });

        // Both buttons are made visible; showRunnable later decides which one bounces.
        enableKeyboardButton.setVisibility(View.VISIBLE);
        activateKeyboardButton.setVisibility(View.VISIBLE);

        enableKeyboardButton.clearAnimation();
        activateKeyboardButton.clearAnimation();
        // A null currentView stops pending animation-end listeners from chaining. The removals
        // drop any queued show or hide step, so repeated refreshes never run two loops.
        currentView = null;

        animationHandler.removeCallbacks(showRunnable);
        animationHandler.removeCallbacks(hideRunnable);

        animationHandler.post(showRunnable);
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Activation is checked first. When neither step is needed, currentView stays null and
            // nothing bounces.
            if (needsActivateKeyboard()) {
                // show the activate button
                currentView = activateKeyboardButton;
                currentView.startAnimation(bounceDownAnimation);
            } else if (needsEnableKeyboard()) {
                // show the enable button
                currentView = enableKeyboardButton;
                currentView.startAnimation(bounceDownAnimation);
            }
        }
    };

    /**
     * Restarts the down animation after the 2000 ms pause, closing the loop of down, up, then
     * wait.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            currentView.startAnimation(bounceDownAnimation);
        }
    };

    @Override
    public void onDestroy() {
        // Stops the timer so that no more scroll ticks are posted after destroy.
        stopAutoScroll();

        super.onDestroy();
    }
}
