/*
 * Wraps the element id that tells which keyboard of a layout set (alphabet in its shift states,
 * symbols, phone, number) a Keyboard is.
 */
package com.android.inputmethod.keyboard;

/** Which keyboard of a layout set a Keyboard is. */
public class KeyboardId {
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED = 4;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_PHONE = 7;
    public static final int ELEMENT_NUMBER = 9;
    public static final int ELEMENT_NUMBERS_ROW = 27;

    /** element id */
    public final int e;

    public KeyboardId(int elementId) {
        this.e = elementId;
    }

    @Override
    public String toString() {
        // Prints only the element id, e.g. "element 5" for the symbols keyboard.
        return "element " + e;
    }
}
