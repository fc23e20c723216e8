package com.android.inputmethod.keyboard.internal;

/**
 * One key of a long-press panel, from a spec: a single character types its code, a longer text
 * is typed as a whole.
 */
public class ac {
    public final String label;
    public final int code;
    public final String outputText;

    public ac(String spec) {
        this.label = spec;
        boolean single = spec.codePointCount(0, spec.length()) == 1;
        this.code = single ? spec.codePointAt(0) : -4;
        this.outputText = single ? null : spec;
    }
}
