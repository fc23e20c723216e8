/*
 * Unlocks translation and picks German as the target in the strip's translate settings. It then
 * types "hello", waits for the strip to show "hallo", sends it, and expects the field's text to be
 * replaced by the translation.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** With translation bought, the strip translates the text before the cursor; send replaces it. */
public class TranslateTest extends KeyboardComponentTest {

    @Test
    public void theTypedTextIsReplacedByItsTranslation() throws Exception {
        // what the cashier records once the lifetime translation purchase goes through
        AppSettings.getInstance().updateTranslateOptionTime(0, 0, System.currentTimeMillis());
        Host.Keyboard keyboard = keyboard();
        View strip = keyboard.inputView.findViewById(R.id.suggestion_strip_view);
        click(strip, R.id.translate_button);
        click(strip, R.id.translate_settings_button);
        View picker = keyboard.inputView.findViewById(R.id.translate_languages);
        NumberPicker to = picker.findViewById(R.id.lang_to_picker);
        // The target is chosen by position: the index of "German" among the picker's displayed
        // names, so that name must be in the list.
        to.setValue(Arrays.asList(to.getDisplayedValues()).indexOf("German"));
        click(picker, R.id.set_button);

        type(keyboard, "hello");
        // Advances the main looper's clock by three seconds, so messages that typing posted with a
        // delay get to run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TextView shown = strip.findViewById(R.id.type_here_view);
        // The result may only show after real time passes. So the text is polled every 50 ms for
        // at most 100 rounds, about five seconds, idling the looper each round; the assertion
        // after the loop reports a timeout.
        for (int i = 0; i < 100 && !shown.getText().toString().equals("hallo"); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertEquals("hallo", shown.getText().toString());
        click(strip, R.id.translate_send_button);

        assertEquals("hallo", keyboard.text());
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        Host.idle();
    }
}
