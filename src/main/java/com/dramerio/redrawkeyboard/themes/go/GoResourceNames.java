package com.dramerio.redrawkeyboard.themes.go;

import java.io.Serializable;

/**
 * Resource ids of a theme package, resolved from the resource names when the package is listed.
 * An optional resource that is absent holds 0.
 */
public class GoResourceNames implements Serializable {
    public String packageName;
    public int backgroundId;
    public int backgroundLandscapeId;
    public int keyNormalId;
    public int keyPressedId;
    public int functionKeyNormalId;
    public int functionKeyPressedId;
    public int keyFeedbackBackgroundId;
    public int popupPanelBackgroundId;
    public int deleteIconId;
    public int returnIconId;
    public int searchIconId;
    public int shiftIconId;
    public int shiftLockedIconId;
    public int spaceIconId;
    public int keyTextColorId;
    public int functionKeyTextColorId;
    public int swipeColorId;
    public int keyPreviewTextColorId;
    public int topMenuTextColorId;
    public int candidateColorId;
}
