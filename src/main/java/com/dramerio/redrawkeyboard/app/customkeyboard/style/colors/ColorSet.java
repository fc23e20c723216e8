/*
 * Groups the six colors of one keyboard color style and offers a field-by-field copy. KeyDrawables
 * reads primary, secondary and accent through the theme's colorSelector to paint keys.
 * ColorSetAdapter shows primaryColor as the key color and textColor as the text color.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.style.colors;

public class ColorSet {

    public int primaryColor;
    public int secondaryColor;
    public int accentColor;
    public int textColor;
    public int borderColor;
    public int highlightColor;

    public ColorSet(int primaryColor, int secondaryColor, int accentColor, int textColor, int borderColor, int highlightColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.accentColor = accentColor;
        this.textColor = textColor;
        this.borderColor = borderColor;
        this.highlightColor = highlightColor;
    }

    public ColorSet(ColorSet other) {
        this.primaryColor = other.primaryColor;
        this.secondaryColor = other.secondaryColor;
        this.accentColor = other.accentColor;
        this.textColor = other.textColor;
        this.borderColor = other.borderColor;
        this.highlightColor = other.highlightColor;
    }
}
