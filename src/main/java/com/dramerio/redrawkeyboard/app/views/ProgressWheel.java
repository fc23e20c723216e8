/*
 * Draws a fixed 270-degree arc whose starting angle is worked out on every draw from the time
 * since startTime, so the spin needs no animator: each onDraw schedules the next frame while the
 * view is visible. onMeasure and onDraw both read circleRadius, which, when positive, sets the
 * size the view asks for and caps the radius drawn. spin only moves startTime back to now.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate progress wheel: an arc turning round a circle while the view is shown.
 */
public class ProgressWheel extends View {
    private static final float DEGREES_PER_SECOND = 360f;
    private static final float ARC_LENGTH = 270f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private final int defaultSize;
    /**
     * -1, or any value not above zero, means no fixed radius: the view asks for defaultSize and
     * the wheel fills the space it is given.
     */
    private int circleRadius = -1;
    private long startTime = SystemClock.uptimeMillis();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        defaultSize = (int) (28 * density);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(3 * density);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF9E9E9E);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /**
     * The wheel's radius in pixels; by default it fills the view.
     */
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    /**
     * Starts the turn again from the top.
     */
    public void spin() {
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a radius set, the size is its diameter plus one stroke width, half a stroke on each
        // side; e.g. radius 20 and stroke 3 give 43 px, before padding and the parent's spec are
        // applied.
        int size = circleRadius > 0
                ? circleRadius * 2 + (int) barPaint.getStrokeWidth() : defaultSize;
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = barPaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half a stroke is taken off so that the stroke, which is centred on the circle, stays
        // inside the padded area.
        float radius = Math.min(width, height) / 2 - stroke / 2;
        if (circleRadius > 0) {
            radius = Math.min(radius, circleRadius);
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The angle grows 360 degrees per second and wraps; after 1.5 s, 540 % 360 gives 180.
        float start = (SystemClock.uptimeMillis() - startTime) / 1000f * DEGREES_PER_SECOND % 360f;
        // Canvas angles run clockwise from three o'clock, so the -90 offset puts angle 0 at the
        // top, where spin restarts the arc.
        canvas.drawArc(circleBounds, start - 90f, ARC_LENGTH, false, barPaint);
        // Another frame is requested only while the view itself is VISIBLE; once it is hidden,
        // drawing stops until something invalidates it again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
