/*
 * Draws five star paths and maps taps to a rating from 0 to 5. rating is the chosen value, and
 * shownStars is what is drawn: it equals rating after setRating and moves through other values
 * while start's animation runs. A tap calls setRating, then the listener. start sweeps shownStars
 * from 0 up to 5 and back down to the rating over 1.2 seconds. Each star is rebuilt into one
 * shared Path on every draw.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars in a row. A tap on a star selects that many stars and tells the listener; start()
 * plays a hint that fills the stars one by one and settles on the current rating.
 */
public class FiveStarRatingView extends View {
    private static final int STARS = 5;
    private static final int FILLED_COLOR = 0xFFFFB300;
    private static final int EMPTY_COLOR = 0xFFBDBDBD;

    public interface RatingSelectionListener {
        void onRatingSelected(int stars);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final int defaultStarSize;
    private RatingSelectionListener listener;
    private int rating;
    /**
     * A float so the animation can pass through fractional values; onDraw rounds it, so 2.5 fills
     * three stars.
     */
    private float shownStars;

    public FiveStarRatingView(Context context) {
        this(context, null);
    }

    public FiveStarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40 dp in pixels, the star height used when the parent does not fix the height.
        defaultStarSize = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setRatingSelectionListener(RatingSelectionListener listener) {
        this.listener = listener;
    }

    public void setRating(int rating) {
        // Clamps to 0..5, so a tap past the right edge gives 5 and one inside the left padding
        // gives 0.
        this.rating = Math.max(0, Math.min(rating, STARS));
        shownStars = this.rating;
        invalidate();
    }

    public void start() {
        // Three keyframes, 0 then 5 then rating, each leg taking half of the 1200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, STARS, rating).setDuration(1200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownStars = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is one default star plus padding; the resolved height then sets the
        // star size, and the width asks for five square cells.
        int height = resolveSize(defaultStarSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int starSize = height - getPaddingTop() - getPaddingBottom();
        setMeasuredDimension(resolveSize(starSize * STARS + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The width inside the padding is split into five equal cells; 500 px gives 100 px
            // cells.
            float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STARS;
            // Rounding up picks the cell the touch falls in: x = 250 with no padding gives 2.5, so
            // 3 stars, while x exactly on the edge at 200 gives 2.
            int stars = (int) Math.ceil((event.getX() - getPaddingLeft()) / cell);
            setRating(stars);
            // A tap left of the first star leaves the rating at 0 and does not notify the
            // listener.
            if (listener != null && rating > 0) {
                listener.onRatingSelected(rating);
            }
        }
        // Returns true for every event while enabled, so the view receives the gesture's
        // ACTION_UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STARS;
        // Stars fit the smaller of the cell width and the inner height, so they stay whole whether
        // the view is wide or narrow.
        float size = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < STARS; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2;
            float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            buildStar(cx, cy, size * 0.45f);
            // Star i is filled when i is below the rounded count: with 3, stars 0, 1 and 2 are
            // filled.
            paint.setColor(i < Math.round(shownStars) ? FILLED_COLOR : EMPTY_COLOR);
            canvas.drawPath(star, paint);
        }
    }

    private void buildStar(float cx, float cy, float outer) {
        // Inner points at 40% of the outer radius form the notches between the tips.
        float inner = outer * 0.4f;
        star.reset();
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart alternate between the outer and inner radius; the minus
            // 90 degrees puts the first tip straight up, since y grows downward.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (Math.cos(angle) * r);
            float y = cy + (float) (Math.sin(angle) * r);
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
