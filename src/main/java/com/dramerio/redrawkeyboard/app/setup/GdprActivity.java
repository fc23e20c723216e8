/*
 * Shows a consent screen once, before keyboard setup, then hands off to SetupActivity. onCreate
 * goes straight to setup when AppSettings already records consent. Otherwise it registers as the
 * application's start listener, builds the layout, and wires the agree button plus two links that
 * open the terms and privacy URIs. Tapping agree unregisters the listener, starts the
 * application's services, stores consent, opens setup and logs the event, adding the advertising
 * ID hash when it arrives. Each time the window gains focus, the agree button restarts a repeating
 * bounce driven by two animations, a main-thread Handler and two Runnables that share currentView.
 */
package com.dramerio.redrawkeyboard.app.setup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.AnimationEndListener;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.LollipopUtils;
import com.dramerio.tmelib.AdvertisingIdProvider;

public class GdprActivity extends AppCompatActivity implements RedrawApplication.StartListener {

    /**
     * View now bouncing; setting it to null makes the animation-end listeners stop chaining the
     * next step.
     */
    private View currentView;
    private Button agreeButton;
    private Handler handler;
    private Animation bounceDownAnimation;
    private Animation bounceUpAnimation;

    /**
     * Opens the URI with ACTION_VIEW; when no app can handle it, the exception is logged and the
     * tap does nothing.
     */
    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.eula_uri)));
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same as the terms listener, for the privacy policy URI.
     */
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_and_policy_uri)));
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Consent was given on an earlier run, so go straight to setup without inflating this
        // layout; otherwise the activity registers itself so that onReady can move on to setup.
        if (AppSettings.getInstance().getDataLibsInit()) {
            goToSetup();
            return;
        } else {
            ((RedrawApplication) getApplication()).setStartListener(this);

            LollipopUtils.setStatusBarColor(getWindow(), CompatUtils.getColorCompat(this, R.color.colorPrimaryDark));
            setContentView(R.layout.activity_gdpr);

            // Created in onCreate on the main thread, so it is bound to the main looper; it
            // schedules the bounce Runnables.
            handler = new Handler();

            agreeButton = (Button) findViewById(R.id.btn_agree_gdpr);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RedrawApplication application = ((RedrawApplication) getApplication());

                    // Unregistered before the services start, so onReady no longer reaches this
                    // activity; goToSetup below is called directly instead.
                    application.clearStartListener();

                    application.initServices();

                    // Stored before leaving, so the next onCreate takes the early goToSetup
                    // branch.
                    AppSettings.getInstance().setDataLibsInit(true);

                    // go to setup
                    goToSetup();

                    Analytics.getInstance().logEvent("gdpr-agree");

                    // The ID comes back in a callback, possibly after this activity has finished,
                    // so the callback uses only the Analytics singleton; an empty hash logs
                    // nothing extra and any Throwable is swallowed.
                    AdvertisingIdProvider.getInstance(getApplicationContext()).requestAdvertisingId(new AdvertisingIdProvider.AdvertisingIdListener() {
                        @Override
                        public void onAdvertisingId(String hash) {
                            try {
                                if (!TextUtils.isEmpty(hash)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("gdpr-agree-hash", hash);
                                    Analytics.getInstance().logEventWithParams("gdpr-agree", bundle);
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    });
                }
            });

            bounceDownAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_down);
            bounceUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_up);

            TextView privacyAndCondition = (TextView) findViewById(R.id.terms_of_service_txt);
            privacyAndCondition.setOnClickListener(termsClickListener);
            privacyAndCondition = (TextView) findViewById(R.id.privacy_and_policy_txt);
            privacyAndCondition.setOnClickListener(privacyClickListener);

            // The bottom area gets the gradient drawable, and the three caption TextViews on it
            // are set to white.
            findViewById(R.id.rl_bottom_layout).setBackground(getResources().getDrawable(R.drawable.gdpr_gradient));
            ((TextView) findViewById(R.id.tv_gdpr_info)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.tv_clicking)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.tv_and)).setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * finish() removes this screen, so Back from setup does not return to it.
     */
    private void goToSetup() {
        startActivity(new Intent(this, SetupActivity.class));
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Restarts the bounce on every focus gain, for example after returning from one of the
        // link targets.
        if (hasFocus) {
            startBounceAnimation();
        }
    }

    /**
     * Chains the loop: the end of the down animation starts the up animation, and the end of up
     * posts hideRunnable after 2000 ms, which starts down again. Clearing the animation, nulling
     * currentView and removing both pending Runnables before posting showRunnable stops any
     * earlier loop, so repeated focus gains never stack two loops.
     */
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
                    handler.postDelayed(hideRunnable, 2000);
                }
            }
        });

        agreeButton.clearAnimation();
        currentView = null;

        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);

        handler.post(showRunnable);
    }

    /**
     * Starts a loop by making the agree button the current view.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // bounce the agree button
            currentView = agreeButton;
            currentView.startAnimation(bounceDownAnimation);
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            currentView.startAnimation(bounceDownAnimation);
        }
    };

    /**
     * Runs on every exit, including after the early return in onCreate, where no listener was
     * registered.
     */
    @Override
    public void onDestroy() {
        ((RedrawApplication) getApplication()).clearStartListener();
        super.onDestroy();
    }

    /**
     * Called by the application through the listener registered in onCreate; moves to setup as
     * agreeing does, but without storing consent.
     */
    @Override
    public void onReady() {
        goToSetup();
    }
}
