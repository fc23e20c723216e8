/*
 * Holds one key's code, texts, icon id, background kind, long-press specs and geometry, plus a
 * pressed flag that the views set and clear. The drawn rectangle is inset by half of each gap
 * while the hit box covers the whole cell, so touches in the gaps still reach a key. KeyboardView
 * reads the getters while drawing, and the pressed flag changes the state that
 * selectBackgroundDrawable puts on the background.
 */
package com.android.inputmethod.keyboard;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.internal.KeyDrawParams;
import com.android.inputmethod.keyboard.internal.ac;

/** One key: what it types, how it looks, where it sits and whether it is pressed. */
public class Key {
    public static final int BACKGROUND_NORMAL = 0;
    public static final int BACKGROUND_FUNCTIONAL = 1;
    public static final int BACKGROUND_SPACE = 2;
    public static final int BACKGROUND_ACTION = 3;
    public static final int BACKGROUND_STICKY_OFF = 4;
    public static final int BACKGROUND_STICKY_ON = 5;

    /**
     * Drawable state sets indexed by background kind, in the order of the constants above: normal,
     * functional and space get none, action is active, sticky off is checkable and sticky on is
     * also checked.
     */
    private static final int[][] STATES = {
            {}, {}, {}, {android.R.attr.state_active},
            {android.R.attr.state_checkable},
            {android.R.attr.state_checkable, android.R.attr.state_checked}};

    private final int code;
    private final String label;
    private final String hintLabel;
    private final String outputText;
    private final int iconId;
    private final int backgroundType;
    private final ac[] moreKeys;
    private final boolean spacer;
    private final boolean voiceHint;
    private final int x, y, width, height;
    private final Rect hitBox;
    private boolean pressed;

    public Key(int code, String label, String hintLabel, String outputText, int iconId,
               int backgroundType, ac[] moreKeys, boolean spacer, boolean voiceHint,
               int x, int y, int width, int height, int horizontalGap, int verticalGap) {
        this.code = code;
        this.label = label;
        this.hintLabel = hintLabel;
        this.outputText = outputText;
        this.iconId = iconId;
        this.backgroundType = backgroundType;
        this.moreKeys = moreKeys;
        this.spacer = spacer;
        this.voiceHint = voiceHint;
        // The drawn rectangle loses half the gap on each side: x=0, width=100 and horizontalGap=10
        // give x=5 and width=90. With an odd gap, integer halving leaves the extra pixel on the
        // right or bottom.
        this.x = x + horizontalGap / 2;
        this.y = y + verticalGap / 2;
        this.width = width - horizontalGap;
        this.height = height - verticalGap;
        // The hit box uses the raw position and size, gaps included, so in the example above it
        // spans 0 to 100.
        this.hitBox = new Rect(x, y, x + width, y + height);
    }

    public int getCode() {
        return code;
    }

    public String getOutputText() {
        return outputText;
    }

    public Rect getHitBox() {
        return hitBox;
    }

    /**
     * Only the delete key repeats while held.
     */
    public boolean isRepeatable() {
        return code == Keyboard.CODE_DELETE;
    }

    /** x */
    public int I() {
        return x;
    }

    /** y */
    public int J() {
        return y;
    }

    /** width */
    public int G() {
        return width;
    }

    /** height */
    public int H() {
        return height;
    }

    /** label */
    public String c() {
        return label;
    }

    /** hint label */
    public String d() {
        return hintLabel;
    }

    /** long-press keys, or null */
    public ac[] e() {
        return moreKeys;
    }

    /** spacer: takes room, draws and types nothing */
    public boolean f() {
        return spacer;
    }

    /** icon id, see KeyboardIconsSet */
    public int F() {
        return iconId;
    }

    /** no preview bubble when pressed */
    public boolean j() {
        // Any non-normal background (functional, space, action, sticky) turns the preview off, and
        // so does the space code even on a normal background.
        return backgroundType != BACKGROUND_NORMAL || code == Keyboard.CODE_SPACE;
    }

    /** shows the voice input hint */
    public boolean m() {
        return voiceHint;
    }

    public void M() {
        pressed = true;
    }

    public void N() {
        pressed = false;
    }

    /**
     * The background for this key's kind, with its state (pressed, checked when a sticky key is
     * on, active for the action key) set on it.
     */
    public Drawable selectBackgroundDrawable(Drawable normal, Drawable functional, Drawable space) {
        // Space picks the space drawable and normal the normal one; every other kind (functional,
        // action, sticky off and on) gets the functional one.
        final Drawable background = backgroundType == BACKGROUND_SPACE ? space
                : backgroundType == BACKGROUND_NORMAL ? normal : functional;
        final int[] state = STATES[backgroundType];
        // The drawables are passed in and shared by every key of their kind, so the state set here
        // holds only until the next key's call, and the caller must draw before asking for another
        // key.
        if (pressed) {
            // Pressed appends state_pressed to the kind's states, so a sticky-on key becomes
            // checkable, checked and pressed.
            final int[] pressedState = new int[state.length + 1];
            System.arraycopy(state, 0, pressedState, 0, state.length);
            pressedState[state.length] = android.R.attr.state_pressed;
            background.setState(pressedState);
        } else {
            background.setState(state);
        }
        return background;
    }

    public Typeface a(KeyDrawParams params) {
        return params.a;
    }

    /** letters take the letter size, longer labels the label size */
    public int b(KeyDrawParams params) {
        // Counts code points, not chars, so a one-emoji label made of a surrogate pair still gets
        // the letter size; "a" gets params.c, while "Tab" and a null label get params.b.
        return label != null && label.codePointCount(0, label.length()) == 1 ? params.c : params.b;
    }

    public int c(KeyDrawParams params) {
        return params.e;
    }
}
