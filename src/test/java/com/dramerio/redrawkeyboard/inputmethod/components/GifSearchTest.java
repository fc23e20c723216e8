/*
 * Opens the emoji palette, then its GIF search, types a query with the keyboard's own keys and
 * runs the search against the test server. It then taps the single result and checks that the
 * GIF's link is committed to the field. The typed keys go into the strip's search field, not the
 * editor, so the field stays empty until a GIF is tapped.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.dramerio.redrawkeyboard.Host;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The palette's GIF button opens the strip search; the keys type the query; a tapped GIF's link is sent. */
public class GifSearchTest extends KeyboardComponentTest {

    @Test
    public void aFoundGifIsSentAsItsLink() throws Exception {
        Host.Keyboard keyboard = keyboard();
        // The keyboard's window must be shown so its input view has a size and can lay out the
        // palette.
        showWindow(keyboard);
        keyboard.tap(Keyboard.CODE_EMOJI);
        EmojiPalettesView palette = Host.find(keyboard.inputView, EmojiPalettesView.class);
        palette.getGiphyButton().performClick();
        // Lets a second of delayed main-thread work run so the palette can give way to the keys.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the palette has made way for the keys, which now type into the strip's search field
        assertEquals(View.INVISIBLE, palette.getVisibility());
        type(keyboard, "cat");
        // The field stays empty because the letters went to the search field instead.
        assertEquals("", keyboard.text());

        keyboard.inputView.findViewById(R.id.gif_search_button).performClick();
        RecyclerView results = keyboard.inputView.findViewById(R.id.gifs_container);
        // Polls up to 100 times, every 50 ms (about five seconds). Each pass idles the looper and
        // lays out the input view again, because the results list only gets child views after a
        // layout.
        for (int i = 0; i < 100 && results.getChildCount() == 0; i++) {
            Thread.sleep(50);
            Host.idle();
            Host.layout(keyboard.inputView, keyboard.inputView.getWidth());
        }
        // The server returns exactly one GIF for "cat".
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();

        assertEquals("http://127.0.0.1:8321/files/gifs/cat-blink.gif", keyboard.text());
        // The GIF strip stays open after the link is sent.
        assertEquals(View.VISIBLE, keyboard.inputView.findViewById(R.id.giphy_root_view).getVisibility());
    }
}
