package com.dramerio.redrawkeyboard.themes.go;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The loaded images and colors of one theme, before they are mapped onto KeyboardThemeResources.
 * The top menu and candidate colors are optional and stay null when the theme has none.
 */
public class GoThemeAssets {
    public Drawable background;
    public Drawable backgroundLandscape;
    public Bitmap backgroundBitmap;
    public Drawable keyNormal;
    public Drawable keyPressed;
    public Drawable functionKeyNormal;
    public Drawable functionKeyPressed;
    public Drawable keyFeedbackBackground;
    public Drawable popupPanelBackground;
    public Drawable deleteIcon;
    public Drawable returnIcon;
    public Drawable searchIcon;
    public Drawable shiftIcon;
    public Drawable shiftLockedIcon;
    public Drawable spaceIcon;
    public int keyTextColor;
    public int functionKeyTextColor;
    public int keyPreviewTextColor;
    public int swipeColor;
    public Integer topMenuTextColor;
    public Integer candidateColor;
}
