/*
 * Stores one custom theme slot as a set of list indices plus a background flag, in a form that can
 * be serialized. The no-argument constructor and reset give a cleared slot in which every index is
 * -1, and the full constructor marks the slot as set. The theme field is transient, so a slot read
 * back from serialized form has a null theme.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import com.dramerio.redrawkeyboard.themes.ThemeDescription;

import java.io.Serializable;

/**
 * saved theme configuration state.
 */
public class SavedConfig implements Serializable {
    int colorIndex;
    int styleIndex;
    int shapeIndex;
    int iconIndex;
    int sizeIndex;
    boolean usesBackground;
    private boolean cleared;
    transient ThemeDescription theme;

    SavedConfig(int colorIndex, boolean usesBackground, int styleIndex, int shapeIndex, int iconIndex, int sizeIndex, ThemeDescription theme) {
        this.colorIndex = colorIndex;
        this.usesBackground = usesBackground;
        this.styleIndex = styleIndex;
        this.shapeIndex = shapeIndex;
        this.iconIndex = iconIndex;
        this.sizeIndex = sizeIndex;
        this.theme = theme;
        this.cleared = false;
    }

    SavedConfig() {
        this.reset();
    }

    /**
     * resets all parameters.
     */
    public void reset() {
        // -1 marks an index as unset; CustomThemeController's isSlotEmpty relies on the cleared
        // flag, not on these values.
        this.colorIndex = -1;
        this.usesBackground = false;
        this.styleIndex = -1;
        this.shapeIndex = -1;
        this.iconIndex = -1;
        this.sizeIndex = -1;
        this.theme = null;
        this.cleared = true;
    }

    /**
     * @return true if no parameters were set.
     */
    public boolean isCleared() {
        return this.cleared;
    }

    /**
     * @return the theme description.
     */
    public ThemeDescription getTheme() {
        return theme;
    }
}
