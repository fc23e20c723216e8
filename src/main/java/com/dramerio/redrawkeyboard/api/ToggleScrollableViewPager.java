/*
 * Lets a caller switch user swiping on a ViewPager off and back on through setPagingEnabled;
 * swiping starts out enabled.
 */
package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off; pages still change from code.
 */
public class ToggleScrollableViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public ToggleScrollableViewPager(Context context) {
        super(context);
    }

    public ToggleScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, both touch methods return false without calling super, so the pager
        // neither intercepts nor handles touches and its children still get them; setCurrentItem
        // keeps working.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
