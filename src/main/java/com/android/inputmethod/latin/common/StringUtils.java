/*
 * Null-tolerant text helpers: a() is true for null or zero length, and b() counts code points,
 * giving 0 for null.
 */
package com.android.inputmethod.latin.common;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean a(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static int b(CharSequence text) {
        return text == null ? 0 : Character.codePointCount(text, 0, text.length());
    }
}
