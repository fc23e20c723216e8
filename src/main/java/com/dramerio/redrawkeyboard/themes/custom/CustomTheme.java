package com.dramerio.redrawkeyboard.themes.custom;

import android.net.Uri;

import com.dramerio.redrawkeyboard.themes.ThemeDescription;

/**
 * custom theme description class, used to reference user specific themes.
 */
public class CustomTheme extends ThemeDescription {

    public CustomTheme(Uri previewUri, String name, int id) {
        // Each construction passes the current time in milliseconds as the fourth argument, so
        // every instance gets a new value.
        super(previewUri, name, id, System.currentTimeMillis());
    }
}
