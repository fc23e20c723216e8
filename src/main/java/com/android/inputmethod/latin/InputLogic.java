package com.android.inputmethod.latin;

import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.keyboard.Keyboard;

/**
 * Turns key codes and texts into editor changes: the word being typed is kept as composing text
 * until a separator commits it (corrected when the suggestions say so); delete, space, enter and
 * the editor's action work on the text around the cursor.
 */
public class InputLogic {
    private static final long DOUBLE_SPACE_TIMEOUT = 1000L;

    /** the editor connection */
    public final RichInputConnection f;
    private final LatinIME ime;
    private final StringBuilder word = new StringBuilder();
    private int lastCode;
    private long lastSpaceTime;

    InputLogic(LatinIME ime) {
        this.ime = ime;
        this.f = new RichInputConnection(ime);
    }

    /** the word being typed */
    public String getWord() {
        return word.toString();
    }

    /** Forgets the word being typed, leaving the editor's text as it is. */
    public void b() {
        word.setLength(0);
    }

    public void onCodeInput(int code, d.b settings, SuggestedWords suggestions) {
        final InputConnection ic = f.get();
        if (ic == null) {
            return;
        }
        if (code == Keyboard.CODE_DELETE) {
            delete(ic);
        } else if (code == Keyboard.CODE_ENTER) {
            commitWord(ic, null);
            enter(ic);
        } else if (code > 0 && isWordCodePoint(code)) {
            word.appendCodePoint(code);
            ic.setComposingText(word, 1);
        } else if (code > 0) {
            commitWord(ic, settings.autoCorrect ? suggestions : null);
            separator(ic, code, settings);
        }
        lastCode = code;
    }

    public void onTextInput(String text) {
        final InputConnection ic = f.get();
        if (ic != null) {
            commitWord(ic, null);
            ic.commitText(text, 1);
        }
        lastCode = Keyboard.CODE_OUTPUT_TEXT;
    }

    /** Replaces the word being typed by a picked word, followed by a space. */
    public void pickSuggestion(String picked) {
        final InputConnection ic = f.get();
        if (ic == null) {
            return;
        }
        ic.setComposingText(picked, 1);
        ic.finishComposingText();
        word.setLength(0);
        ime.c(picked);
        ic.commitText(" ", 1);
        lastCode = Keyboard.CODE_SPACE;
    }

    /** Commits the word being typed as it stands. */
    public void finishComposing() {
        final InputConnection ic = f.get();
        if (ic != null) {
            commitWord(ic, null);
        }
    }

    /** Commits the word, replaced by the correction when the suggestions will auto-correct. */
    private void commitWord(InputConnection ic, SuggestedWords suggestions) {
        if (word.length() == 0) {
            return;
        }
        final String typed = word.toString();
        final boolean corrected = suggestions != null && suggestions.c && suggestions.c() > 1;
        final String committed = corrected ? suggestions.b(1) : typed;
        if (corrected) {
            ic.setComposingText(committed, 1);
        }
        ic.finishComposingText();
        word.setLength(0);
        ime.y().a(committed, corrected);
        ime.c(committed);
    }

    private void delete(InputConnection ic) {
        if (word.length() > 0) {
            word.delete(word.offsetByCodePoints(word.length(), -1), word.length());
            ic.setComposingText(word, 1);
            return;
        }
        final EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        if (editorInfo == null || editorInfo.inputType == InputType.TYPE_NULL) {
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else if (!TextUtils.isEmpty(ic.getSelectedText(0))) {
            ic.commitText("", 1);
        } else {
            final CharSequence before = ic.getTextBeforeCursor(2, 0);
            final int length = before != null && before.length() == 2
                    && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1;
            ic.deleteSurroundingText(length, 0);
        }
    }

    /** Performs the editor's action, or types a new line where the editor wants none. */
    private void enter(InputConnection ic) {
        final EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        final int action = editorInfo == null ? EditorInfo.IME_ACTION_NONE
                : editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (editorInfo != null && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            ic.performEditorAction(action);
        } else {
            ic.commitText("\n", 1);
        }
    }

    /** Types a separator; a second space soon after the first types a period. */
    private void separator(InputConnection ic, int code, d.b settings) {
        final long now = SystemClock.uptimeMillis();
        if (code == Keyboard.CODE_SPACE && settings.doubleSpacePeriod && lastCode == Keyboard.CODE_SPACE
                && now - lastSpaceTime < DOUBLE_SPACE_TIMEOUT) {
            final CharSequence before = ic.getTextBeforeCursor(2, 0);
            if (before != null && before.length() == 2 && Character.isLetterOrDigit(before.charAt(0))) {
                ic.deleteSurroundingText(1, 0);
                ic.commitText(". ", 1);
                lastSpaceTime = 0;
                return;
            }
        }
        ic.commitText(new String(Character.toChars(code)), 1);
        if (code == ',' && settings.spaceAfterComma) {
            ic.commitText(" ", 1);
        }
        if (code == Keyboard.CODE_SPACE) {
            lastSpaceTime = now;
        }
    }

    private static boolean isWordCodePoint(int code) {
        return Character.isLetterOrDigit(code) || code == '\'' || code == '-';
    }
}
