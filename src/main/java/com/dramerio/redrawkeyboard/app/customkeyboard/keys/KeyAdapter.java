/*
 * Shows KeyItem entries in the shared ColorAdapter by their color and base font color, starting
 * with the entry at the custom theme controller's color index selected.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.keys;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.ColorAdapter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeController;

import java.util.List;

public class KeyAdapter extends ColorAdapter<KeyItem> {

    public KeyAdapter(Context context, List<KeyItem> items) {
        super(context, items);
        selectedIndex = CustomThemeController.getInstance().getColorIndex();
    }

    @Override
    protected int getKeyColor(KeyItem item) {
        return item.color;
    }

    @Override
    protected int getTextColor(KeyItem item) {
        return item.baseFontColor;
    }
}
