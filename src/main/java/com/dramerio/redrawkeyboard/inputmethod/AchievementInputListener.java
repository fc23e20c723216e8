/*
 * Turns keyboard input events into achievement progress. Starting input in a field, committing a
 * typed word and completing a swiped word each make one GoogleApiHelper achievement call, unless
 * incognito mode is on. One more callback queries the owning RedrawInputMethodService for pending
 * component input and suggestions. Every other inherited callback does nothing.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.e_2;
import com.android.inputmethod.latin.p;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.utils.v;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;

public class AchievementInputListener extends v {
    /**
     * Supplied by the constructor. It may be null, which is why g() checks it before use.
     */
    private RedrawInputMethodService inputMethodService;

    public AchievementInputListener(RedrawInputMethodService inputMethodService) {
        this.inputMethodService = inputMethodService;
    }

    @Override
    public void a(int fieldId, int inputType, boolean restarting) {
        // Incognito mode is read on every event rather than cached, so turning it on stops
        // achievement counting from the next event onward.
        if(RedrawInputMethodService.isIncognitoMode()){
            return;
        }
        GoogleApiHelper.getInstance().addNewVisitAchievement();
    }

    @Override
    public void a(String word, boolean appliedAutoCorrect) {
        if(RedrawInputMethodService.isIncognitoMode()){
            return;
        }
        GoogleApiHelper.getInstance().addWordTypedAchievement();
    }

    @Override
    public void g() {
        // The boolean results of both calls are discarded, so this callback matters only for
        // whatever those methods do when they run.
        if (inputMethodService != null) {
            inputMethodService.hasComponentInputPending();
            inputMethodService.hasComponentSuggestionPending();
        }
    }

    @Override
    public void a(String swipedWord) {
        if(RedrawInputMethodService.isIncognitoMode()){
            return;
        }
        GoogleApiHelper.getInstance().addWordSwipedAchievement();
    }

    /**
     * From here on the overrides are empty, so these events neither touch the service nor count
     * towards any achievement.
     */
    @Override
    public void a() {

    }

    @Override
    public void a(int value) {

    }

    @Override
    public void a(InputMethodSubtype oldSubtype, InputMethodSubtype newSubtype) {

    }

    @Override
    public void a(com.android.inputmethod.latin.d.b settings, p suggestions) {

    }

    @Override
    public void a(SuggestedWords suggestionStripView, SuggestedWords.SuggestedWordInfo cnt, e_2 inputMethodLogs) {

    }

    @Override
    public void a(String text, String cursorText, boolean isFinal, e_2 inputMethodLogs, String subTypeString) {

    }

    @Override
    public void b() {

    }

    @Override
    public void b(int value) {

    }

    @Override
    public void b(String word, boolean separator) {
    }

    @Override
    public void c() {

    }

    @Override
    public void c(int value) {

    }

    @Override
    public void c(String word, boolean separator) {

    }

    @Override
    public void d() {

    }

    @Override
    public void d(int value) {

    }

    @Override
    public void e() {

    }

    @Override
    public void f() {

    }
}
