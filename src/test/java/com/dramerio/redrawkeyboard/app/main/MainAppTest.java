package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.screens.ScreenTest;
import com.dramerio.redrawkeyboard.Host;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** The main screen's tests: a user who agreed to the consent and set up the keyboard. */
abstract class MainAppTest extends ScreenTest {

    void readyUser(boolean firstRun) throws Exception {
        AppSettings.getInstance().setDataLibsInit(true);
        AppSettings.getInstance().setFirstRun(firstRun);
        restartProcess();
        Host.enableKeyboard(application);
    }

    ActivityController<MainActivity> openMain(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Host.idle();
        return main;
    }

    /** The dialog on the screen that shows this text. */
    static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** The user closes the placeholder interstitial ad. */
    static void closeAd() {
        Host.find(dialogWith("Placeholder interstitial ad").getWindow().getDecorView(), Button.class).performClick();
        Host.idle();
    }
}
