/*
 * Holds one key color option: a label, base, light and dark colors with matching font colors, and
 * an optional drawable. getDrawable returns the stored drawable only after setDrawable has enabled
 * it and only if it is non-null; otherwise it builds a new ColorDrawable from color on each call.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.keys;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class KeyItem {

    public String label;
    public int color;
    public int lightColor;
    public int darkColor;
    public int baseFontColor;
    public int lightFontColor;
    public int darkFontColor;
    public Drawable drawable;
    /**
     * Only setDrawable turns this on and only clearDrawable turns it off; assigning the public
     * drawable field directly leaves it unchanged.
     */
    private boolean useDrawable;

    public KeyItem(String label, int color, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
        this.label = label;
        this.color = color;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.baseFontColor = baseFontColor;
        this.lightFontColor = lightFontColor;
        this.darkFontColor = darkFontColor;
    }

    public KeyItem(KeyItem other) {
        this.label = other.label;
        this.color = other.color;
        this.lightColor = other.lightColor;
        this.darkColor = other.darkColor;
        this.baseFontColor = other.baseFontColor;
        this.lightFontColor = other.lightFontColor;
        this.darkFontColor = other.darkFontColor;
        // The copy shares the same Drawable object as the original.
        this.drawable = other.drawable;
        this.useDrawable = other.useDrawable;
    }

    /**
     * Keeps the drawable reference but stops using it, so getDrawable falls back to the plain
     * color.
     */
    public void clearDrawable() {
        useDrawable = false;
    }

    public Drawable getDrawable() {
        if(useDrawable && drawable != null) {
            return drawable;
        } else {
            return new ColorDrawable(color);
        }
    }
    public boolean hasDrawable() {
        return drawable != null && useDrawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.useDrawable = true;
    }
}
