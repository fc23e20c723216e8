package com.dramerio.redrawkeyboard;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * Styleable attribute arrays read by views outside the keyboard engine.
 */
public class AppStyles {

    public static class CircleProgressViewStyleable {
        public static final int[] SeekBarPreference = R.styleable.SeekBarPreference;

        public static final int[] Keyboard = R.styleable.Keyboard;
    }
}
