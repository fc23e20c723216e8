package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * Holder for theme colors and drawables; the public fields start null and are filled in by
 * callers.
 */
public class KeyboardThemeResources {

    public ColorPalette colorPalette = new ColorPalette();

    public static class ColorPalette {
        /**
         * Defaults are packed ARGB ints, all with alpha 0xff, so every default color is fully
         * opaque.
         */
        public int keyBase = 0xfff69322;
        public int keyDark = 0xff222a38;
        public int textLight = Color.WHITE;
        public int textDefault = Color.WHITE;
        public int accent = 0xff222222;
        public int accentText = Color.WHITE;
        public int accentDark = 0xff222222;
        public int pressed = 0xffeeeeee;
    }

    public static class TintedDrawable {
        public Drawable drawable;
        public int tintColor;
    }

    public static class SizedDrawable {
        public Drawable drawable;
        public int width;
        public int height;
    }

    public static class StateDrawables {
        public Drawable normal;
        public Drawable pressed;
        public ColorStateList tint;
    }

    public static class PanelDrawables {
        public Drawable background;
        public Drawable header;
        public Drawable footer;
    }

    public static class ThemeDrawables {
        public Drawable background;
        public Drawable keyBackground;
        public Drawable key;
        public Drawable accent;
        public Drawable hint;
        public Drawable shadow;
    }

    public static class KeyDrawables {
        public Drawable normal;
        public Drawable pressedState;
        public Drawable active;
        public Drawable inactive;
        public Drawable focused;
        public Drawable hover;
    }

    public static class ColorStates {
        public ColorStateList text;
        public ColorStateList key;
        public ColorStateList hint;
        public ColorStateList icon;
        public ColorStateList accentColors;
    }

    public Drawable background;
    public Drawable keyBackground;
    public Drawable divider;
    public Drawable shadow;
    public int keyHeight;

    public StateDrawables stateDrawables;
    public SizedDrawable sized;
    public TintedDrawable tinted;
    public PanelDrawables panel;
    public KeyDrawables keyDrawables;
    public ThemeDrawables themeDrawables;
    public ColorStates colorStates;

    private Drawable voiceHint;
    /**
     * Created once and cached: later calls ignore their context. colorStates.text must be set
     * before the first call.
     */
    public Drawable getVoiceHint(Context context) {
        if (voiceHint == null) {
            // mutate() gives this drawable its own state, so the color filter does not affect
            // other drawables loaded from the same resource.
            voiceHint = ContextCompat.getDrawable(context, R.drawable.kbd_hint_voice).mutate();
            // MULTIPLY tints the hint by the default text color.
            voiceHint.setColorFilter(colorStates.text.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
        }
        return voiceHint;
    }

}
