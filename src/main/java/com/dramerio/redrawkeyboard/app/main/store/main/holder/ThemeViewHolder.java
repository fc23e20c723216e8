/*
 * Preview holder that also carries the theme shown in its row, null until code binding the row
 * assigns it.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.holder;

import android.view.View;

import com.dramerio.redrawkeyboard.themes.ThemeDescription;

/**
 * Container for an image only preview.
 */

public class ThemeViewHolder extends PreviewViewHolder {

    public ThemeDescription theme = null;

    public ThemeViewHolder(View v) {
        super(v);
    }

}
