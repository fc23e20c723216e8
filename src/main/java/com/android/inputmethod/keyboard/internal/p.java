package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

/** Where and how large the key preview bubble shows, and whether it shows at all. */
public class p {
    private final int offset;
    private final int width;
    private final int height;
    private boolean enabled = true;

    public p(TypedArray a) {
        offset = a.getDimensionPixelOffset(R.styleable.MainKeyboardView_keyPreviewOffset, 0);
        width = a.getDimensionPixelSize(R.styleable.MainKeyboardView_keyPreviewWidth, 0);
        height = a.getDimensionPixelSize(R.styleable.MainKeyboardView_keyPreviewHeight, 0);
    }

    /** vertical offset from the key's top */
    public int a() {
        return offset;
    }

    public int b() {
        return width;
    }

    public int c() {
        return height;
    }

    /** previews enabled */
    public boolean d() {
        return enabled;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
