/*
 * Types "me" in an e-mail field, switches to symbols and holds '@' to open its endings popup. It
 * then slides the finger up and lifts it at a chosen height, and checks that the ending on that
 * row is typed after the '@'.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.text.InputType;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.dramerio.redrawkeyboard.Host;

import org.junit.Test;

/** A long press on '@' shows the e-mail endings; the finger's height picks one. */
public class EmailEndingsTest extends KeyboardComponentTest {

    @Test
    public void liftingOnTheTopRowTypesTheYahooEnding() {
        Host.Keyboard keyboard = keyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // the keyboard is on an e-mail field
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                keyboard.service.getCurrentInputEditorInfo().inputType & InputType.TYPE_MASK_VARIATION);
        // The e-mail variation is checked first, because the endings popup is tied to this kind of
        // field.
        type(keyboard, "me");
        // '@' is found on the symbols layout, so the test switches to it before pressing.
        keyboard.tap(Keyboard.CODE_SWITCH_ALPHA_SYMBOL);

        Key at = press(keyboard, '@');
        Rect box = at.getHitBox();
        // Starts at the top of the key's hit box and goes up 3.5 times the key's H(). The move and
        // the lift both land there, which selects the top row of the endings.
        float top = box.top - 3.5f * at.H();
        Host.touch(keyboard.keyboardView(), MotionEvent.ACTION_MOVE, box.centerX(), top);
        Host.touch(keyboard.keyboardView(), MotionEvent.ACTION_UP, box.centerX(), top);
        // Lets the chosen ending reach the field before the text is read.
        Host.idle();

        assertEquals("me@yahoo.com", keyboard.text());
    }
}
