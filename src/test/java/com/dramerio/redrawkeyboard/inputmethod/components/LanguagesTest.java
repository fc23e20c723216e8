package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
 * A long press on space shows the languages; dragging to one and lifting switches to it.
 * Native graphics: the popup's items get their real text widths, so the list can scroll.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguagesTest extends KeyboardComponentTest {

    /** Long press on space, a drag this far left, lift; returns the current language. */
    private static String pick(Host.Keyboard keyboard, float drag) {
        Key space = press(keyboard, Keyboard.CODE_SPACE);
        Host.idle();
        float x = space.getHitBox().centerX();
        float y = space.getHitBox().centerY();
        Host.touch(keyboard.keyboardView(), MotionEvent.ACTION_MOVE, x, y);
        Host.touch(keyboard.keyboardView(), MotionEvent.ACTION_MOVE, x - drag, y);
        Host.touch(keyboard.keyboardView(), MotionEvent.ACTION_UP, x - drag, y);
        Host.idle();
        return LanguageManager.getInstance().getCurrentLanguage().getDescription();
    }

    private int item() {
        return application.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_item_width);
    }

    /** The last pick was "More": the Languages screen opens. */
    private void languagesScreenOpened() {
        assertEquals("languages", shadowOf(application).getNextStartedActivity().getStringExtra("show_fragment"));
    }

    @Test
    public void withTwoLanguagesADragPicksGermanOrMoreAndNoDragKeepsEnglish() {
        AppSettings.getInstance().addInstalledLanguage(new LanguageItem("Deutsch", "DE", "de_DE", true, true));
        Host.Keyboard keyboard = keyboard();

        assertEquals("English (QWERTY)", pick(keyboard, 0));
        // half an item: the list scrolls by one item (twice the finger), Deutsch comes to the middle
        assertEquals("Deutsch", pick(keyboard, item() / 2));
        Keyboard layout = keyboard.keyboardView().getKeyboard();
        assertTrue("z in the top row", layout.b('z').J() < layout.b('a').J());
        keyboard.tap('z');
        assertEquals("z", keyboard.text());

        assertEquals("Deutsch", pick(keyboard, 2 * item()));
        languagesScreenOpened();
    }

    @Test
    public void withThreeLanguagesADragReachesFrenchAndMore() {
        AppSettings.getInstance().addInstalledLanguage(new LanguageItem("Deutsch", "DE", "de_DE", true, true));
        AppSettings.getInstance().addInstalledLanguage(new LanguageItem("Français", "FR", "fr_FR", true, true));
        Host.Keyboard keyboard = keyboard();

        assertEquals("Français", pick(keyboard, item()));
        Keyboard layout = keyboard.keyboardView().getKeyboard();
        assertTrue("a in the top row", layout.b('a').J() < layout.b('q').J());
        assertEquals("Français", pick(keyboard, 0));
        assertEquals("Français", pick(keyboard, 2 * item()));
        languagesScreenOpened();
    }
}
