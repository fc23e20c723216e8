package com.android.inputmethod.keyboard.internal;

/** The alphabet keyboard's shift: off, on for one letter (by hand or automatic), or locked. */
public class AlphabetShiftState {
    private static final int UNSHIFTED = 0;
    private static final int MANUAL_SHIFTED = 1;
    private static final int AUTOMATIC_SHIFTED = 2;
    private static final int SHIFT_LOCKED = 3;

    private int state = UNSHIFTED;

    /** shift locked */
    public boolean c() {
        return state == SHIFT_LOCKED;
    }

    /** locks or unlocks the shift */
    public void b(boolean locked) {
        if (locked) {
            state = SHIFT_LOCKED;
        } else if (state == SHIFT_LOCKED) {
            state = UNSHIFTED;
        }
    }

    public boolean isShifted() {
        return state != UNSHIFTED;
    }

    public boolean isManualShifted() {
        return state == MANUAL_SHIFTED;
    }

    public boolean isAutomaticShifted() {
        return state == AUTOMATIC_SHIFTED;
    }

    public void setShifted(boolean shifted) {
        state = shifted ? MANUAL_SHIFTED : UNSHIFTED;
    }

    public void setAutomaticShifted(boolean shifted) {
        state = shifted ? AUTOMATIC_SHIFTED : UNSHIFTED;
    }
}
