/*
 * Subclass of GradientDrawable that keeps the array passed to setColors so getColors returns that
 * same stored array.
 */
package com.dramerio.redrawkeyboard.api;

import android.graphics.drawable.GradientDrawable;

public class ColorGradientDrawable extends GradientDrawable {
    private int[] colors;

    @Override
    public void setColors(int[] colors) {
        super.setColors(colors);
        this.colors = colors;
    }

    @Override
    public int[] getColors() {
        return colors;
    }
}
