/*
 * Panel shown while translation is not active. It offers a button that opens MainActivity with
 * extras asking for the cashier screen, a help link opened in a browser, and a countdown over a
 * one-day window. startCountdown runs after inflation and each time the panel becomes visible. It
 * resizes the panel and starts a RewardCountdown that writes the remaining time into timerText
 * every second. The window starts at a time kept in AppSettings and restarts once that time is
 * more than a day old or lies in the future; the timer is cancelled when the panel is hidden or
 * detached.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.r;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.main.MainActivity;

import java.util.concurrent.TimeUnit;

public class TranslateNotActiveKeyboardView extends BaseGoogleKeyboardView {

    private TextView timerText;
    private RelativeLayout lifetimeLayout, freeClaimLayout;
    private View separator1, separator2;
    private Button getItButton, howWorksButton;
    private ImageButton closeButton;
    /**
     * Height in pixels used by onMeasure; startCountdown recomputes it as keyboard total height
     * plus suggestion strip height.
     */
    public int stripHeight;
    /**
     * Only one timer is kept, because startCountdown cancels the previous one before replacing it.
     */
    private RewardCountdown countdown;

    public TranslateNotActiveKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateNotActiveKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        context.setTheme(R.style.AppTheme);
        stripHeight = AppSettings.getInstance().getKeyboardTotalHeight();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();

        if (stripHeight == 0){
            stripHeight = r.a(res);
        }
        setMeasuredDimension(r.a(res) + getPaddingLeft() + getPaddingRight(), stripHeight + getPaddingTop() + getPaddingBottom());

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        timerText = (TextView) findViewById(R.id.translate_timer);
        lifetimeLayout = (RelativeLayout) findViewById(R.id.layout_lifetime_translate);
        freeClaimLayout = (RelativeLayout) findViewById(R.id.free_claim_layout);

        separator1 = findViewById(R.id.view_separator_1);
        separator2 = findViewById(R.id.view_separator_2);

        closeButton = (ImageButton) findViewById(R.id.translate_not_active_close_button);

        getItButton = (Button) findViewById(R.id.get_it_button);
        getItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
                // not an Activity.
                Intent mainActivity = new Intent(getContext(), MainActivity.class);
                mainActivity.putExtra("coming_from_kb", true);
                mainActivity.putExtra("show_cashier", true);
                mainActivity.putExtra("achievements_leaderboards_screen_root", "keyboard");
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(mainActivity);

            }
        });

        howWorksButton = (Button) findViewById(R.id.how_works_button);
        howWorksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Failures to open the link, such as no app handling the URL, are printed and
                // otherwise ignored.
                try{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.translate_how_to_link)));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(browserIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        startCountdown();
        showLifetimeState();

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE){
            startCountdown();
         } else if (countdown != null) {
            countdown.cancel();
        }
    }

    /**
     * Shows the lifetime layout and second separator and hides the free-claim layout and first
     * separator, whatever getTranslateOption returns.
     */
    public void showLifetimeState() {
        AppSettings.getInstance().getTranslateOption();
        freeClaimLayout.setVisibility(View.GONE);
        separator1.setVisibility(View.GONE);
        lifetimeLayout.setVisibility(View.VISIBLE);
        separator2.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Also resizes the panel to keyboard total height plus suggestion strip height at the bottom
     * of its parent; the resize is skipped while the view has no layout params.
     */
    private void startCountdown() {

        int sugHeight = getContext().getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        stripHeight = AppSettings.getInstance().getKeyboardTotalHeight() + sugHeight;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = stripHeight;
            layoutParams.gravity = Gravity.BOTTOM;
            setLayoutParams(layoutParams);
        }

        long startTime = AppSettings.getInstance().getTranslateTimerTime();
        long currentTime = System.currentTimeMillis();
        // A start time in the future or more than one day old starts a new window at the current
        // time, and that time is saved for later calls.
        if(startTime > currentTime || (currentTime - startTime) > TimeUnit.DAYS.toMillis(1)){
            AppSettings.getInstance().setTranslateTimerTime(currentTime);
            startTime = currentTime;
        }
        long millis = TimeUnit.DAYS.toMillis(1);
        // The remaining time is one day minus the elapsed time. For example, a start 6 hours ago
        // gives 86,400,000 − 21,600,000 = 64,800,000 ms, which is 18 hours, 0 minutes and 0
        // seconds.
        long timerMillis = millis + startTime - currentTime;

        if (countdown != null) {
            countdown.cancel();
        }
        // Ticks every 1000 ms. onFinish does nothing, so the text keeps its last tick value until
        // the next startCountdown.
        countdown = new RewardCountdown(timerMillis, 1000);
        countdown.start();

        showLifetimeState();

        invalidate();
        requestLayout();

    }

    @Override
    public Listener getListener() {
        return super.getListener();
    }

    @Override
    public void setListener(Listener listener) {
        if (!(listener instanceof Listener)) {
            throw new IllegalArgumentException();
        }
        super.setListener(listener);
    }

    private class RewardCountdown extends CountDownTimer {

        public RewardCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timerText.setText(formatTime(millisUntilFinished));
        }
    }

    /**
     * Splits millis into total hours, minutes within the hour and seconds within the minute for
     * the format string. For example, 3,725,000 ms gives 1, 2 and 5; hours are not wrapped at 24.
     */
    public String formatTime(long millis) {
        return String.format(getContext().getResources().getString(R.string.cashier_daily_reward_inactive_label_format),
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consume all touch events so they don't get dispatched to the view
        // beneath this view.
        return true;
    }

}
