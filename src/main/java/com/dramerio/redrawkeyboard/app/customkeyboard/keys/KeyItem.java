package com.dramerio.redrawkeyboard.app.customkeyboard.keys;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class KeyItem {

    public String label;
    public int color;
    public int row;
    public int column;
    public int order;
    public int span;
    public int spacing;
    public Drawable drawable;
    private boolean useDrawable;

    public KeyItem(String label, int color, int row, int column, int order, int span, int spacing) {
        this.label = label;
        this.color = color;
        this.row = row;
        this.column = column;
        this.order = order;
        this.span = span;
        this.spacing = spacing;
    }

    /**
     * Copies every field; the Drawable reference is shared with the source, not duplicated.
     */
    public KeyItem(KeyItem other) {
        this.label = other.label;
        this.color = other.color;
        this.row = other.row;
        this.column = other.column;
        this.order = other.order;
        this.span = other.span;
        this.spacing = other.spacing;
        this.drawable = other.drawable;
        this.useDrawable = other.useDrawable;
    }

    /**
     * Keeps the drawable but stops using it, so getDrawable falls back to the color.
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

    /**
     * A null drawable still sets the flag, but hasDrawable then stays false.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.useDrawable = true;
    }
}
