package com.dramerio.redrawkeyboard.reward;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

/** E10 keyboard native ad. */
public class KeyboardAdTest extends RewardAppTest {

    @Test
    public void keyboardShowsANativeAdAboveTheKeys() throws Exception {
        returningUser();
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = "com.example.chat";

        // The field belongs to another app: its screen is not one of the app's started screens.
        Host.Keyboard keyboard = new Host.Keyboard(Robolectric.buildActivity(Activity.class).create().get(), editorInfo);

        keyboard.service.onWindowShown();
        wait(1000);

        Host.show("e10-keyboard", keyboard.inputView);
        assertTrue(Host.texts(keyboard.inputView).contains("Placeholder ad"));
    }
}
