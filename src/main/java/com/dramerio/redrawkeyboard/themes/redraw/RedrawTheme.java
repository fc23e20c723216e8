/*
 * Describes one theme with an id, a source path and a kind. The constructor accepts only kind 0 or
 * 1, and isLocked is true exactly for kind 1.
 */
package com.dramerio.redrawkeyboard.themes.redraw;

import android.net.Uri;

import com.dramerio.redrawkeyboard.themes.ThemeDescription;

class RedrawTheme extends ThemeDescription {

    /**
     * Per RedrawThemeLoader, this is an asset path for kind 0 and a files-dir theme directory for
     * kind 1.
     */
    public final String path;
    public final int kind;
    public final int id;

    public RedrawTheme(Uri preview, String name, int id, int kind, String path) {
        super(preview, name, id);
        if (kind != 0 && kind != 1) {
            throw new IllegalArgumentException();
        }
        this.kind = kind;
        this.path = path;
        this.id = id;
    }

    @Override
    public boolean isLocked() {
        return kind == 1;
    }

}
