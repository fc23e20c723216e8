/*
 * Reads key text ratios and colors once from a styled attribute array, using defaults where an
 * attribute is missing. KeyDrawParams multiplies the ratios by a key height to get pixel sizes.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Color;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

/** How key texts look, from the keyboard view's attributes: sizes as ratios of the key height. */
public class KeyVisualAttributes {
    public final float letterRatio;
    public final float labelRatio;
    public final float hintRatio;
    public final int textColor;
    public final int hintColor;

    public KeyVisualAttributes(TypedArray a) {
        // With base and pbase both 1 the fraction comes back as written: 50% gives 0.5, and a 80
        // px key then gets 40 px letters.
        letterRatio = a.getFraction(R.styleable.KeyboardView_keyLetterSize, 1, 1, 0.5f);
        labelRatio = a.getFraction(R.styleable.KeyboardView_keyLabelSize, 1, 1, 0.3f);
        hintRatio = a.getFraction(R.styleable.KeyboardView_keyHintLabelSize, 1, 1, 0.2f);
        textColor = a.getColor(R.styleable.KeyboardView_keyTextColor, Color.BLACK);
        hintColor = a.getColor(R.styleable.KeyboardView_keyHintLabelColor, Color.GRAY);
    }
}
