package com.dramerio.redrawkeyboard.app.customkeyboard.style.colors;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.ColorPickerAdapter;
import com.dramerio.redrawkeyboard.themes.custom.ThemeManager;

import java.util.List;

/**
 * Previews each color set by its primary and text colors; the initial selection is the theme
 * manager's style index.
 */
public class ColorSetAdapter extends ColorPickerAdapter<ColorSet> {

    public ColorSetAdapter(Context context, List<ColorSet> colorSets) {
        super(context, colorSets);
        selectedIndex = ThemeManager.getInstance().getStyleIndex();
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
