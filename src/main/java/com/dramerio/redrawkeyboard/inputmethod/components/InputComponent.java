/*
 * Gives input-method components a common base: it stores the RedrawInputMethodService passed to
 * the constructor and implements every KeyboardActionListener callback, lifecycle hook and
 * suggestion query as a no-op. Where a method needs a value, it returns false or null. A subclass
 * overrides only the hooks it cares about. It reaches the service through getService, or through
 * getContext2 when it only needs a Context, such as for starting activities.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.SuggestedWords;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;

public abstract class InputComponent implements KeyboardActionListener {

    /**
     * Final and set once by the constructor; the base class never checks it for null, so a
     * component has to be built with a live service.
     */
    private final RedrawInputMethodService service;

    public InputComponent(RedrawInputMethodService service) {
        this.service = service;
    }

    /**
     * Returns the same service object typed as a Context; subclasses use it to build Intents and
     * call startActivity.
     */
    public Context getContext2() {
        return service;
    }

    public RedrawInputMethodService getService() {
        return service;
    }

    @Override
    public void a(int primaryCode, int x, int y, boolean isRepeat) {

    }

    @Override
    public void a(int primaryCode, boolean withSliding) {

    }

    @Override
    public void a(String text) {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }

    public void onStartInputView(EditorInfo info, boolean isRestarting) {

    }

    public void onDestroy() {

    }

    /**
     * By default a component handles nothing: fetchEmojiSuggestions returns false and
     * getSuggestions returns null.
     */
    public boolean fetchEmojiSuggestions(SuggestedWords state, Runnable task) {
        return false;
    }

    public void onSuggestionPicked(SuggestedWords.SuggestedWordInfo event) {

    }

    @Override
    public void a(com.android.inputmethod.latin.common.f suggestion) {

    }

    @Override
    public void b(com.android.inputmethod.latin.common.f suggestion) {

    }

    public void onCommitText(String commitText) {

    }

    @Override
    public void p_() {

    }

    public void onComputeInsets(InputMethodService.Insets outInsets) {

    }

    @Override
    public void a(int primaryCode, int repeatCount, boolean isSinglePointer) {

    }

    /**
     * This is the only KeyboardActionListener method here that has a result, and the default
     * returns false for every code.
     */
    @Override
    public boolean a(int code) {
        return false;
    }

    public void onCreate() {
    }

    public void onEvent(final com.android.inputmethod.b.d event) {
    }

    public void onStartInput(EditorInfo editorinfo, boolean flag) {
    }

    public void onFinishInput() {
    }

    public SuggestedWords getSuggestions() {
        return null;
    }

    /**
     * Both pending checks return false by default, so a component that does not override them
     * never reports queued work.
     */
    public boolean isInputPending() {
        return false;
    }

    public boolean isSuggestionPending() {
        return false;
    }

    public void onReset() {
    }

    public void onInputViewCreated(RedrawInputView view) {
    }

    public void onFinishInputView(boolean finishingInput) {
    }

    public void onSubtypeChanged() {
    }
}
