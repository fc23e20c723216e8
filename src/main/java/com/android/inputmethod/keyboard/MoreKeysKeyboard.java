/*
 * Builds the keyboard of a long-press panel from the parent key's more-key specs. The builder
 * picks one size shared by all keys, lays the keys in a grid of up to eight columns and sizes the
 * keyboard to the grid, sharing the parent's id, icons and locale.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Paint;

import com.android.inputmethod.keyboard.internal.ac;

import java.util.ArrayList;
import java.util.List;

/** The keyboard of a key's long-press panel: its more keys in rows of at most eight. */
public class MoreKeysKeyboard extends Keyboard {
    private static final int MAX_COLUMNS = 8;

    MoreKeysKeyboard(Keyboard parent, int width, int height, int keyHeight, List<Key> keys) {
        super(parent.a, parent.q, parent.locale, width, height, keyHeight, keys);
    }

    public static class a_2 {
        private final Key parentKey;
        private final Keyboard parentKeyboard;
        private final boolean singleMoreKeyWithPreview;
        private final int previewWidth;
        private final int previewHeight;
        private final Paint paint;

        public a_2(Context context, Key parentKey, Keyboard parentKeyboard, boolean singleMoreKeyWithPreview,
                   int previewVisibleWidth, int previewVisibleHeight, Paint paint) {
            this.parentKey = parentKey;
            this.parentKeyboard = parentKeyboard;
            this.singleMoreKeyWithPreview = singleMoreKeyWithPreview;
            this.previewWidth = previewVisibleWidth;
            this.previewHeight = previewVisibleHeight;
            this.paint = paint;
        }

        /**
         * Keys as wide as the parent key or their widest label; a single key under a shown
         * preview takes the preview's size.
         */
        public MoreKeysKeyboard a() {
            final ac[] specs = parentKey.e();
            // Every key is at least as large as the parent key.
            int keyWidth = parentKey.G();
            int keyHeight = parentKey.H();
            if (singleMoreKeyWithPreview) {
                keyWidth = previewWidth;
                keyHeight = previewHeight;
            } else {
                for (ac spec : specs) {
                    // A label wider than the parent key widens every key to that label's width
                    // plus half the parent's width: a parent 80 wide and a label measuring 100
                    // give 140.
                    keyWidth = Math.max(keyWidth, (int) paint.measureText(spec.label) + parentKey.G() / 2);
                }
            }
            // Ten specs give 8 columns and (10 + 7) / 8 = 2 rows.
            final int columns = Math.min(specs.length, MAX_COLUMNS);
            final int rows = (specs.length + columns - 1) / columns;
            final List<Key> keys = new ArrayList<>();
            for (int index = 0; index < specs.length; index++) {
                final ac spec = specs[index];
                // Rows fill from the bottom: with ten specs, index 0 sits at column 0 of the lower
                // row (y = keyHeight) and index 9 at column 1 of the upper row (y = 0).
                keys.add(new Key(spec.code, spec.label, null, spec.outputText, 0, Key.BACKGROUND_NORMAL, null,
                        false, false, (index % columns) * keyWidth, (rows - 1 - index / columns) * keyHeight,
                        keyWidth, keyHeight, 0, 0));
            }
            // The size is the full grid, so a partial upper row leaves empty room on its right.
            return new MoreKeysKeyboard(parentKeyboard, columns * keyWidth, rows * keyHeight, keyHeight, keys);
        }
    }
}
