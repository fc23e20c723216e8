/*
 * Extends the state machine y with four locked modes (shift, symbols, emoji, alpha) and reports
 * each one to a ModeListener. Each lock method clears the mode flags, sets its own flag, writes
 * the inherited fields g and e_3, calls c_3.b(false) and then calls the matching listener method.
 * a() copies the public flags into modeState. The overridden b(int, int) reads that snapshot to
 * re-enter the saved mode and falls back to the superclass when none is saved. The static
 * pendingSkip flag carries a decision from b(int, int) into the next c(int, int) call.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import com.android.inputmethod.keyboard.internal.y;

public class KeyboardModeController extends y {

    @Override
    protected y.b c() {
        // The cast in getModeListener depends on the constructor having passed a ModeListener to
        // the superclass.
        return getModeListener();
    }

    @Override
    protected y.a_2 d() {
        return getModeState();
    }

    protected static class ModeState extends y.a_2 {
        public boolean manualMode;
        public boolean shiftMode;
        public boolean symbolsMode;
        public boolean emojiMode;
        public boolean alphaMode;
        public boolean lockedMode;
    }

    public interface ModeListener extends y.b {

        public void onShiftLock();

        public void onSymbolsLock();

        public void onEmojiLock();

        public void onAlphaLock();
    }

    private final ModeState modeState = new ModeState();

    private ModeListener modeListener;
    /**
     * The lock methods change these live flags; modeState sees them only when a() runs.
     */
    public boolean manualMode;
    public boolean shiftMode;
    public boolean symbolsMode;
    public boolean emojiMode;
    public boolean alphaMode;
    public boolean lockedMode;

    /**
     * Static, so every instance shares it. b(int, int) sets it when modeState.b is false, and the
     * next c(int, int) consumes it.
     */
    public static boolean pendingSkip;

    public KeyboardModeController(final ModeListener modeListener) {
        super(modeListener);
        this.modeListener = modeListener;
    }

    public void enterSymbolsMode() {
        lockSymbols();
    }

    public void enterEmojiMode() {
        lockEmoji();
    }

    public void enterShiftMode() { lockShift(); }

    public void enterAlphaMode() { lockAlpha(); }

    protected ModeState getModeState() {
        return modeState;
    }

    protected ModeListener getModeListener() {
        return (ModeListener) super.c();
    }

    @Override
    protected void c(final int x, final int y) {
        // The flag is cleared after b(x, y) returns, so it ends false even if b set it again. The
        // other branch resets all modes before it delegates.
        if (pendingSkip) {
            b(x, y);
            pendingSkip = false;
        } else {
            resetModes();
            super.c(x, y);
        }
    }

    @Override
    protected void b() {
        resetModes();
        super.b();
    }

    @Override
    public void a() {
        super.a();

        modeState.manualMode = manualMode;
        modeState.shiftMode = shiftMode;
        modeState.symbolsMode = symbolsMode;
        modeState.emojiMode = emojiMode;
        modeState.alphaMode = alphaMode;
        modeState.lockedMode = lockedMode;
    }

    @Override
    public void a(int x, int y) {
        // The call is ignored while KeyboardViewController.stickerMode is set.
        if (!KeyboardViewController.stickerMode) {
            super.a(x, y);
        }
    }

    @Override
    protected void b(final int x, final int y) {
        if (!modeState.b) {
            pendingSkip = true;
        }  else {
            pendingSkip = false;
        }

        // The flags are checked in a fixed order. If several were saved, shift wins over symbols,
        // symbols over emoji and emoji over alpha.
        if (modeState.shiftMode) {
            lockShift();
        } else if (modeState.symbolsMode) {
            lockSymbols();
        } else if (modeState.emojiMode) {
            lockEmoji();
        } else if (modeState.alphaMode) {
            lockAlpha();
        } else {
            super.b(x, y);
        }
    }

    protected void lockShift() {
        resetModes();

        shiftMode = true;

        g = -1;
        e_3 = c_3.c();

        c_3.b(false);

        getModeListener().onShiftLock();
    }

    protected void lockSymbols() {
        resetModes();

        symbolsMode = true;

        g = -1;
        e_3 = c_3.c();

        c_3.b(false);

        getModeListener().onSymbolsLock();
    }

    protected void lockAlpha() {
        resetModes();

        alphaMode = true;

        g = -1;
        e_3 = c_3.c();

        c_3.b(false);

        getModeListener().onAlphaLock();
    }

    protected void lockEmoji() {
        resetModes();

        emojiMode = true;

        g = -1;
        e_3 = c_3.c();

        c_3.b(false);

        getModeListener().onEmojiLock();
    }

    /**
     * Shows the alphabet keyboard again, so that the emoji panel gives way to a search field.
     */
    public void updateKeyboardSize(int width, int height) {
        // width and height are ignored. The call resets the modes and runs the superclass b().
        b();
    }

    /**
     * Also clears the inherited a and b. lockedMode is not changed here.
     */
    protected void resetModes() {
        a = false;
        b = false;
        manualMode = false;
        shiftMode = false;
        symbolsMode = false;
        emojiMode = false;
        alphaMode = false;
    }

    protected void enterBaseMode() {
        resetModes();
        a = true;
    }
}
