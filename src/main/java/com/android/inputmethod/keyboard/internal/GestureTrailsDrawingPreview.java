package com.android.inputmethod.keyboard.internal;

/** The trail a gesture leaves: whether it shows, and its width. */
public class GestureTrailsDrawingPreview {
    public static class Params {
        /** trail width */
        public int a;
    }

    private final Params params = new Params();
    public boolean enabled;

    public Params d() {
        return params;
    }
}
