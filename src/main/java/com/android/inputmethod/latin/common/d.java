package com.android.inputmethod.latin.common;

/** A point as an int[2] of x and y. */
public final class d {
    private d() {
    }

    public static int[] a() {
        return new int[2];
    }

    public static int a(int[] coords) {
        return coords[0];
    }

    public static int b(int[] coords) {
        return coords[1];
    }
}
