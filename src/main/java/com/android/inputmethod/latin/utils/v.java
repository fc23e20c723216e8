package com.android.inputmethod.latin.utils;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.d;
import com.android.inputmethod.latin.e_2;
import com.android.inputmethod.latin.p;

/**
 * Listener for input events the engine reports (input start, committed and swiped words, picks,
 * subtype and settings changes). Every hook is empty here; subclasses take the ones they need.
 */
public class v {
    /** input started in a field */
    public void a(int fieldId, int inputType, boolean restarting) {
    }

    /** a typed word was committed, autoCorrected when the correction replaced it */
    public void a(String word, boolean autoCorrected) {
    }

    /** a swiped word was committed */
    public void a(String swipedWord) {
    }

    /** input finished */
    public void a() {
    }

    /** a key code other than a character was handled */
    public void a(int code) {
    }

    public void a(InputMethodSubtype oldSubtype, InputMethodSubtype newSubtype) {
    }

    public void a(d.b settings, p imm) {
    }

    /** a suggestion was picked */
    public void a(SuggestedWords words, SuggestedWords.SuggestedWordInfo picked, e_2 details) {
    }

    public void a(String text, String textBeforeCursor, boolean isFinal, e_2 details, String subtype) {
    }

    /** a gesture started */
    public void b() {
    }

    /** delete pressed, with its repeat count */
    public void b(int repeatCount) {
    }

    /** a separator ended the word */
    public void b(String word, boolean separator) {
    }

    /** a gesture ended */
    public void c() {
    }

    /** the keyboard element changed */
    public void c(int elementId) {
    }

    /** a multi-character text was typed */
    public void c(String text, boolean separator) {
    }

    /** the input view started */
    public void d() {
    }

    /** the cursor moved by itself to the given position */
    public void d(int position) {
    }

    /** the input view finished */
    public void e() {
    }

    /** the service is destroyed */
    public void f() {
    }

    /** the editor's selection changed */
    public void g() {
    }
}
