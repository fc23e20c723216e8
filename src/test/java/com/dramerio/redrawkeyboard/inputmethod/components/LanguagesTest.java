package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.language.LanguageManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * B15: a long press on space shows the languages; dragging to one and lifting switches to it.
 * Native graphics: the popup's items get their real text widths, so the list can scroll.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguagesTest extends KeyboardComponentTest {

    @Test
    public void pickingGermanInThePopupLoadsTheQwertzLayout() {
        AppSettings.getInstance().addInstalledLanguage(new LanguageItem("Deutsch", "DE", "de_DE", true, true));
        AppSettings.getInstance().addInstalledLanguage(new LanguageItem("Français", "FR", "fr_FR", true, true));
        Host.Keyboard keyboard = keyboard();

        Key space = press(keyboard, Keyboard.CODE_SPACE);
        Host.idle();
        int item = application.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_item_width);
        float x = space.getHitBox().centerX();
        float y = space.getHitBox().centerY();
        // the finger drags the list left by an item: English leaves, Deutsch comes first
        Host.touch(keyboard.keyboardView(), MotionEvent.ACTION_MOVE, x, y);
        Host.touch(keyboard.keyboardView(), MotionEvent.ACTION_MOVE, x - item, y);
        Host.touch(keyboard.keyboardView(), MotionEvent.ACTION_UP, x - item, y);
        Host.idle();

        assertEquals("de_DE", LanguageManager.getInstance().getCurrentLanguage().getLocale());
        Keyboard layout = keyboard.keyboardView().getKeyboard();
        assertTrue("z in the top row", layout.b('z').J() < layout.b('a').J());
        keyboard.tap('z');
        assertEquals("z", keyboard.text());
    }
}
