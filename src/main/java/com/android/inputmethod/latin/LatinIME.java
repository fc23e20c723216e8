package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.a_2;
import com.android.inputmethod.keyboard.d;
import com.android.inputmethod.latin.common.f;
import com.android.inputmethod.latin.dictionary.SuggestionDictionary;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.utils.r;
import com.android.inputmethod.latin.utils.v;

/**
 * The input method: creates the keyboard switcher and logger through the hooks a subclass
 * provides, starts and finishes input with the editor's EditorInfo, and turns what the keyboard
 * views report into editor changes, keyboard changes and suggestions. Every editor access goes
 * through getCurrentInputConnection().
 */
public abstract class LatinIME extends InputMethodService implements KeyboardActionListener,
        SuggestionStripView.Listener {
    private static final int CUSTOM_CODE_INPUT_METHOD_PICKER = 1;
    private static LatinIME instance;

    /** demo mode: the editor is the app's own demo field */
    protected boolean e;
    /** onboarding mode */
    protected boolean f_3;
    protected p k_3;
    private final InputLogic inputLogic = new InputLogic(this);
    private final InputState inputState = new InputState();
    private final OverlayController overlayController = new OverlayController();
    private SuggestedWords suggestedWords;

    /** the keyboard switcher */
    public abstract d w();

    /** creates the keyboard switcher */
    protected abstract void v();

    /** creates the input logger */
    protected abstract void x();

    /** the input logger */
    public abstract v y();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        k_3 = new p(this);
        v();
        x();
        com.android.inputmethod.latin.d.a_2.listener = new Runnable() {
            @Override
            public void run() {
                loadKeyboard();
            }
        };
    }

    @Override
    public void onDestroy() {
        y().f();
        if (instance == this) {
            instance = null;
            com.android.inputmethod.latin.d.a_2.listener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (w().s() != null) {
            w().a();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateInputView() {
        return w().a(false);
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        a(editorInfo, restarting);
    }

    /** input starts in an editor */
    protected void a(EditorInfo editorInfo, boolean restarting) {
        inputLogic.b();
        suggestedWords = null;
        p();
        y().a(editorInfo.fieldId, editorInfo.inputType, restarting);
    }

    @Override
    public void onFinishInput() {
        j();
        super.onFinishInput();
    }

    /** input finishes */
    protected void j() {
        finishComposing();
        y().a();
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        b(editorInfo, restarting);
    }

    /** the keyboard shows for an editor: its keyboard is loaded */
    protected void b(EditorInfo editorInfo, boolean restarting) {
        loadKeyboard();
        y().d();
    }

    @Override
    public void onFinishInputView(boolean finishing) {
        b(finishing);
        super.onFinishInputView(finishing);
    }

    /** the keyboard hides */
    protected void b(boolean finishing) {
        finishComposing();
        y().e();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        w().d();
    }

    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        overlayController.onComputeInsets(outInsets);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (!inputLogic.getWord().isEmpty() && (newSelStart != newSelEnd || candidatesEnd != newSelEnd)) {
            final InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
            inputLogic.b();
            updateSuggestions();
            y().d(newSelEnd);
        }
        w().onUpdateShiftState(getAutoCapsFlags(), -1);
    }

    /** Loads the keyboard for the current editor with the settings in force. */
    private void loadKeyboard() {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        final MainKeyboardView view = w().s();
        if (editorInfo == null || view == null) {
            return;
        }
        final com.android.inputmethod.latin.d.b settings = com.android.inputmethod.latin.d.a_2.a().b();
        w().a(editorInfo, settings, getAutoCapsFlags(), -1);
        view.setGestureSettings(settings.t, settings.u, settings.v);
        view.a(settings.keyPreview, 70);
        y().a(settings, k_3);
        s();
    }

    private int getAutoCapsFlags() {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        final InputConnection ic = getCurrentInputConnection();
        if (editorInfo == null || ic == null || editorInfo.inputType == InputType.TYPE_NULL
                || !com.android.inputmethod.latin.d.a_2.a().b().autoCaps) {
            return 0;
        }
        return ic.getCursorCapsMode(editorInfo.inputType);
    }

    private void updateSuggestions() {
        final String typed = inputLogic.getWord();
        if (typed.isEmpty() || !hasSuggestions()) {
            suggestedWords = null;
            s();
            return;
        }
        suggestedWords = SuggestionDictionary.get(this, k_3.f())
                .getSuggestions(typed, com.android.inputmethod.latin.d.a_2.a().b().autoCorrect);
        c(suggestedWords);
    }

    /** a key is pressed */
    @Override
    public void a(int code, int repeatCount, boolean isSinglePointer) {
    }

    /** a key is released */
    @Override
    public void a(int code, boolean withSliding) {
    }

    @Override
    public void a(int code, int x, int y, boolean isKeyRepeat) {
        a(new com.android.inputmethod.b.d(code, x, y, isKeyRepeat));
    }

    /** Handles one key: the editor changes, then the keyboard, then the suggestions. */
    public void a(com.android.inputmethod.b.d event) {
        final com.android.inputmethod.latin.d.b settings = com.android.inputmethod.latin.d.a_2.a().b();
        if (event.a == Keyboard.CODE_DELETE) {
            y().b(event.d ? 1 : 0);
        } else if (event.a < 0) {
            y().a(event.a);
        }
        inputLogic.onCodeInput(event.a, settings, suggestedWords);
        w().onCodeInput(event.a, getAutoCapsFlags(), -1);
        updateSuggestions();
    }

    @Override
    public void a(String text) {
        inputLogic.onTextInput(text);
        y().c(text, false);
        w().onCodeInput(Keyboard.CODE_OUTPUT_TEXT, getAutoCapsFlags(), -1);
        updateSuggestions();
    }

    @Override
    public void b() {
        finishComposing();
        y().b();
    }

    @Override
    public void a(f batchPointers) {
    }

    /**
     * A gesture ends: the letters of the keys it passed, without repeats, are typed as a word,
     * followed by a space.
     */
    @Override
    public void b(f batchPointers) {
        final MainKeyboardView view = w().s();
        if (view == null || view.getKeyboard() == null) {
            return;
        }
        final a_2 detector = new a_2(0f, 0f);
        detector.a(view.getKeyboard(), 0, 0f);
        final StringBuilder word = new StringBuilder();
        Key last = null;
        for (int[] point : batchPointers.a) {
            final Key key = detector.a(point[0], point[1], null);
            if (key != null && key != last && key.getCode() > 0 && Character.isLetter(key.getCode())) {
                word.appendCodePoint(key.getCode());
                last = key;
            }
        }
        y().c();
        if (word.length() > 0) {
            a(word + " ");
            y().a(word.toString());
        }
    }

    @Override
    public void c() {
        y().c();
    }

    @Override
    public void d() {
        updateSuggestions();
    }

    @Override
    public void p_() {
    }

    /** A custom request; 1 opens the system's input method picker. */
    @Override
    public boolean a(int requestCode) {
        if (requestCode == CUSTOM_CODE_INPUT_METHOD_PICKER) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
            return true;
        }
        return false;
    }

    /** A suggestion is picked: it replaces the word being typed. */
    @Override
    public void a(SuggestedWords.SuggestedWordInfo suggestion) {
        final SuggestedWords words = suggestedWords;
        inputLogic.pickSuggestion(suggestion.word);
        y().a(words, suggestion, null);
        w().onCodeInput(Keyboard.CODE_SPACE, getAutoCapsFlags(), -1);
        updateSuggestions();
    }

    /** a word was input */
    public void c(String word) {
    }

    /** input state reset */
    public void p() {
    }

    /** shows the suggestions, or the neutral strip when there are none */
    public void c(SuggestedWords words) {
        if (words == null || words.b()) {
            s();
        } else {
            b(words);
        }
    }

    /** puts the words in the suggestion strip */
    public void b(SuggestedWords words) {
        if (w().t() != null) {
            w().t().a(words, false);
        }
    }

    /** the neutral strip: no suggestions */
    public void s() {
        b(SuggestedWords.e());
    }

    public void finishComposing() {
        inputLogic.finishComposing();
        suggestedWords = null;
    }

    public InputLogic getInputLogic() {
        return inputLogic;
    }

    public InputState getInputState() {
        return inputState;
    }

    public OverlayController getOverlayController() {
        return overlayController;
    }

    /** Suggestions show for text fields that aren't secret, when the settings want them. */
    public boolean hasSuggestions() {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        return com.android.inputmethod.latin.d.a_2.a().b().suggestions && editorInfo != null
                && (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && !isPassword(editorInfo);
    }

    /** Reads the settings again and reloads the keyboard. */
    public void refreshInputView() {
        com.android.inputmethod.latin.d.a_2.a().e();
    }

    public int getKeyboardWidth() {
        final MainKeyboardView view = w().s();
        return view != null && view.getWidth() > 0 ? view.getWidth() : r.a(getResources());
    }

    public int getKeyboardHeight() {
        final MainKeyboardView view = w().s();
        return view != null ? view.getHeight() : 0;
    }

    private static boolean isPassword(EditorInfo editorInfo) {
        final int variation = editorInfo.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private static EditorInfo currentEditor() {
        return instance != null ? instance.getCurrentInputEditorInfo() : null;
    }

    /** the editor is a password field */
    public static boolean isSecureField() {
        final EditorInfo editorInfo = currentEditor();
        return editorInfo != null && isPassword(editorInfo);
    }

    /** nothing typed may be remembered: a password field or one asking for no learning */
    public static boolean isIncognitoMode() {
        final EditorInfo editorInfo = currentEditor();
        return editorInfo != null && (isPassword(editorInfo)
                || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0);
    }

    /** the keyboard isn't showing */
    public static boolean isHidden() {
        return instance == null || !instance.isInputViewShown();
    }

    /** there is no editor to type into */
    public static boolean isDisabled() {
        return instance == null || instance.getCurrentInputConnection() == null;
    }

    /** the editor takes no text */
    public static boolean isInputDisabled() {
        final EditorInfo editorInfo = currentEditor();
        return editorInfo == null || editorInfo.inputType == InputType.TYPE_NULL;
    }

    /** the menu is off while the keyboard is tried in the app's demo or onboarding */
    public static boolean isMenuDisabled() {
        return instance != null && (instance.e || instance.f_3);
    }

    /** What the key repeat is doing. */
    public class InputState {
        public final KeyRepeat keyRepeat = new KeyRepeat();
    }

    public class KeyRepeat {
        /** a held key is repeating */
        public boolean isLongPressEnabled() {
            final MainKeyboardView view = w().s();
            return view != null && view.isInKeyRepeat();
        }
    }

    /** Lets panels shown over the keyboard (long-press keys) take touches outside it. */
    public class OverlayController {
        public void onComputeInsets(InputMethodService.Insets outInsets) {
            final MainKeyboardView view = w().s();
            if (view != null && view.isMoreKeysPanelShown()) {
                outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_FRAME;
            }
        }
    }
}
