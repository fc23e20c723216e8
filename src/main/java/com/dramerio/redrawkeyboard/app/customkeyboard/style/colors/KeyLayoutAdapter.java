/*
 * Shows KeyLayout entries in the shared ColorAdapter by their base color and base font color,
 * starting with the entry at the custom theme controller's shape index selected.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.style.colors;

import android.content.Context;

import com.dramerio.redrawkeyboard.app.customkeyboard.ColorAdapter;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeController;

import java.util.List;

public class KeyLayoutAdapter extends ColorAdapter<KeyLayout> {

    public KeyLayoutAdapter(Context context, List<KeyLayout> items) {
        super(context, items);
        selectedIndex = CustomThemeController.getInstance().getShapeIndex();
    }

    @Override
    protected int getKeyColor(KeyLayout item) {
        return item.baseColor;
    }

    @Override
    protected int getTextColor(KeyLayout item) {
        return item.baseFontColor;
    }
}
