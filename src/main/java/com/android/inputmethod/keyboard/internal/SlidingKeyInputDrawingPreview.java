package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.h;

/** The slide from a modifier key the keyboard view shows, if any. */
public class SlidingKeyInputDrawingPreview {
    public h tracker;

    /** dismiss */
    public void d() {
        tracker = null;
    }
}
