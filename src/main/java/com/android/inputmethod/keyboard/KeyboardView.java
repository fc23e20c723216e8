/*
 * Draws a Keyboard key by key: each visible key gets the background for its kind and state, then
 * its label and hint. The constructor reads the backgrounds and the vertical correction from
 * styled attributes; setKeyboard derives draw parameters from the key height, and a(Key) repaints
 * one key after its pressed state changes. Subclasses swap the backgrounds through the protected
 * fields.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.inputmethod.keyboard.internal.KeyDrawParams;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

/** Draws a keyboard: each key's background for its kind and state, its label and hint. */
public class KeyboardView extends View {
    private final KeyVisualAttributes keyVisualAttributes;
    private final KeyDrawParams keyDrawParams = new KeyDrawParams();
    private final float verticalCorrection;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Drawable keyBackground;
    protected Drawable functionalKeyBackground;
    protected Drawable spacebarBackground;
    private Keyboard keyboard;

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyle, 0);
        // A missing background attribute falls back to a flat colour: white for normal and space
        // keys, light grey for functional keys.
        keyBackground = drawable(a, R.styleable.KeyboardView_keyBackground, Color.WHITE);
        functionalKeyBackground = drawable(a, R.styleable.KeyboardView_functionalKeyBackground, Color.LTGRAY);
        spacebarBackground = drawable(a, R.styleable.KeyboardView_spacebarBackground, Color.WHITE);
        verticalCorrection = a.getDimension(R.styleable.KeyboardView_verticalCorrection, 0f);
        keyVisualAttributes = new KeyVisualAttributes(a);
        a.recycle();
    }

    private static Drawable drawable(TypedArray a, int index, int fallbackColor) {
        final Drawable drawable = a.getDrawable(index);
        return drawable != null ? drawable : new ColorDrawable(fallbackColor);
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        if (keyboard != null) {
            // Draw parameters scale with the new keyboard's key height; with a null keyboard the
            // old ones stay and onDraw draws nothing.
            keyDrawParams.a(keyVisualAttributes, keyboard.keyHeight);
        }
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public float getVerticalCorrection() {
        return verticalCorrection;
    }

    public KeyDrawParams getKeyDrawParams() {
        return keyDrawParams;
    }

    public KeyVisualAttributes getKeyVisualAttribute() {
        return keyVisualAttributes;
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    /** redraws a key */
    public void a(Key key) {
        // Invalidates only the key's drawn rectangle, shifted by the padding, so a press does not
        // repaint the whole keyboard.
        invalidate(key.I() + getPaddingLeft(), key.J() + getPaddingTop(),
                key.I() + key.G() + getPaddingLeft(), key.J() + key.H() + getPaddingTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (keyboard == null) {
            return;
        }
        for (Key key : keyboard.b()) {
            // Spacers take room in the layout but get no background or label.
            if (key.f()) {
                continue;
            }
            final int x = key.I() + getPaddingLeft();
            final int y = key.J() + getPaddingTop();
            // Translating to the key's corner lets bounds and label positions be given relative to
            // the key; the translate back below must run for every drawn key, or later keys land
            // offset.
            canvas.translate(x, y);
            final Drawable background = key.selectBackgroundDrawable(keyBackground, functionalKeyBackground,
                    spacebarBackground);
            background.setBounds(0, 0, key.G(), key.H());
            background.draw(canvas);
            drawLabels(canvas, key);
            canvas.translate(-x, -y);
        }
    }

    private void drawLabels(Canvas canvas, Key key) {
        if (!TextUtils.isEmpty(key.c())) {
            paint.setTypeface(key.a(keyDrawParams));
            paint.setTextSize(key.b(keyDrawParams));
            paint.setColor(key.c(keyDrawParams));
            paint.setTextAlign(Paint.Align.CENTER);
            // Centres the label vertically: ascent is negative, so height 100, ascent -30 and
            // descent 8 put the baseline at (100 + 30 - 8) / 2 = 61.
            canvas.drawText(key.c(), key.G() / 2f, (key.H() - paint.ascent() - paint.descent()) / 2f, paint);
        }
        if (!TextUtils.isEmpty(key.d())) {
            // The hint keeps whatever typeface the shared paint last had, since only size, colour
            // and alignment change here.
            paint.setTextSize(keyDrawParams.d);
            paint.setColor(keyDrawParams.f);
            paint.setTextAlign(Paint.Align.RIGHT);
            // Right-aligned at 90% of the width; subtracting the negative ascent puts the text's
            // top at 10% of the height.
            canvas.drawText(key.d(), key.G() * 0.9f, key.H() * 0.1f - paint.ascent(), paint);
        }
    }
}
