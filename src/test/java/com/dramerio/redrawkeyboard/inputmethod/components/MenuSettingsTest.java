/*
 * Drives the keyboard's menu from the strip's menu button on a keyboard whose window has been
 * shown, then checks the settings the menu writes and the activity it starts. The first test
 * selects the menu's second tab, turns predictions and auto-correct off, and follows the languages
 * card to the main activity. The second test checks that a password field gets a toast instead of
 * the menu. Each click goes through the local helper, which idles the main looper so posted work
 * has run before the assertions.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.text.InputType;
import android.view.View;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The strip's menu button opens the menu; its settings cards switch settings and open the app. */
public class MenuSettingsTest extends KeyboardComponentTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSettingsCardsSwitchPredictionsAndOpenLanguages() throws Exception {
        Host.Keyboard keyboard = keyboard();
        showWindow(keyboard);
        click(keyboard.inputView, R.id.menu_button_container);
        View menu = keyboard.inputView.findViewById(R.id.menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        Host.find(menu, TabLayout.class).getTabAt(1).select();
        Host.layout(keyboard.inputView, keyboard.inputView.getWidth());
        Host.show("keyboard-menu", menu);

        click(menu, R.id.predictions_button);
        click(menu, R.id.auto_correct_button);
        // predictions off takes auto-correct with it, and auto-correct needs predictions
        assertFalse(AppSettings.getInstance().getPredictions());
        assertFalse(AppSettings.getInstance().getAutoCorrect());

        click(menu, R.id.languages_button);
        // The languages card must start MainActivity with "languages" as its "show_fragment"
        // extra, the same extra the language popup's "More" entry sends.
        Intent next = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("languages", next.getStringExtra("show_fragment"));
    }

    @Test
    public void theMenuIsRefusedInAPasswordField() {
        Host.Keyboard keyboard = keyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showWindow(keyboard);
        click(keyboard.inputView, R.id.menu_button_container);
        // This is a not-equals check, so it passes whether the refused menu is left INVISIBLE or
        // GONE.
        assertNotEquals(View.VISIBLE, keyboard.inputView.findViewById(R.id.menu).getVisibility());
        assertEquals(application.getString(R.string.kb_menu_not_available_toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every click idles the main looper afterwards, so any handler the click posted has run before
     * the caller asserts.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        Host.idle();
    }
}
