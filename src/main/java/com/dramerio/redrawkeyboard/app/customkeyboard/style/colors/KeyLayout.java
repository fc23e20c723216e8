/*
 * Holds base, light and dark background colors, each with a matching font color, plus a copy
 * constructor that duplicates all six ints so edits to a copy leave the original unchanged.
 * KeyLayoutAdapter reads only baseColor and baseFontColor.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.style.colors;

public class KeyLayout {
    public int baseColor;
    public int lightColor;
    public int darkColor;
    public int baseFontColor;
    public int lightFontColor;
    public int darkFontColor;

    public KeyLayout(int baseColor, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
        this.baseColor = baseColor;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.baseFontColor = baseFontColor;
        this.lightFontColor = lightFontColor;
        this.darkFontColor = darkFontColor;
    }

    public KeyLayout(KeyLayout other) {
        this.baseColor = other.baseColor;
        this.lightColor = other.lightColor;
        this.darkColor = other.darkColor;
        this.baseFontColor = other.baseFontColor;
        this.lightFontColor = other.lightFontColor;
        this.darkFontColor = other.darkFontColor;
    }
}
