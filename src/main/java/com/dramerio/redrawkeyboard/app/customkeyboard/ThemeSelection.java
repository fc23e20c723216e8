/*
 * Holds the public state of an edited theme, and its getters work out colors from that state on
 * every call. Changing shapeSelector, colorSelector or transparency therefore affects the next
 * call with no extra step. Every getter dereferences shapeSelector, colorSelector, colorConstants
 * or backgroundSelector, so the fields a getter uses must be set first.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import com.dramerio.redrawkeyboard.app.customkeyboard.keys.KeyItem;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.ColorSet;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.KeyLayout;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.shapes.SelectionState;

/**
 * Holds the selector states plus transparency. The index getters choose between the selectors'
 * colours and colorConstants fallbacks.
 */
public class ThemeSelection {

    public KeyItem colorConstants;

    public KeyLayout backgroundSelector;

    public ColorSet colorSelector;

    public SelectionState shapeSelector;

    /**
     * Compared against 70 in getKeyColorIndex and getTransparentKeyIndex. The label and dark
     * getters ignore it.
     */
    public int transparency;

    public int getBackgroundIndex() {
        return backgroundSelector.baseColor;
    }

    /**
     * For example, locked and selected with transparency 40 gives colorSelector.borderColor, while
     * the same state at transparency 70 gives colorConstants.baseFontColor.
     */
    public int getKeyColorIndex() {

        // A locked shapeSelector with transparency below 70 picks from colorSelector. At 70
        // or above, or when unlocked, colorConstants.baseFontColor is used.
        if (shapeSelector.locked && transparency < 70) {

            if (shapeSelector.selected) {

                return colorSelector.borderColor;
            } else {

                return colorSelector.highlightColor;
            }


        } else {

            return colorConstants.baseFontColor;
        }
    }

    /**
     * Transparency plays no part here. When locked, it takes the opposite colorSelector field to
     * getKeyColorIndex, so key and label take different fields.
     */
    public int getLabelColorIndex() {

        if (shapeSelector.locked) {

            if (shapeSelector.selected) {

                return colorSelector.highlightColor;
            } else {

                return colorSelector.borderColor;
            }

        } else {

            return colorConstants.baseFontColor;
        }
    }

    /**
     * Uses the same lock and transparency test as getKeyColorIndex, but returns textColor whatever
     * the selected flag is.
     */
    public int getTransparentKeyIndex() {

        if (shapeSelector.locked && transparency < 70) {

            return colorSelector.textColor;

        } else {

            return colorConstants.baseFontColor;

        }
    }

    /**
     * Always returns lightFontColor without looking at any selector state.
     */
    public int getShapeIndex() {

        return colorConstants.lightFontColor;
    }

    public int getDarkKeyColorIndex() {

        // The dark variants ignore transparency and fall back to colorConstants.lightFontColor
        // instead of baseFontColor.
        if (shapeSelector.locked) {

            if (shapeSelector.selected) {

                return colorSelector.borderColor;
            } else {

                return colorSelector.highlightColor;
            }


        } else {

            return colorConstants.lightFontColor;

        }
    }

    /**
     * Same pairing as getLabelColorIndex, with lightFontColor as the unlocked fallback.
     */
    public int getDarkLabelColorIndex() {

        if (shapeSelector.locked) {

            if (shapeSelector.selected) {

                return colorSelector.highlightColor;
            } else {

                return colorSelector.borderColor;
            }


        } else {

            return colorConstants.lightFontColor;

        }
    }

}
