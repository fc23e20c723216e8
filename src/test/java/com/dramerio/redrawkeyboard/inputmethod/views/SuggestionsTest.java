/*
 * Types into a keyboard attached to a blank activity one character at a time, then reads the
 * suggestion strip and checks what tapping a word, an emoji or the space bar leaves in the field.
 * Preferences are written before the keyboard is built or between typing steps. Every check on
 * suggestions goes through words, which polls the strip because some entries arrive only after
 * background work.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.AppTest;
import com.dramerio.redrawkeyboard.Host;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The words the engine suggests in the strip, the app's settings in the engine, the emoji suggestion. */
public class SuggestionsTest extends AppTest {

    private Host.Keyboard keyboard() {
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = application.getPackageName();
        editorInfo.inputType = EditorInfo.TYPE_CLASS_TEXT;
        return new Host.Keyboard(Robolectric.setupActivity(Activity.class), editorInfo);
    }

    private void setting(int key, boolean value) {
        // commit() writes synchronously, and the idle that follows lets queued main-looper work
        // run before the next step.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putBoolean(application.getString(key), value).commit();
        Host.idle();
    }

    private static void type(Host.Keyboard keyboard, String text) {
        for (char c : text.toCharArray()) {
            keyboard.tap(c);
        }
    }

    /** The words the strip shows, once the emoji suggestion (worked out in the background) is in. */
    private static List<TextView> words(Host.Keyboard keyboard) throws InterruptedException {
        ViewGroup strip = (ViewGroup) keyboard.inputView.findViewById(R.id.suggestions_strip);
        List<TextView> words = new ArrayList<>();
        // Polls at most 50 times, 20 ms apart (about a second), and stops after the first round
        // that finds any word; if none appear the list comes back empty.
        for (int wait = 0; wait < 50 && words.isEmpty(); wait++) {
            Thread.sleep(20);
            Host.idle();
            for (int i = 0; i < strip.getChildCount(); i++) {
                View child = strip.getChildAt(i);
                // A child counts only if it is a visible TextView with text and the strip's parent
                // is visible too, so a hidden strip yields no words.
                if (child instanceof TextView && child.getVisibility() == View.VISIBLE
                        && ((View) strip.getParent()).getVisibility() == View.VISIBLE && ((TextView) child).length() > 0) {
                    words.add((TextView) child);
                }
            }
        }
        return words;
    }

    @Test
    public void theStripSuggestsWordsAndATapTypesOne() throws Exception {
        Host.Keyboard keyboard = keyboard();
        type(keyboard, "hel");

        List<TextView> words = words(keyboard);
        assertTrue(words.size() > 1 && words.size() <= 18);
        for (TextView word : words) {
            // Every entry reading exactly "hello" is clicked; without one the field keeps "hel"
            // and the final check fails.
            if (word.getText().toString().equals("hello")) {
                word.performClick();
            }
        }
        Host.idle();

        assertEquals("hello ", keyboard.text());
    }

    @Test
    public void settingsChosenInTheAppReachTheEngine() throws Exception {
        setting(R.string.pref_key_predictions, false);
        setting(R.string.pref_key_double_space_period, true);
        Host.Keyboard keyboard = keyboard();
        type(keyboard, "hel");
        // With predictions off, the poll runs its full second and finds nothing.
        assertTrue(words(keyboard).isEmpty());

        setting(R.string.pref_key_predictions, true);
        type(keyboard, "p");
        assertFalse(words(keyboard).isEmpty());
        // Under the double-space setting, two spaces after a word become a period and a space, so
        // "help" turns into "help. ".
        type(keyboard, "  ");
        assertEquals("help. ", keyboard.text());
    }

    @Test
    public void anEmojiMatchingTheWordsComesThirdWhenEmojiPredictionIsOn() throws Exception {
        Host.Keyboard keyboard = keyboard();
        type(keyboard, "hel");
        // get(2) needs at least three entries, and the emoji must be the third.
        TextView third = words(keyboard).get(2);
        assertEquals("\uD83D\uDC4B", third.getText().toString());
        third.performClick();
        Host.idle();
        assertEquals("\uD83D\uDC4B ", keyboard.text());

        setting(R.string.pref_key_emoji_prediction, false);
        // The field now holds the emoji, a space and "hel" again, with emoji prediction off.
        type(keyboard, "hel");
        for (TextView word : words(keyboard)) {
            assertFalse(word.getText().toString().equals("\uD83D\uDC4B"));
        }
    }
}
