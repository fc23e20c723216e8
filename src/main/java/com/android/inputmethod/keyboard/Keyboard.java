/*
 * Holds a laid-out key list with its id, icon set, locale and size, plus the codes keys use to
 * name actions. Views walk the keys in list order both to draw them and to find the key under a
 * touch.
 */
package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;

import java.util.List;
import java.util.Locale;

/** The keys of one keyboard, laid out for a size. */
public class Keyboard {
    /**
     * Functional keys use negative codes; enter and space use their character values 10 and 32.
     */
    public static final int CODE_SHIFT = -1;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -2;
    public static final int CODE_OUTPUT_TEXT = -4;
    public static final int CODE_DELETE = -5;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_ALPHA_FROM_EMOJI = -14;
    public static final int CODE_ENTER = 10;
    public static final int CODE_SPACE = 32;

    public final KeyboardId a;
    public final KeyboardIconsSet q;
    public final Locale locale;
    public final int width;
    public final int height;
    public final int keyHeight;
    private final List<Key> keys;

    public Keyboard(KeyboardId id, KeyboardIconsSet iconsSet, Locale locale, int width, int height,
                    int keyHeight, List<Key> keys) {
        this.a = id;
        this.q = iconsSet;
        this.locale = locale;
        this.width = width;
        this.height = height;
        this.keyHeight = keyHeight;
        this.keys = keys;
    }

    /** all keys, row by row */
    public List<Key> b() {
        return keys;
    }

    /** the first key with this code, or null */
    public Key b(int code) {
        // A linear scan in list order, so with duplicate codes the earliest key wins.
        for (Key key : keys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }
}
