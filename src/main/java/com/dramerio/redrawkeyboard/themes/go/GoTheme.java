package com.dramerio.redrawkeyboard.themes.go;

import android.net.Uri;

import com.dramerio.redrawkeyboard.themes.ThemeDescription;

/**
 * type 0 is an installed theme package read by resource name, type 1 a theme unpacked under
 * files/themes_go.
 */
public class GoTheme extends ThemeDescription {

    public final int type;
    public final String path;
    public final String packageName;
    public final GoResourceNames resourceNames;

    public GoTheme(Uri preview, String name, int id, int type, String path) {
        super(preview, name, id);
        this.type = type;
        this.path = path;
        this.packageName = null;
        this.resourceNames = null;
    }

    public GoTheme(Uri preview, String displayName, String packageName, GoResourceNames resourceNames) {
        // A package theme has no id of its own, so it is derived from the package name.
        super(preview, displayName, packageName.hashCode());
        this.type = 0;
        this.path = null;
        this.packageName = packageName;
        this.resourceNames = resourceNames;
    }
}
