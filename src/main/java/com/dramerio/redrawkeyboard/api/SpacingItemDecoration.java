/*
 * Sets per-item offsets for a grid RecyclerView so that every column gets equal width and items
 * are separated by a fixed spacing. Leading header items are subtracted from the adapter position
 * before the column is worked out.
 */
package com.dramerio.redrawkeyboard.api;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Offsets are integers, and each value is computed by multiplying before dividing by spanCount, so
 * rounding stays small.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int headerCount;
    private boolean reverseOrder;

    /**
     * Leaves headerCount at 0.
     */
    public SpacingItemDecoration(int spanCount, int spacing, boolean reverseOrder, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.reverseOrder = reverseOrder;
        this.includeEdge = includeEdge;
    }

    /**
     * Leaves includeEdge false, so the non-edge branch is used.
     */
    public SpacingItemDecoration(int spanCount, int spacing, boolean reverseOrder, int headerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.reverseOrder = reverseOrder;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - headerCount; // item position

        if (includeEdge) {
            int column = position % spanCount; // item column
            // Example with spanCount 3 and spacing 30: columns get left/right of 30/10, 20/20 and
            // 10/30, so every column totals 40 and each inner gap is 10+20=30.
            outRect.left = spacing - column * spacing / spanCount; // item left
            outRect.right = (column + 1) * spacing / spanCount; // item right
            if (position < spanCount) {
                outRect.top = spacing; // top edge
            }
            outRect.bottom = spacing; // item bottom
        } else {
            if (position < 0) {
                return;
            }

            int column = position % spanCount; // item column

            if (reverseOrder) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                outRect.bottom = spacing; // item bottom
            } else {
                // Example with spanCount 3 and spacing 30: columns get left/right of 0/20, 10/10
                // and 20/0, so the outer edges are 0 and each inner gap is 30.
                outRect.left = column * spacing / spanCount; // item left
                outRect.right = spacing - (column + 1) * spacing / spanCount; // item right
                // Spacing goes on top of every row except the first.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
