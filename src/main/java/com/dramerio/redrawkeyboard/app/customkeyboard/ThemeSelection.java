package com.dramerio.redrawkeyboard.app.customkeyboard;

import com.dramerio.redrawkeyboard.app.customkeyboard.keys.KeyItem;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.ColorSet;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.KeyLayout;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.shapes.SelectionState;

/**
 * Holds the selector states plus transparency. The index getters choose between backgroundSelector
 * colours and colorConstants fallbacks.
 */
public class ThemeSelection {

    public KeyItem colorConstants;

    public KeyLayout backgroundSelector;

    public ColorSet colorSelector;

    public SelectionState shapeSelector;

    public int transparency;

    public int getBackgroundIndex() {
        return colorSelector.primaryColor;
    }

    public int getKeyColorIndex() {

        // A locked shapeSelector with transparency below 70 picks from backgroundSelector. At 70
        // or above, or when unlocked, colorConstants.order is used.
        if (shapeSelector.locked && transparency < 70) {

            if (shapeSelector.selected) {

                return backgroundSelector.gapX;
            } else {

                return backgroundSelector.gapY;
            }


        } else {

            return colorConstants.order;
        }
    }

    public int getLabelColorIndex() {

        // The label picks the opposite colour to the key: selected gives gapY here but
        // gapX for keys. Transparency is not checked.
        if (shapeSelector.locked) {

            if (shapeSelector.selected) {

                return backgroundSelector.gapY;
            } else {

                return backgroundSelector.gapX;
            }

        } else {

            return colorConstants.order;
        }
    }

    public int getTransparentKeyIndex() {

        // Same gate as getKeyColorIndex, returning height.
        if (shapeSelector.locked && transparency < 70) {

            return backgroundSelector.height;

        } else {

            return colorConstants.order;

        }
    }

    public int getShapeIndex() {

        return colorConstants.span;
    }

    public int getDarkKeyColorIndex() {

        // The dark variants ignore transparency and fall back to colorConstants.span instead of
        // order.
        if (shapeSelector.locked) {

            if (shapeSelector.selected) {

                return backgroundSelector.gapX;
            } else {

                return backgroundSelector.gapY;
            }


        } else {

            return colorConstants.span;

        }
    }

    public int getDarkLabelColorIndex() {

        if (shapeSelector.locked) {

            if (shapeSelector.selected) {

                return backgroundSelector.gapY;
            } else {

                return backgroundSelector.gapX;
            }


        } else {

            return colorConstants.span;

        }
    }

}
