package com.dramerio.redrawkeyboard.inputmethod.views;

/**
 * Text sizes in pixels for the keyboard views: single letters, longer labels, hint labels and the
 * key preview.
 */
public class KeyboardTextSizes {
    private final int letterTextSize;
    private final int labelTextSize;
    private final int hintTextSize;
    private final int previewTextSize;

    public KeyboardTextSizes(int letterTextSize, int labelTextSize, int hintTextSize, int previewTextSize) {
        this.letterTextSize = letterTextSize;
        this.labelTextSize = labelTextSize;
        this.hintTextSize = hintTextSize;
        this.previewTextSize = previewTextSize;
    }

    public int getLetterTextSize() {
        return letterTextSize;
    }

    public int getLabelTextSize() {
        return labelTextSize;
    }

    public int getHintTextSize() {
        return hintTextSize;
    }

    public int getPreviewTextSize() {
        return previewTextSize;
    }
}
