/*
 * Base layout for the keyboard's Google panels that stores a single Listener, a
 * KeyboardActionListener2, which subclasses read back through getListener.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardActionListener2;

public class BaseGoogleKeyboardView extends RelativeLayout {
    private Listener listener;

    public BaseGoogleKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseGoogleKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected Listener getListener() {
        return listener;
    }

    /**
     * Adds no methods of its own; it is the type both translate panels accept in setListener.
     */
    public interface Listener extends KeyboardActionListener2 {
    }
}
