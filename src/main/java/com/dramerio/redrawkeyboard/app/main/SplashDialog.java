/*
 * Full-screen, non-cancelable loading dialog whose progress bar and percentage text advance on a
 * Handler loop until they reach 100, at which point it tells MainActivity to run
 * hideEditTextAnimated. onCreate derives the per-tick increment from the remote-config duration
 * and posts the first tick. Each tick reposts itself until the end is reached. speedUp can be
 * called later to finish faster.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.RemoteConfigManager;

public class SplashDialog extends Dialog {

    /**
     * Read from RemoteConfigManager when the dialog object is constructed, so the value in effect
     * at that moment sets the run length.
     */
    int durationMs = (int) RemoteConfigManager.getInstance().getConfig().loadingDialogTimeoutMillis;
    int stepDelayMs = 50;
    float totalSteps;
    private float progressIncrement;

    Handler handler;
    Runnable progressTicker;
    private float progress = 0;
    private boolean fastMode = false;
    private TextView loadingText;
    private ProgressBar progressBar;
    private MainActivity activity;
    int fastDelayMs = 1;

    public SplashDialog(MainActivity activity) {
        super(activity, R.style.FullScreenDialogTheme);
        this.activity = activity;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_dialog_layout);
        loadingText = (TextView) findViewById(R.id.loading_text);
        progressBar = (ProgressBar) findViewById(R.id.splash_progress_bar);

        // Example: 3000 ms at 50 ms per tick gives 60 ticks and an increment of 100/60, about 1.67
        // per tick. The division is between ints, so 3020 ms also gives 60 ticks.
        totalSteps = durationMs / stepDelayMs;
        progressIncrement = 100 / totalSteps;

        handler = new Handler();
        progressTicker = new Runnable() {
            @Override
            public void run() {
                // Progress can pass 100 on the last tick; the int casts show the truncated value,
                // and the loop stops once progress is no longer below 100.
                progress += progressIncrement;
                progressBar.setProgress((int) progress);
                loadingText.setText(activity.getResources().getString(R.string.splash_loading_percentage, (int) progress));
                if (progress < 100) {
                    // After speedUp, the loop reposts every fastDelayMs (1 ms) instead of every 50
                    // ms.
                    if (fastMode) {
                        handler.postDelayed(progressTicker, fastDelayMs);
                    } else {
                        handler.postDelayed(progressTicker, stepDelayMs);
                    }
                } else {
                    // progress reached 100%
                    activity.hideEditTextAnimated();
                }

            }
        };
        handler.post(progressTicker);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void speedUp() {
        fastMode = true;
        // Doubling the increment halves the remaining tick count, for example from about 1.67 to
        // about 3.33 per tick.
        progressIncrement *= 2;
    }

    public void setAnimated(boolean animated) {
    }


}
