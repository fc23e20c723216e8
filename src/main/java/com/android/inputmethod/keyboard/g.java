package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.internal.f;

/** A long-press panel of keys shown over a keyboard. */
public interface g {
    /** The keyboard view that shows and dismisses a panel. */
    interface Controller {
        void a(g panel);

        void d_();
    }

    /** showing */
    boolean d();

    /** removes the panel from its parent */
    void c();

    /** shows the panel in the keyboard's preview container */
    void a(f parent);

    /** the pointer moved, in the keyboard view's coordinates */
    void onMoveEvent(int x, int y);

    /** the pointer went up: the key under it is typed and the panel dismissed */
    void onUpEvent(int x, int y);
}
