package com.android.inputmethod.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.y;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.p;
import com.android.inputmethod.latin.q;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;

/**
 * Owns the input view and the keyboard state machine: passes the input logic's events to the
 * state and shows the keyboard the state asks for.
 */
public abstract class d implements y.b {
    protected final p a;
    private final LatinIME ime;

    public d(LatinIME ime) {
        this.ime = ime;
        this.a = new p(ime);
    }

    /** the context the views are made in */
    public Context q() {
        return ime;
    }

    /** the current subtype */
    public q r() {
        return a.b();
    }

    public abstract MainKeyboardView s();

    /** the suggestion strip */
    public abstract SuggestionStripView t();

    /** the emoji suggestion strip, or null */
    public abstract SuggestionStripView u();

    /** the layout set a(int) loads keyboards from, or null when the views build their own */
    protected abstract c w();

    protected abstract y x();

    /** true to keep the keyboard state while the window is hidden */
    protected abstract boolean v();

    /** Creates the input view. */
    public abstract View a(boolean hardwareAccelerated);

    /** Loads the keyboard for an editor, with the editor's capitalization. */
    public void a(EditorInfo editorInfo, com.android.inputmethod.latin.d.b settings,
                  int autoCapsFlags, int recapitalizeMode) {
        x().loadKeyboard(autoCapsFlags, recapitalizeMode);
    }

    /** Saves the keyboard state, to restore it at the next load. */
    public void a() {
        x().a();
    }

    /** The window hides: panels close, and the keyboard goes back to the alphabet. */
    public void d() {
        if (s() != null) {
            s().d_();
        }
        if (!v()) {
            x().a(0, -1);
        }
    }

    /** Shows the keyboard of an element id. */
    protected void a(int elementId) {
        final c layoutSet = w();
        if (layoutSet != null && s() != null) {
            s().setKeyboard(layoutSet.a(elementId));
        }
    }

    @Override
    public void setKeyboard(int elementId) {
        a(elementId);
    }

    public void onCodeInput(int code, int autoCapsFlags, int recapitalizeMode) {
        x().onCodeInput(code, autoCapsFlags, recapitalizeMode);
    }

    public void onUpdateShiftState(int autoCapsFlags, int recapitalizeMode) {
        x().onUpdateShiftState(autoCapsFlags, recapitalizeMode);
    }

    public void resetToAlphabet(int autoCapsFlags, int recapitalizeMode) {
        x().a(autoCapsFlags, recapitalizeMode);
    }
}
