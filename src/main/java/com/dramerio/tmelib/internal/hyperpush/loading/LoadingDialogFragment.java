package com.dramerio.tmelib.internal.hyperpush.loading;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.john.waveview.WaveView;
import com.dramerio.tmelib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full screen loading dialog showing a wave progress and animated dots.
 */
public class LoadingDialogFragment extends DialogFragment {

    /**
     * Progress runs from 0 up to 100 and is shown on the wave view as an int.
     */
    private float progress;
    private float progressStep;
    private boolean fastMode;
    private boolean autoDismiss;

    private WaveView waveView;
    private final Handler handler = new Handler();
    private final ProgressTask progressTask = new ProgressTask();
    private CompletionListener completionListener;
    private DismissListener dismissListener;
    private final List<Animator> dotAnimators = new ArrayList<>();


    /**
     * Create a new instance of the fragment.
     *
     * @param maxLoadTimeMillis The max amount of loading in millis for the fragment to stay visible.
     * @param autoDismissOnFinish Whether or not auto-dismiss fragment on finished loading bars.
     * @return New instance of the fragment class.
     */
    public static LoadingDialogFragment newInstance(long maxLoadTimeMillis, boolean autoDismissOnFinish) {
        Bundle args = new Bundle();
        args.putLong("max-load-time-millis", maxLoadTimeMillis);
        args.putBoolean("auto-dismiss", autoDismissOnFinish);

        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create a new instance with default parameters.
     *
     * @return New instance of the fragment class.
     */
    public static LoadingDialogFragment newDefaultInstance() {
        // Defaults: a 2000 ms argument and no auto-dismiss.
        return newInstance(2000L, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long millis = getArguments().getLong("max-load-time-millis");
        // Each tick adds 100 / (millis / 50), so 100 is reached after millis at 50 ms a tick.
        progressStep = (100F / (millis / 50F));
        autoDismiss = getArguments().getBoolean("auto-dismiss");

        // Initiate loading progress.
        handler.post(progressTask);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.TME_FullScreenDialogTheme);
        dialog.setContentView(R.layout.tme_fragment_loading_dialog);

        waveView = (WaveView) dialog.findViewById(R.id.wave_view);

        // Initiate dots animation.
        animateDots(dialog);

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // This stops pending ticks so they do not update waveView or call listeners after the
        // fragment has detached.
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancelled dialog is also dismissed, so the listener is informed from onDismiss.
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stop the dots animation.
        for (Animator animator : dotAnimators) {
            animator.cancel();
        }
        dotAnimators.clear();
        // Inform listener.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    /**
     * Enable fast mode so the progress advances every 1 millis instead of every 50 millis.
     */
    public void enableFastMode() {
        // Only the tick delay changes; the step stays the same, so the ticks take a fiftieth of the
        // time.
        fastMode = true;
    }

    /**
     * Set the listener to be called when loading bar animation completed.
     *
     * @param listener The listener.
     */
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * Set the listener to be called when the dialog dismissed regardless the reason.
     *
     * @param listener The listener.
     */
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * This method will animate the iterating dots.
     *
     * @param canvas The dialog.
     */
    private void animateDots(Dialog canvas) {
        // Get references on the used views.
        List<View> dots = new ArrayList<>();
        dots.add(canvas.findViewById(R.id.dot1));
        dots.add(canvas.findViewById(R.id.dot2));
        dots.add(canvas.findViewById(R.id.dot3));


        // Prepare animations for every single dot.
        int start = 0;
        for (View dot : dots) {

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The set restarts on every end until cancelled. The delay is cleared, so
                    // each dot keeps only the offset from its first start.
                    if (cancelled)
                        return;
                    animatorSet.setStartDelay(0);
                    animatorSet.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Each dot rises 24 px and falls back. The 450 ms applies to each half, so one bounce
            // takes 900 ms.
            animatorSet.playSequentially(
                    ObjectAnimator.ofFloat(dot, "translationY", -24),
                    ObjectAnimator.ofFloat(dot, "translationY", 0));
            animatorSet.setDuration(450);
            // Start delays are 0, 150 and 300 ms for the three dots, which staggers the bounce.
            animatorSet.setStartDelay(150 * start);
            animatorSet.start();
            dotAnimators.add(animatorSet);


            start++;
        }
    }

    private class ProgressTask implements Runnable {
        @Override
        public void run() {
            // The value is truncated and shown before the increment, so the first tick shows 0.
            waveView.setProgress((int)progress);
            progress += progressStep;

            // Once 100 is reached no further tick is posted, so completion is reported only once.
            if (progress < 100) {
                // Wait for next progress iteration.
                long delay = fastMode ? 1 : 50;
                handler.postDelayed(progressTask, delay);
            }
            else {
                // Auto-dismiss if configured so.
                if (autoDismiss)
                    dismiss();

                // Raise the callback if defined.
                if (completionListener != null)
                    completionListener.onComplete();
            }
        }
    }


    /**
     * Listener to notify when the overlay was dismissed.
     */
    public interface DismissListener {
        void onDismissed();
    }


    /**
     * Listener to notify when overlay animation complete.
     */
    public interface CompletionListener {
        void onComplete();
    }
}
