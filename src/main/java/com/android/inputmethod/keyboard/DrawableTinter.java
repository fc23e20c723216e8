package com.android.inputmethod.keyboard;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableTinter {

    private DrawableTinter() {
    }

    /**
     * Paints the drawable's shape in the given color, keeping its alpha. The drawable itself is
     * changed, so callers pass a mutated copy.
     */
    public static Drawable tint(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
