/*
 * Maps a keyboard key and its theme to what is drawn for it: background, text size, text color and
 * icon. Background and color both rest on the key's selectBackgroundDrawable, which is given three
 * slots (normal, functional, space). For colors, three shared placeholder drawables are passed in
 * those slots, and the one that comes back shows which slot applies; its state then picks the
 * entry from a ColorStateList. Icons are found by comparing the key's F() value with named ids
 * from KeyboardIconsSet.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.common.StringUtils;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

public class KeyThemeHelper {


    /**
     * These are placeholders shared by every call. getKeyState and isHighlighted pass them in the
     * normal, functional and space slots, then check which instance comes back and read its state.
     * Their colors are never drawn by this class.
     */
    private static final ColorDrawable redDrawable = new ColorDrawable(0xffff0000);
    private static final ColorDrawable greenDrawable = new ColorDrawable(0xff00ff00);
    private static final ColorDrawable blueDrawable = new ColorDrawable(0xff0000ff);

    /**
     * The shift flag picks the shifted or plain variant of all three backgrounds at once, and the
     * key then picks which of the three slots applies.
     */
    public static Drawable getKeyDrawable(Key key, KeyboardThemeResources theme, boolean isShifted) {

        return key.selectBackgroundDrawable(!isShifted ? theme.themeDrawables.normalKeyBackground : theme.themeDrawables.shiftedNormalKeyBackground,
                !isShifted ? theme.themeDrawables.functionalKeyBackground : theme.themeDrawables.shiftedFunctionalKeyBackground,
                !isShifted ? theme.themeDrawables.spaceKeyBackground : theme.themeDrawables.shiftedSpaceKeyBackground);
    }

    public static float getKeyTextSize(Key key, KeyboardTextSizes sizes) {
        // Only a result of exactly 1 from StringUtils.b selects the letter size; any other result,
        // including 0, selects the label size.
        return StringUtils.b((CharSequence) key.c()) == 1 ? sizes.getLetterTextSize() : sizes.getLabelTextSize();
    }

    public static int getKeyTextColor(Key key, KeyboardThemeResources theme, boolean isShifted) {
        int[] attrs = getKeyState(key);

        // get the color state for the given key and state.
        ColorStateList colorState;
        // The checks run in a fixed order. Space keys come first and ignore the shift flag. Next
        // come keys whose slot is not the functional one, which use the normal lists. The rest use
        // the functional lists; for example, a shifted key that selects the functional slot gets
        // shiftedFunctionalKeyColor.
        if (isSpaceKey(key)) {
            colorState = theme.colorStates.spaceKeyColor;
        } else if (isHighlighted(key)) {
            if (!isShifted) {
                colorState = theme.colorStates.normalKeyColor;
            } else {
                colorState = theme.colorStates.shiftedNormalKeyColor;
            }
        } else {
            if (!isShifted) {
                colorState = theme.colorStates.functionalKeyColor;
            } else {
                colorState = theme.colorStates.shiftedFunctionalKeyColor;
            }
        }

        // Falls back to the list's default color when no entry matches the state returned by
        // getKeyState.
        return colorState.getColorForState(attrs, colorState.getDefaultColor());
    }

    public static Drawable getKeyIcon(Context context, Keyboard keyboard, Key key, KeyboardThemeResources theme) {
        // The first matching branch wins, so the order of this chain matters. A null return means
        // no themed icon, so callers must handle null.
        if (key.F() == KeyboardIconsSet.getIconId("shift_key")) {
            return theme.panel.shiftIcon;
        } else if (key.F() == KeyboardIconsSet.getIconId("shift_key_shifted")) {
            // Only the values 3 and 4 of keyboard.a.e select the locked icon; any other value
            // gives the plain shifted icon.
            if (keyboard.a.e == 4
                    || keyboard.a.e == 3) {
                return theme.panel.shiftLockedIcon;
            } else {
                return theme.panel.shiftedIcon;
            }
        } else if (key.F() == KeyboardIconsSet.getIconId("delete_key")) {
            return theme.shadow;
        } else if (isSpaceKey(key)) {
            return theme.divider;
        } else if (key.F() == KeyboardIconsSet.getIconId("done_key")) {
            return theme.keyDrawables.doneIcon;
        } else if (key.F() == KeyboardIconsSet.getIconId("search_key")) {
            return theme.keyDrawables.searchIcon;
        } else if (key.F() == KeyboardIconsSet.getIconId("go_key")) {
            return theme.keyDrawables.goIcon;
        } else if (key.F() == KeyboardIconsSet.getIconId("send_key")) {
            return theme.keyDrawables.sendIcon;
        } else if (key.F() == KeyboardIconsSet.getIconId("next_key")) {
            return theme.keyDrawables.nextIcon;
        } else if (key.F() == KeyboardIconsSet.getIconId("enter_key")) {
            return theme.keyDrawables.enterIcon;
        } else if (key.F() == KeyboardIconsSet.getIconId("emoji_action_key")) {
            return theme.keyBackground;
        }

        return null;
    }

    public static int getKeyLabelColor(Key key, KeyboardThemeResources theme, boolean isShifted) {
        return getKeyTextColor(key, theme, isShifted);
    }

    public static int[] getKeyState(Key key) {
        // Returns the state array of whichever placeholder the key selects, so text color follows
        // the same slot choice that getKeyDrawable makes.
        return key.selectBackgroundDrawable(redDrawable, greenDrawable, blueDrawable).getState();
    }

    public static boolean isSpaceKey(Key key) {

        return key.F() == KeyboardIconsSet.getIconId("space_key") || key.F() == KeyboardIconsSet.getIconId("space_key_for_number_layout");
    }

    private static boolean isHighlighted(Key key) {
        // Compares by identity and is true unless the key picks the second (functional) slot.
        // Space keys therefore also count as highlighted, which is why getKeyTextColor tests
        // isSpaceKey first.
        return key.selectBackgroundDrawable(redDrawable, greenDrawable, blueDrawable) != greenDrawable;
    }

}
