/*
 * Plays a one-shot burst around a view. attach adds a full-screen SmallBang to the activity's
 * content frame, setColors supplies the dot colours, and bang places the burst on a target view
 * and starts it. A ValueAnimator drives progress from 0 to 1 over DURATION; each frame redraws
 * DOTS circles that move outward, shrink and fade. When the animation ends, the layer removes
 * itself from its parent and leaves the view tree.
 */
package com.dramerio.redrawkeyboard.api;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

/**
 * A burst of dots around a view, drawn on a full-screen layer over the activity, while the view
 * itself pops back to full size.
 */
public class SmallBang extends View {
    private static final int DOTS = 10;
    private static final long DURATION = 600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    private float centerX;
    private float centerY;
    private float startRadius;
    /**
     * -1 means no burst has started; onDraw draws nothing until the animator sets a value.
     */
    private float progress = -1;

    private SmallBang(Context context) {
        super(context);
    }

    public static SmallBang attach(Activity activity) {
        // The layer fills the activity's content view and is added last, so it draws above the
        // other children.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        SmallBang bang = new SmallBang(activity);
        root.addView(bang, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return bang;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /**
     * The layer removes itself when the burst ends; the listener, if any, hears the animation.
     */
    public void bang(View view, Animator.AnimatorListener listener) {
        int[] target = new int[2];
        int[] self = new int[2];
        view.getLocationOnScreen(target);
        getLocationOnScreen(self);
        // The target's centre in this layer's coordinates: both screen positions are read and
        // subtracted, so the layer need not start at the screen's origin.
        centerX = target[0] - self[0] + view.getWidth() / 2f;
        centerY = target[1] - self[1] + view.getHeight() / 2f;
        // Half the target's longer side; dots start on this circle, and it also sets the dot size.
        startRadius = Math.max(view.getWidth(), view.getHeight()) / 2f;

        // The target jumps to 20% size and springs back over half the burst; an overshoot tension
        // of 4 pushes it past full size before it settles.
        view.setScaleX(0.2f);
        view.setScaleY(0.2f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION / 2)
                .setInterpolator(new OvershootInterpolator(4f)).start();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The null check covers a layer that is already detached, which would otherwise
                // fail on the cast.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(SmallBang.this);
                }
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a burst or without colours; the empty-array check also keeps the
        // modulo below from dividing by zero.
        if (progress < 0 || colors.length == 0) {
            return;
        }
        // Dots travel from startRadius out to 2.5 times it: with a 40 px radius, 40 at the start,
        // 70 halfway and 100 at the end.
        float distance = startRadius + startRadius * 1.5f * progress;
        // Dot size shrinks linearly from a sixth of startRadius to zero, while the alpha below
        // falls from 255 to 0 at the same pace.
        float dotRadius = Math.max(startRadius / 6f * (1f - progress), 0f);
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            // Colours repeat when there are fewer than ten; with three colours the dots go c0, c1,
            // c2, c0 and so on.
            paint.setColor(colors[i % colors.length]);
            paint.setAlpha((int) (255 * (1f - progress)));
            canvas.drawCircle(centerX + (float) (Math.cos(angle) * distance),
                    centerY + (float) (Math.sin(angle) * distance), dotRadius, paint);
        }
    }
}
