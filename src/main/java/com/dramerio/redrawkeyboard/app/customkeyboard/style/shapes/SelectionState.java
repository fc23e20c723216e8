/*
 * Describes one key shape: KeyDrawables takes the corner radius from index, draws the fill only
 * when locked and the outline only when visible, and lets selected swap the two layers' colors.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.style.shapes;

public class SelectionState {

    public boolean selected;
    public boolean locked;
    public int index;
    public boolean visible;

    public SelectionState(boolean selected, boolean locked, int index, boolean visible) {
        this.selected = selected;
        this.locked = locked;
        this.index = index;
        this.visible = visible;
    }

    public SelectionState(SelectionState other) {
        this.selected = other.selected;
        this.locked = other.locked;
        this.index = other.index;
        this.visible = other.visible;
    }
}
