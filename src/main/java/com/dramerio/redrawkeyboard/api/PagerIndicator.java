/*
 * Draws one dot per ViewPager page in a horizontally centred row, the current page in solid white
 * and the others half-transparent. setViewPager registers a listener that redraws on each page
 * selection. onDraw reads the adapter's count and current item at draw time, so no page state is
 * kept here. Until a pager with an adapter is set, nothing is drawn.
 */
package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled.
 */
public class PagerIndicator extends View {
    private static final int SELECTED_COLOR = Color.WHITE;
    /**
     * White with alpha 0x80, about half opacity.
     */
    private static final int OTHER_COLOR = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;
    private ViewPager viewPager;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // A 4 dp radius and a 12 dp gap between dot edges, converted to pixels once.
        dotRadius = 4 * density;
        dotSpacing = 12 * density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Each call adds another listener to the pager; earlier ones are not removed.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one dot diameter plus vertical padding, resolved against the parent's
        // spec; the width takes what the parent offers.
        int height = (int) Math.ceil(dotRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Row width is count diameters plus count-1 gaps; 3 pages at density 2 give 3*16 + 2*24 =
        // 96 px. Math.max keeps the gap term at zero when there are no pages.
        float totalWidth = dotRadius * 2 * count + dotSpacing * Math.max(count - 1, 0);
        // Starts at the first dot's centre so the row is centred; in a 200 px view the example
        // starts at 52 + 8 = 60, then steps 40 px per dot.
        float x = (getWidth() - totalWidth) / 2 + dotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? SELECTED_COLOR : OTHER_COLOR);
            canvas.drawCircle(x, y, dotRadius, paint);
            x += dotRadius * 2 + dotSpacing;
        }
    }
}
