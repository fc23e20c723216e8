/*
 * Holds the colors and drawables one keyboard theme draws with, grouped into small public holder
 * classes that callers fill in directly. Only colorPalette starts with values; every other field
 * is null or 0 until assigned. getVoiceHint builds its icon lazily from a bundled drawable and
 * tints it with the normal key color.
 */
package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

public class KeyboardThemeResources {

    /**
     * The default colors are ARGB ints. The leading ff byte makes each one fully opaque, and
     * callers may overwrite any field.
     */
    public ColorPalette colorPalette = new ColorPalette();

    public static class ColorPalette {
        public int accentColor = 0xfff69322;
        public int backgroundColor = 0xff222a38;
        public int textColor = Color.WHITE;
        public int labelTextColor = Color.WHITE;
        public int cardBackgroundColor = 0xff222222;
        public int buttonTextColor = Color.WHITE;
        public int topBarColor = 0xff222222;
        public int iconColor = 0xffeeeeee;
        public int buttonBackgroundColor = 0xfff69322;
        public int buttonIconColor = Color.WHITE;
    }

    public static class TintedDrawable {
        public Drawable background;
        public int textColor;
    }

    public static class SizedDrawable {
        public Drawable background;
        public int iconColor;
        public int textColor;
    }

    public static class StateDrawables {
        public Drawable background;
        public Drawable keyBackground;
        /**
         * A ColorStateList picks the text color from the view's state, such as pressed, and
         * getDefaultColor gives its fallback.
         */
        public ColorStateList textColor;
    }

    public static class PanelDrawables {
        /**
         * One icon for each shift state: off, shifted and locked.
         */
        public Drawable shiftIcon;
        public Drawable shiftedIcon;
        public Drawable shiftLockedIcon;
    }

    public static class ThemeDrawables {
        public Drawable normalKeyBackground;
        public Drawable functionalKeyBackground;
        public Drawable spaceKeyBackground;
        public Drawable shiftedNormalKeyBackground;
        public Drawable shiftedFunctionalKeyBackground;
        public Drawable shiftedSpaceKeyBackground;
    }

    public static class KeyDrawables {
        public Drawable enterIcon;
        public Drawable goIcon;
        public Drawable searchIcon;
        public Drawable sendIcon;
        public Drawable nextIcon;
        public Drawable doneIcon;
    }

    public static class ColorStates {
        public ColorStateList normalKeyColor;
        public ColorStateList functionalKeyColor;
        public ColorStateList shiftedFunctionalKeyColor;
        public ColorStateList spaceKeyColor;
        public ColorStateList shiftedNormalKeyColor;
    }

    public Drawable background;
    public Drawable keyBackground;
    public Drawable divider;
    public Drawable shadow;
    /**
     * An ARGB color int, 0 until it is set.
     */
    public int swipeTrailColor;

    public StateDrawables stateDrawables;
    public SizedDrawable sized;
    public TintedDrawable tinted;
    public PanelDrawables panel;
    public KeyDrawables keyDrawables;
    public ThemeDrawables themeDrawables;
    public ColorStates colorStates;

    private Drawable voiceHint;
    /**
     * Created once and cached: later calls ignore their context. colorStates.normalKeyColor must be set
     * before the first call.
     */
    public Drawable getVoiceHint(Context context) {
        if (voiceHint == null) {
            // mutate gives this icon its own state, so the color filter below does not change
            // other drawables loaded from the same resource.
            voiceHint = ContextCompat.getDrawable(context, R.drawable.kbd_hint_voice).mutate();
            // MULTIPLY multiplies each pixel channel by the tint. White parts of the icon take the
            // normal key color and transparent parts stay transparent.
            voiceHint.setColorFilter(colorStates.normalKeyColor.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
        }
        return voiceHint;
    }

}
