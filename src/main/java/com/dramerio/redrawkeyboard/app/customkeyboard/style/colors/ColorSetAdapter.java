/*
 * Presents ColorSet styles in the shared ColorAdapter using each set's primary and text colors,
 * with the initial selection taken from the custom theme controller's style index.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.style.colors;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.ColorAdapter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeController;

import java.util.List;

public class ColorSetAdapter extends ColorAdapter<ColorSet> {

    public ColorSetAdapter(Context context, List<ColorSet> colorSets) {
        super(context, colorSets);
        selectedIndex = CustomThemeController.getInstance().getStyleIndex();
    }

    @Override
    protected int getKeyColor(ColorSet item) {
        return item.primaryColor;
    }

    @Override
    protected int getTextColor(ColorSet item) {
        return item.textColor;
    }
}
