package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.h;

/** What a keyboard view does for its pointer trackers. */
public interface g {
    /** shows the long-press panel of a key, or returns null when it has none */
    com.android.inputmethod.keyboard.g a(Key key, h tracker);

    /** shows the preview of a slide from a modifier key */
    void a(h tracker);

    /** shows a gesture's trail */
    void a(h tracker, boolean showsFloatingPreviewText);

    void a(Key key, boolean withPreview);

    void b(Key key, boolean withAnimation);

    /** starts the while-typing animation */
    void a(int delay);

    /** dismisses the slide preview */
    void b();

    /** redraws a key */
    void a(Key key);
}
