/*
 * Turns on the strip's secret-message mode, types a word and sends it shifted, then puts the sent
 * text on the clipboard and lets decrypt show the original. Each character moves six places: 'h'
 * becomes 'n' and 'i' becomes 'o'. So "hi" is sent as "no", and decrypting "no" gives "hi" back.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.Host;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;

/** The strip's secret message mode shifts the typed text by 6; decrypt shifts the clipboard back. */
public class SecretMessageTest extends KeyboardComponentTest {

    @Test
    public void theTypedMessageIsSentShiftedAndTheClipboardIsReadBack() {
        Host.Keyboard keyboard = keyboard();
        View strip = keyboard.inputView.findViewById(R.id.suggestion_strip_view);
        // Walks from the button up to the strip, so a hidden ancestor fails the test just as a
        // hidden button would.
        for (View view = strip.findViewById(R.id.encryption_button); view != strip; view = (View) view.getParent()) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        click(strip, R.id.encryption_button);
        type(keyboard, "hi");

        assertEquals("no", ((TextView) strip.findViewById(R.id.enc_type_here_view)).getText().toString());
        click(strip, R.id.encryption_send_button);
        assertEquals("no", keyboard.text());

        ((ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("secret", keyboard.text()));
        // There are two clicks: the strip's decrypt button opens the decrypted panel, and the
        // panel's own button with the same id yields the text checked below.
        click(strip, R.id.decrypt_button);
        View panel = keyboard.inputView.findViewById(R.id.encryption_decrypted_view);
        click(panel, R.id.decrypt_button);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("hi", ((TextView) panel.findViewById(R.id.encryption_text_view)).getText().toString());
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        Host.idle();
    }
}
