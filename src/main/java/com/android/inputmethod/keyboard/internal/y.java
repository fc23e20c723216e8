package com.android.inputmethod.keyboard.internal;

import android.os.SystemClock;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;

/**
 * Which keyboard shows: alphabet (with its shift state), symbols (shifted or not) or the emoji
 * palette, changed by the mode keys and by automatic capitalization. A double tap on shift locks
 * it. The state can be saved and restored when the keyboard is loaded again.
 */
public class y {
    private static final long DOUBLE_TAP_TIMEOUT = 300L;

    /** What the state machine asks the switcher to show. */
    public interface b {
        void setKeyboard(int elementId);

        /** show the emoji palette */
        void y();
    }

    /** A saved state: valid, alphabet, shift locked, shift state, symbols shifted, emoji. */
    public static class a_2 {
        public boolean a;
        public boolean b;
        public boolean c;
        public boolean d;
        public boolean e;
        public boolean f;
    }

    private final b listener;
    private final a_2 savedState = new a_2();
    /** alphabet mode */
    protected boolean a;
    /** symbols shifted */
    protected boolean b;
    /** emoji mode */
    protected boolean emoji;
    /** recapitalize mode, -1 for none */
    protected int g = -1;
    /** the alphabet was shift locked when it was left */
    protected boolean e_3;
    protected final AlphabetShiftState c_3 = new AlphabetShiftState();
    private int element = -1;
    private long lastShiftTime;

    public y(b listener) {
        this.listener = listener;
    }

    protected b c() {
        return listener;
    }

    protected a_2 d() {
        return savedState;
    }

    public void loadKeyboard(int autoCapsFlags, int recapitalizeMode) {
        c(autoCapsFlags, recapitalizeMode);
    }

    /** Loads the keyboard: the saved state if there is one, else the alphabet. */
    protected void c(int autoCapsFlags, int recapitalizeMode) {
        final a_2 state = d();
        if (state.a) {
            b(autoCapsFlags, recapitalizeMode);
        } else {
            b();
            onUpdateShiftState(autoCapsFlags, recapitalizeMode);
        }
        state.a = false;
    }

    /** Shows the alphabet keyboard. */
    protected void b() {
        a = true;
        b = false;
        emoji = false;
        g = -1;
        show(alphabetElement(), true);
    }

    public void a() {
        final a_2 state = d();
        state.b = a;
        state.c = c_3.c();
        state.d = c_3.isManualShifted();
        state.e = b;
        state.f = emoji;
        state.a = true;
    }

    protected void b(int autoCapsFlags, int recapitalizeMode) {
        final a_2 state = d();
        if (state.f) {
            a = false;
            emoji = true;
            c().y();
        } else if (state.b) {
            c_3.b(state.c);
            if (state.d) {
                c_3.setShifted(true);
            }
            b();
            onUpdateShiftState(autoCapsFlags, recapitalizeMode);
        } else {
            showSymbols(state.e);
        }
    }

    /** Goes back to the alphabet, with its shift lock as it was. */
    public void a(int autoCapsFlags, int recapitalizeMode) {
        if (!a) {
            b();
            c_3.b(e_3);
            e_3 = false;
        }
        onUpdateShiftState(autoCapsFlags, recapitalizeMode);
    }

    /** Shifts the alphabet for the editor's capitalization, unless the user shifted it. */
    public void onUpdateShiftState(int autoCapsFlags, int recapitalizeMode) {
        g = recapitalizeMode;
        if (a && !c_3.c() && !c_3.isManualShifted()) {
            c_3.setAutomaticShifted(autoCapsFlags != 0);
        }
        if (a) {
            show(alphabetElement(), false);
        }
    }

    public void onCodeInput(int code, int autoCapsFlags, int recapitalizeMode) {
        if (code == Keyboard.CODE_SHIFT) {
            if (a) {
                onShift();
            } else if (!emoji) {
                showSymbols(!b);
            }
        } else if (code == Keyboard.CODE_SWITCH_ALPHA_SYMBOL || code == Keyboard.CODE_ALPHA_FROM_EMOJI) {
            if (a && code == Keyboard.CODE_SWITCH_ALPHA_SYMBOL) {
                e_3 = c_3.c();
                c_3.b(false);
                showSymbols(false);
            } else {
                a(autoCapsFlags, recapitalizeMode);
            }
        } else if (code == Keyboard.CODE_EMOJI) {
            if (a) {
                e_3 = c_3.c();
                c_3.b(false);
            }
            a = false;
            emoji = true;
            element = -1;
            c().y();
        } else if (a) {
            if (c_3.isManualShifted()) {
                c_3.setShifted(false);
            }
            onUpdateShiftState(autoCapsFlags, recapitalizeMode);
        } else if (!emoji && (code == Keyboard.CODE_SPACE || code == Keyboard.CODE_ENTER)) {
            a(autoCapsFlags, recapitalizeMode);
        }
    }

    /** A tap unshifts a shifted or locked keyboard, shifts an unshifted one; a double tap locks. */
    private void onShift() {
        final long now = SystemClock.uptimeMillis();
        if (c_3.c()) {
            c_3.b(false);
        } else if (c_3.isManualShifted() && now - lastShiftTime < DOUBLE_TAP_TIMEOUT) {
            c_3.b(true);
        } else {
            c_3.setShifted(!c_3.isShifted());
        }
        lastShiftTime = now;
        show(alphabetElement(), false);
    }

    private void showSymbols(boolean shifted) {
        a = false;
        b = shifted;
        emoji = false;
        show(shifted ? KeyboardId.ELEMENT_SYMBOLS_SHIFTED : KeyboardId.ELEMENT_SYMBOLS, true);
    }

    private int alphabetElement() {
        return c_3.c() ? KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED
                : c_3.isManualShifted() ? KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED
                : c_3.isAutomaticShifted() ? KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED
                : KeyboardId.ELEMENT_ALPHABET;
    }

    private void show(int elementId, boolean force) {
        if (force || elementId != element) {
            element = elementId;
            c().setKeyboard(elementId);
        }
    }
}
