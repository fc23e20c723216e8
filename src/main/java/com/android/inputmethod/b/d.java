package com.android.inputmethod.b;

/**
 * One key press as the input logic handles it: the code point (or a negative key code) and
 * where it was touched.
 */
public class d {
    public final int a;
    public final int b;
    public final int c;
    public final boolean d;

    public d(int code, int x, int y, boolean isKeyRepeat) {
        this.a = code;
        this.b = x;
        this.c = y;
        this.d = isKeyRepeat;
    }
}
