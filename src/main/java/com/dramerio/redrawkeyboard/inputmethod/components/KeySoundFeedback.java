/*
 * Plays a click sound and a vibration for key presses. onCreate acquires the audio manager, the
 * vibrator and a one-stream SoundPool, registers for ringer-mode broadcasts, and subscribes to
 * settings and sound-file changes. onDestroy releases the pool and undoes each of those
 * registrations, so the two calls must come in pairs. Each start of input rereads the settings and
 * reloads the selected sound. For each key event, the sound is the loaded custom sound if there is
 * one, and otherwise a system click effect chosen by key code. Vibration either runs for a set
 * duration or falls back to the view's haptic feedback.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.sounds.SoundFile;
import com.dramerio.redrawkeyboard.sounds.SoundManager;

public class KeySoundFeedback extends InputComponent implements AppSettings.SettingsListener, SoundManager.SoundListener
{
    private RingerModeReceiver ringerReceiver;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private SoundPool soundPool;
    /**
     * Vibration length in milliseconds; a negative value selects view haptic feedback instead.
     */
    private long vibrationDuration;
    private boolean vibrationEnabled;
    /**
     * True only when the sound preference is on and the ringer mode is normal, as computed by
     * isSilentMode; settings loads and ringer broadcasts both refresh it.
     */
    private boolean soundEnabled;
    private float soundVolume;

    private boolean needsSoundLoad = true;
    /**
     * SoundPool id of the custom key sound, or null when the selected sound file is empty, in
     * which case system effects play instead.
     */
    private Integer soundId = null;

    public KeySoundFeedback(RedrawInputMethodService service)
    {
        super(service);
    }

    @Override
    public void onCreate()
    {
        ringerReceiver = new RingerModeReceiver();
        // The receiver is registered on the service context and unregistered in onDestroy, so
        // ringer changes are tracked only between the two.
        getContext2().registerReceiver(ringerReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));

        audioManager = (AudioManager) getContext2().getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getContext2().getSystemService(Context.VIBRATOR_SERVICE);

        soundPool = createSoundPool();

        AppSettings.getInstance().addListener(this);
        SoundManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy()
    {
        soundPool.release();
        getContext2().unregisterReceiver(ringerReceiver);
        AppSettings.getInstance().removeListener(this);
        SoundManager.getInstance().removeListener(this);
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting)
    {
        super.onStartInput(editorInfo, restarting);

        loadSettings();
        loadSound(true);
    }

    @Override
    public void a(int keyCode, int repeatCount, boolean fromUi)
    {
        RedrawKeyboardView keyboardView = getService().getKeyboard().getKeyboardView();

        // No feedback at all while the more-keys panel is showing.
        if (keyboardView != null && keyboardView.isMoreKeysPanelShown()) return;

        // For repeats, the delete key stops giving feedback when long press is disabled, and even
        // repeat counts are skipped: repeats 1, 2, 3 and 4 sound only on 1 and 3.
        if (repeatCount > 0)
        {
            // -5 is the delete key
            if (keyCode == -5 && !getService().getInputState().keyRepeat.isLongPressEnabled()) return;
            if (repeatCount % 2 == 0) return;
        }

        // Haptics fire only on the first press, never on repeats, while the sound follows the
        // repeat filtering above.
        if (repeatCount == 0) performHaptic(keyboardView);
        playKeySound(keyCode);

    }

    @Override
    public void onPreferenceChanged(int prefKey)
    {
        switch (prefKey)
        {
            // Any of these four keys reloads every cached setting; all other keys are ignored.
            case R.string.pref_key_sound_enabled:
            case R.string.pref_key_sound:
            case R.string.pref_key_vibration_enabled:
            case R.string.pref_key_vibration:
            {
                loadSettings();
                break;
            }
        }
    }

    private void loadSettings()
    {
        AppSettings settings = AppSettings.getInstance();
        vibrationEnabled = settings.getVibrationEnabled();
        vibrationDuration = settings.getVibrationDuration();
        soundEnabled = isSilentMode();
        soundVolume = settings.getSoundVolume();
    }

    private void playKeySound(int code)
    {
        // Without an audio manager, nothing is played, not even a loaded custom sound.
        if (audioManager == null) return;

        if (!soundEnabled) return;

        if (soundId == null)
        {
            int soundType;
            switch (code)
            {
                case -5: // delete
                    soundType = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case 32: // space
                    soundType = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case 10: // enter
                    soundType = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                default:
                    soundType = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
            }

            // The system effect uses the same soundVolume as the custom sound.
            audioManager.playSoundEffect(soundType, soundVolume);
        }
        else
        {
            // Plays at the same volume on both channels, priority 0, no loop and normal rate. Only
            // one stream is allowed, so a new play can cut off a previous one that is still
            // sounding.
            soundPool.play(soundId, soundVolume, soundVolume, 0, 0, 1.0f);
        }
    }

    private void performHaptic(View view)
    {
        if (!vibrationEnabled) return;

        // A duration of 0 still counts as set and calls vibrate(0). Only negative durations use
        // the view, and nothing happens if the view is null.
        if (vibrationDuration >= 0)
        {
            vibrate(vibrationDuration);
        }
        else if (view != null)
        {
            // FLAG_IGNORE_GLOBAL_SETTING makes the view give haptic feedback even when the
            // system-wide touch feedback setting is off.
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void loadSound(boolean force)
    {
        // needsSoundLoad is cleared after a load, so without force a second call does nothing.
        if (needsSoundLoad || force)
        {
            SoundFile sound = SoundManager.getInstance().getCurrentFile();
            // An empty sound file maps to null, which makes playKeySound use system effects;
            // otherwise the id from SoundPool.load replaces the previous one.
            soundId = sound.isEmpty() ? null : Integer.valueOf(soundPool.load(sound.getPath(), 1));
            needsSoundLoad = false;
        }
    }

    private void vibrate(long durationMs)
    {
        if (vibrator == null) return;
        vibrator.vibrate(durationMs);
    }

    private boolean isSilentMode()
    {
        // Without an audio manager, sound is treated as disabled.
        if (audioManager == null) return false;
        return AppSettings.getInstance().getSoundEnabled() && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
    }

    private SoundPool createSoundPool()
    {
        // Before Lollipop the older constructor is used with the music stream; newer versions tag
        // the pool as UI sonification. Both allow a single stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            // Create backwards compatible SoundPool
            return new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        }

        // Add UI sound configuration for Lollipop and later
        AudioAttributes config = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        return new SoundPool.Builder()
                .setAudioAttributes(config)
                .setMaxStreams(1)
                .build();
    }

    @Override
    public void onSoundSelected(SoundFile sound, int position)
    {
        loadSound(true);
    }

    /**
     * Called by the receiver on ringer changes; only soundEnabled is recomputed, and every other
     * setting keeps its cached value.
     */
    public void onRingerModeChanged()
    {
        soundEnabled = isSilentMode();
    }

    private class RingerModeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION))
            {
                onRingerModeChanged(); // Ringer mode changed, recheck settings!
            }
        }
    }
}
