/*
 * Starts the keyboard service on a plain activity's field, the way the system does, and checks
 * what key taps leave in that field. Shift affects only the next letter, delete removes one
 * character, and space is typed as a character.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Keyboard;
import com.dramerio.redrawkeyboard.AppTest;
import com.dramerio.redrawkeyboard.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The keyboard, started on a focused field the way the system starts it, types into it. */
public class TypingTest extends AppTest {

    /**
     * The editor info carries the app's own package name.
     */
    private Host.Keyboard keyboard() {
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = application.getPackageName();
        return new Host.Keyboard(Robolectric.setupActivity(Activity.class), editorInfo);
    }

    @Test
    public void tapsOnTheKeysTypeIntoTheField() {
        Host.Keyboard keyboard = keyboard();

        keyboard.tap('h');
        keyboard.tap('i');
        // Shift capitalises only the following 'a', giving "hiA"; delete then removes that one
        // letter.
        keyboard.tap(Keyboard.CODE_SHIFT);
        keyboard.tap('a');
        assertEquals("hiA", keyboard.text());
        keyboard.tap(Keyboard.CODE_DELETE);

        assertEquals("hi", keyboard.text());
    }

    @Test
    public void spaceEndsTheWordAndShiftLastsOneLetter() {
        Host.Keyboard keyboard = keyboard();

        // After shift, 'o' is capitalised and 'k' is not, so shift has already been released when
        // 'k' is typed.
        keyboard.tap(Keyboard.CODE_SHIFT);
        keyboard.tap('o');
        keyboard.tap('k');
        keyboard.tap(Keyboard.CODE_SPACE);

        assertEquals("Ok ", keyboard.text());
    }
}
