/*
 * Drives a first-run user through the main screen: once the ad is closed and focus returns, the
 * demo field must hold focus, a keyboard attached to it types "hi", and a click on the overlay
 * ends the try-out. The test then checks the coin balance and confirms the finish dialog. Last, it
 * expects the first-run flag and the store helper's onboarding state to be cleared.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The first run lets the user try the keyboard, gives the chest's coins and ends with the finish dialog. */
public class OnboardingTest extends MainAppTest {

    @Test
    public void firstRunTriesTheKeyboardThenGivesChestCoins() throws Exception {
        // Passing true sets up a first-run user, unlike the false used by the routing and update
        // tests.
        readyUser(true);
        ActivityController<MainActivity> controller = openMain(new Intent(application, MainActivity.class));
        MainActivity main = controller.get();
        controller.windowFocusChanged(false); // the splash, then the ad, hold the window focus
        wait(3500);
        closeAd();
        // Focus comes back only after closeAd, and the demo field is expected to be focused from
        // this point.
        controller.windowFocusChanged(true);
        wait(1000);

        EditText demo = main.findViewById(R.id.edit_text);
        assertTrue(demo.isFocused() && demo.getVisibility() == View.VISIBLE);
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = application.getPackageName();
        Host.Keyboard keyboard = new Host.Keyboard(demo, editorInfo);
        // The onboarding flag is read from the extras of the same EditorInfo given to
        // Host.Keyboard, so this object must be the one passed to its constructor.
        assertTrue(editorInfo.extras.getBoolean("com.redrawkeyboard.ONBOARDING_MODE"));
        keyboard.tap('h');
        keyboard.tap('i');
        assertEquals("hi", keyboard.text());

        main.findViewById(R.id.overlay).performClick();
        wait(2500);

        // 100 is the amount the finish dialog's text below also names.
        assertEquals(100, AppSettings.getInstance().getAvailableCoins());
        MaterialDialog finish = (MaterialDialog) dialogWith("You earned 100 coins!");
        finish.getActionButton(DialogAction.POSITIVE).performClick();
        wait(500);
        // Both flags are read only after the positive button is clicked and a further 500 ms wait.
        assertFalse(AppSettings.getInstance().getFirstRun());
        assertFalse(main.getStoreHelper().isOnboardingActive());
    }
}
