/*
 * Shows a more-keys keyboard as a panel floating over a parent keyboard. a(View, ...) computes the
 * panel's origin and passes the panel to a controller, and a(f) adds it to a container. Move and
 * up events press the key under the pointer; the up event types it and asks the controller to
 * dismiss the panel. Theme, typeface and text sizes write straight into the draw parameters.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.internal.f;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

/**
 * A long-press panel above its key: the pointer that opened it moves over its keys, and the key
 * under it when it goes up is typed.
 */
public class MoreKeysKeyboardView extends KeyboardView implements g {
    /**
     * With zero hysteresis, and no current key passed in onMoveEvent, the pressed key switches as
     * soon as another key is nearest.
     */
    private final a_2 keyDetector = new a_2(0f, 0f);
    private Controller controller;
    private KeyboardActionListener listener = KeyboardActionListener.a;
    private View parentView;
    private View shownView;
    private int originX;
    private int originY;
    private Key currentKey;
    private KeyboardTextSizes textSizes;

    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreKeysKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        keyBackground = theme.themeDrawables.normalKeyBackground;
        functionalKeyBackground = theme.themeDrawables.functionalKeyBackground;
        spacebarBackground = theme.themeDrawables.spaceKeyBackground;
        getKeyDrawParams().e = theme.colorStates.normalKeyColor.getDefaultColor();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        getKeyDrawParams().a = typeface;
        invalidate();
    }

    public void setKeyboardTextSizes(KeyboardTextSizes textSizes) {
        this.textSizes = textSizes;
        applyTextSizes();
    }

    private void applyTextSizes() {
        if (textSizes != null) {
            getKeyDrawParams().c = textSizes.getLetterTextSize();
            getKeyDrawParams().b = textSizes.getLabelTextSize();
            getKeyDrawParams().d = textSizes.getHintTextSize();
        }
        invalidate();
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        // The colour set by setKeyboardTheme is kept across the super call, which recomputes the
        // draw parameters; text sizes are reapplied after it for the same reason.
        final int textColor = getKeyDrawParams().e;
        super.setKeyboard(keyboard);
        getKeyDrawParams().e = textColor;
        // onMoveEvent converts touches itself, so the detector needs no offset.
        keyDetector.a(keyboard, 0, 0f);
        applyTextSizes();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Sized exactly to the keyboard plus padding, whatever the parent offers.
        setMeasuredDimension(keyboard.width + getPaddingLeft() + getPaddingRight(),
                keyboard.height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Places the panel centred on x with its bottom at y, both in the parent keyboard's
     * coordinates and kept inside it, and asks the controller to show it.
     */
    public void a(View parent, Controller controller, int x, int y, KeyboardActionListener listener) {
        this.parentView = parent;
        this.controller = controller;
        this.listener = listener;
        final int width = getMeasuredWidth();
        // Uses the measured width, so the panel must be measured first. It is centred on x and
        // clamped inside the parent: a 120-wide panel in a 300-wide parent gets origin 140 for
        // x=200, 180 for x=280 and 0 for x=20.
        originX = Math.max(0, Math.min(x - width / 2, parent.getWidth() - width));
        // The origin is negative when the panel is taller than y, so it reaches above the parent.
        originY = y - getMeasuredHeight();
        controller.a(this);
    }

    @Override
    public boolean d() {
        return shownView != null && shownView.getParent() != null;
    }

    @Override
    public void c() {
        if (shownView != null && shownView.getParent() instanceof ViewGroup) {
            ((ViewGroup) shownView.getParent()).removeView(shownView);
        }
        shownView = null;
        currentKey = null;
    }

    /** Adds the panel, with the layout around it, to the container over the parent keyboard. */
    @Override
    public void a(f parent) {
        View top = this;
        // Climbs to the outermost ancestor not already inside the container so any layout around
        // the panel moves with it; that view is detached from a previous parent before being
        // re-added.
        while (top.getParent() instanceof View && !(top.getParent() instanceof f)) {
            top = (View) top.getParent();
        }
        if (top.getParent() instanceof ViewGroup) {
            ((ViewGroup) top.getParent()).removeView(top);
        }
        final int[] location = new int[2];
        parentView.getLocationInWindow(location);
        // The container takes window coordinates, so the parent keyboard's window position is
        // added to the origin.
        parent.addViewAt(top, location[0] + originX, location[1] + originY);
        shownView = top;
    }

    @Override
    public void onMoveEvent(int x, int y) {
        // x and y are in the parent keyboard's coordinates like the origin; removing origin and
        // padding gives keyboard coordinates.
        final Key key = keyDetector.a(x - originX - getPaddingLeft(), y - originY - getPaddingTop(), null);
        if (key != currentKey) {
            if (currentKey != null) {
                currentKey.N();
            }
            if (key != null) {
                key.M();
            }
            currentKey = key;
            invalidate();
        }
    }

    @Override
    public void onUpEvent(int x, int y) {
        // Running the move logic first makes the key under the release point current even without
        // an earlier move.
        onMoveEvent(x, y);
        final Key key = currentKey;
        if (key != null) {
            key.N();
            // Output text wins over the code, and the code is reported with the raw coordinates.
            if (key.getOutputText() != null) {
                listener.a(key.getOutputText());
            } else {
                listener.a(key.getCode(), x, y, false);
            }
        }
        // Dismisses even when no key was under the pointer.
        controller.d_();
    }
}
