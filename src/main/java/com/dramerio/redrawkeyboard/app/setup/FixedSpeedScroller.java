/*
 * Replaces any requested scroll duration with 600 ms and decelerates, so a short hop and a long
 * jump between pages take equally long and slow down toward the end.
 */
package com.dramerio.redrawkeyboard.app.setup;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * The setup pager's scroller: every page change takes the same time, whatever the distance.
 */
public class FixedSpeedScroller extends Scroller {
    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the caller passes is ignored; both overloads reach the five-argument super
        // call with DURATION.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
