package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container over the window's content that holds key previews and long-press panels, placed in
 * the window relative to the keyboard view.
 */
public class f extends FrameLayout {
    public f(Context context, AttributeSet attrs) {
        super(context);
        setClipChildren(false);
    }

    /**
     * The keyboard view's place in the window and its size. Children are placed in window
     * coordinates (addViewAt), so nothing needs keeping.
     */
    public void a(int[] originCoords, int width, int height) {
    }

    /** Adds a child with its top left at a point given in window coordinates. */
    public void addViewAt(View child, int windowX, int windowY) {
        final int[] own = new int[2];
        getLocationInWindow(own);
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = windowX - own[0];
        params.topMargin = windowY - own[1];
        addView(child, params);
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }
}
