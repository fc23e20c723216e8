/*
 * Checks that a key press plays the sound chosen through SoundManager and vibrates for the
 * configured duration. It also checks that a destroyed and re-created keyboard service leaves none
 * of its old parts registered as listeners with AppSettings, SoundManager or FontManager. Private
 * fields (the service's components, the sound pool and the listener collections) are read with
 * ReflectionHelpers.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.sounds.SoundManager;

import io.a.a.a.a.c;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A key press plays the sound the user chose and vibrates; a keyboard created again drops the old one's listeners. */
public class KeySoundTest extends KeyboardComponentTest {

    @Test
    public void aKeyPressPlaysTheChosenSoundAndVibrates() throws Exception {
        Host.Keyboard keyboard = keyboard();
        // The sound is selected before the tap, so the key press plays it.
        File sound = chooseSound();

        keyboard.tap('a');

        // Robolectric's sound-pool shadow records each path played; the chosen file's path must be
        // among them.
        assertTrue(shadowOf(soundPool(keyboard)).wasPathPlayed(sound.getPath()));
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator shadow records the last duration it was asked for, which must equal the
        // duration setting.
        assertEquals(AppSettings.getInstance().getVibrationDuration(), shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void aKeyboardServiceCreatedAgainLeavesTheOldOneUnregistered() throws Exception {
        Host.Keyboard old = keyboard();
        // The old service is destroyed before a new one is created, the same order the system
        // follows when it restarts a keyboard.
        old.service.onDestroy();
        keyboard();

        // The old service's parts are its components plus its keyboard. They are copied into a new
        // list so the keyboard can be added alongside them.
        List<Object> oldParts = new ArrayList<>(ReflectionHelpers.<List<?>>getField(old.service, "components"));
        oldParts.add(old.service.getKeyboard());
        // AppSettings' and FontManager's listener fields are read through a() on their c holders;
        // SoundManager's is read as a plain list.
        Collection<?> settingsListeners = ReflectionHelpers.<c<?>>getField(AppSettings.getInstance(), "listeners").a();
        List<?> soundListeners = ReflectionHelpers.getField(SoundManager.getInstance(), "soundListeners");
        Collection<?> fontListeners = ReflectionHelpers.<c<?>>getField(FontManager.get(), "fontListeners").a();
        for (Object part : oldParts) {
            assertFalse(settingsListeners.contains(part) || soundListeners.contains(part) || fontListeners.contains(part));
        }
    }

    /** The sound the store saves and selects once the user picks it. */
    private File chooseSound() throws Exception {
        // A four-byte file named 401.ogg in the cache directory, selected under id 401.
        File file = new File(application.getCacheDir(), "401.ogg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'O', 'g', 'g', 'S'});
        }
        SoundManager.getInstance().selectFile(file, 401);
        return file;
    }

    private static SoundPool soundPool(Host.Keyboard keyboard) {
        // Returns the sound pool of the first KeySoundFeedback among the service's components, and
        // fails if there is none.
        List<?> components = ReflectionHelpers.getField(keyboard.service, "components");
        for (Object component : components) {
            if (component instanceof KeySoundFeedback) {
                return ReflectionHelpers.getField(component, "soundPool");
            }
        }
        throw new AssertionError("no KeySoundFeedback");
    }
}
