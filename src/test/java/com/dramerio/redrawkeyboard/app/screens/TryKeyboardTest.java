/*
 * Opens the settings screen from the drawer, taps its keyboard toggle button, attaches a keyboard
 * to the demo field and types "hi". It then checks the demo-mode flag in the editor extras, the
 * typed text, the visible overlay and the activity's keyboard-shown state.
 */
package com.dramerio.redrawkeyboard.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;

/** The settings screen's FAB opens the keyboard on the demo field, with the overlay behind it. */
public class TryKeyboardTest extends ScreenTest {

    @Test
    public void settingsFabOpensTheKeyboardOnTheDemoField() throws Exception {
        returningUser();
        MainActivity main = openMain();

        drawer(main, R.id.nav_settings);
        // The pause lets the settings screen settle before its FAB is looked up.
        wait(1000);
        View fab = main.findViewById(R.id.button_toggle_keyboard);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        EditText demo = main.findViewById(R.id.edit_text);
        assertEquals(View.VISIBLE, demo.getVisibility());
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = main.getPackageName();
        Host.Keyboard keyboard = new Host.Keyboard(demo, editorInfo);
        keyboard.tap('h');
        keyboard.tap('i');
        // The one-second wait lets the overlay and the keyboard-shown state settle before they are
        // read.
        wait(1000);

        // The flag is read from the same EditorInfo given to Host.Keyboard, whose extras it fills.
        assertTrue(editorInfo.extras.getBoolean("com.redrawkeyboard.DEMO_MODE"));
        assertEquals("hi", keyboard.text());
        assertEquals(View.VISIBLE, main.findViewById(R.id.overlay).getVisibility());
        assertTrue(main.isKeyboardShown());
    }
}
