/*
 * Gives every RecyclerView item the same gap, in pixels, on all four sides, so neighbouring items
 * end up twice the spacing apart and outer items one spacing from the edges.
 */
package com.dramerio.redrawkeyboard.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Used as space between your items
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.top = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
