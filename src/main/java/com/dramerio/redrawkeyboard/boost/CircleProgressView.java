/*
 * Draws a ring arc with a stroke paint from startAngle through sweepAngle, optionally capping both
 * ends with filled dots. Attributes and paints are set up once during construction. Each geometry
 * setter and each size change recomputes the arc bounds and cap positions in updateGeometry, then
 * invalidates so that onDraw uses them. setSolidColor only recolours the two paints, so calling it
 * on every animation frame does not recompute geometry.
 */
package com.dramerio.redrawkeyboard.boost;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.util.ColorUtils;

public class CircleProgressView extends View {

    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * Passed through ColorUtils.dpToPx in readAttributes; an XML strokeWidth dimension then
     * replaces it.
     */
    private int strokeWidth = 30;

    /**
     * Angles in degrees, as Canvas.drawArc takes them: 0 points right and positive values turn
     * clockwise.
     */
    private float startAngle = 0;
    private float sweepAngle = 360;

    /**
     * Centres of the two end caps; they are only recomputed while rounded is true.
     */
    private float knobX, knobY, tailX, tailY;

    private int solidColor = Color.BLUE;
    private boolean rounded = true;

    private ValueAnimator startAngleAnimator, sweepAngleAnimator;
    private boolean startAnimating = true, sweepAnimating = true;


    private RectF  arcBounds;


    public CircleProgressView(Context context) {
        super(context);

        readAttributes(null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);


        readAttributes(attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);

    }

    private void readAttributes(AttributeSet attrs) {

        final Context context = getContext();

        strokeWidth = (int) ColorUtils.dpToPx(strokeWidth, context);

        if (attrs != null) {

            // Attributes are optional and any missing one keeps its current default; the array is
            // recycled in finally even if reading throws.
            TypedArray array = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.CircleProgressView,
                    0, 0
            );

            try {
                startAngle = array.getFloat(R.styleable.CircleProgressView_startAngle, startAngle);
                sweepAngle = array.getFloat(R.styleable.CircleProgressView_sweepAngle, sweepAngle);
                strokeWidth = (int) array.getDimension(R.styleable.CircleProgressView_strokeWidth, strokeWidth);
                solidColor = array.getColor(R.styleable.CircleProgressView_solidColor, solidColor);
                rounded = array.getBoolean(R.styleable.CircleProgressView_rounded, rounded);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                array.recycle();
            }

        }

        setWillNotDraw(false);

        // The paints are built after the attributes so they take the final color and width; the
        // setters that touch the paints rely on this having run in the constructor.
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(solidColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(solidColor);
        fillPaint.setAntiAlias(true);

        arcBounds = new RectF();

    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        updateGeometry();
        invalidate();
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        setStartAngleAnimated(startAngle, true);
    }

    public void setStartAngleAnimated(float startAngle, boolean animated) {

        if (animated) {
            cancelStartAnimation();
        }


        this.startAngle = startAngle;
        updateGeometry();
        invalidate();
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        setSweepAngleAnimated(sweepAngle, true);
    }

    public void setSweepAngleAnimated(float sweepAngle, boolean animated) {

        if (animated) {
            cancelSweepAnimation();
        }

        this.sweepAngle = sweepAngle;
        updateGeometry();
        invalidate();
    }


    public void cancelStartAnimation() {
        if (startAngleAnimator != null) {
            try {
                startAnimating = false;
                startAngleAnimator.cancel();
                startAnimating = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelSweepAnimation() {
        if (sweepAngleAnimator != null) {
            try {
                sweepAnimating = false;
                sweepAngleAnimator.cancel();
                sweepAnimating = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getSolidColor() {
        return solidColor;
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        strokePaint.setColor(solidColor);
        fillPaint.setColor(solidColor);
        invalidate();
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        updateGeometry();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        updateGeometry();
        invalidate();
    }

    private void updateGeometry() {

        int xOffset, yOffset, radius;

        // Fits the largest centred square; for 300 x 200 with a 30 px stroke, xOffset is 50, the
        // radius is 100 - 15 = 85, and arcBounds is 65, 15, 235, 185, a 170 px square whose stroke
        // stays inside the view.
        if (getWidth() <= getHeight()) {
            xOffset = 0;
            yOffset = (getHeight() - getWidth()) / 2;
            radius = getWidth() / 2;
        } else {
            xOffset = (getWidth() - getHeight()) / 2;
            yOffset = 0;
            radius = getHeight() / 2;
        }

        // Pulling the radius in by half the stroke puts the cap centres on the middle of the
        // stroke, matching the inset arc bounds.
        radius -= strokeWidth / 2;

        final int spacing = strokeWidth / 2;

        arcBounds.set(
                xOffset + spacing,
                yOffset + spacing,
                getWidth() - xOffset - spacing,
                getHeight() - yOffset - spacing
        );


        if (rounded) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;

            // The cap centres lie at this radius, at the start angle and at start plus sweep; e.g.
            // start 0 and sweep 90 put the knob at (cx + r, cy) and the tail at (cx, cy + r),
            // since y grows downward.
            knobX = cx + radius * (float) Math.cos(Math.toRadians(startAngle));
            knobY = cy + radius * (float) Math.sin(Math.toRadians(startAngle));

            tailX = cx + radius * (float) Math.cos(Math.toRadians(startAngle + sweepAngle));
            tailY = cy + radius * (float) Math.sin(Math.toRadians(startAngle + sweepAngle));
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, strokePaint);

        // Caps are skipped for a zero sweep, so an empty ring draws nothing; their radius is half
        // the stroke, so they round off the arc's flat ends.
        if (rounded && sweepAngle != 0) {
            canvas.drawCircle(knobX, knobY, strokeWidth / 2, fillPaint);
            canvas.drawCircle(tailX, tailY, strokeWidth / 2, fillPaint);
        }

    }


}
