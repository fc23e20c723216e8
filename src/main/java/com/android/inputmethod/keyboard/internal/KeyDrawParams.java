package com.android.inputmethod.keyboard.internal;

import android.graphics.Typeface;

/** Text sizes, typeface and colors for drawing the keys of one keyboard. */
public class KeyDrawParams {
    public Typeface a = Typeface.DEFAULT;
    /** label size */
    public int b;
    /** letter size */
    public int c;
    /** hint label size */
    public int d;
    public int e;
    public int f;

    /** Sizes the texts for keys of the given height. */
    public void a(KeyVisualAttributes attributes, int keyHeight) {
        b = (int) (keyHeight * attributes.labelRatio);
        c = (int) (keyHeight * attributes.letterRatio);
        d = (int) (keyHeight * attributes.hintRatio);
        e = attributes.textColor;
        f = attributes.hintColor;
    }
}
