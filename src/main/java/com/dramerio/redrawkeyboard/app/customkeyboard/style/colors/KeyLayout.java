package com.dramerio.redrawkeyboard.app.customkeyboard.style.colors;

public class KeyLayout {
    public int left;
    public int top;
    public int width;
    public int height;
    public int gapX;
    public int gapY;

    public KeyLayout(int left, int top, int width, int height, int gapX, int gapY) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.gapX = gapX;
        this.gapY = gapY;
    }

    /**
     * Field-by-field copy of int fields, so the copy can be changed without touching the source.
     */
    public KeyLayout(KeyLayout other) {
        this.left = other.left;
        this.top = other.top;
        this.width = other.width;
        this.height = other.height;
        this.gapX = other.gapX;
        this.gapY = other.gapY;
    }
}
