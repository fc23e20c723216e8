/*
 * Shows a number as text that counts between values: a ValueAnimator interpolates the given
 * floats, and on each frame the update listener formats the current value with the optional
 * DecimalFormat, adds the optional prefix and suffix, and sets the result as the text. The format,
 * prefix and suffix are read on every frame, so changing them during a run affects the frames that
 * follow. Each animate call cancels the previous animator before starting its own.
 */
package com.dramerio.redrawkeyboard.boost;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.text.DecimalFormat;

public class CounterTextView extends AppCompatTextView {
    private DecimalFormat decimalFormat;
    private String suffix;
    private String prefix;
    private ValueAnimator animator;

    public CounterTextView(Context context) {
        super(context);
    }

    public CounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same as the three-argument form but with no lifecycle listener. The values go straight to
     * ValueAnimator.ofFloat, so (1000, 0f, 250f) counts from 0 to 250 over one second.
     */
    public void animate(long duration, float... values) {
        animate(null, duration, values);
    }
    public void animate(Animator.AnimatorListener listener, long duration, float... values) {
        // Cancelling first stops an earlier run that is still going from writing its text over
        // this one.
        cancelAnimation();
        animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                String valueString;
                if (decimalFormat != null) {
                    valueString = decimalFormat.format(value);
                } else {
                    // Without a format the raw float is shown, so 250 appears as "250.0".
                    valueString = String.valueOf(value);
                }
                if (prefix != null) {
                    valueString = prefix + valueString;
                }
                if (suffix != null) {
                    valueString += suffix;
                }
                setText(valueString);
            }
        });
        if(listener != null)
            animator.addListener(listener);
        animator.start();
    }

    public void cancelAnimation() {
        if(animator != null) {
            // Cancel runs before the listeners are removed, so a listener passed to animate still
            // receives its cancel and end callbacks while the animation is running.
            animator.cancel();
            animator.removeAllListeners();
        }
    }

    public DecimalFormat getDecimalFormat() {
        return decimalFormat;
    }

    public void setDecimalFormat(DecimalFormat decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
