/*
 * Keeps the selected key-click sound as a process-wide singleton: init must run exactly once
 * before getInstance, and either call out of order throws IllegalStateException. The selection is
 * read from AppSettings when the singleton is built and again on reload. select checks the file,
 * stores the sound and position in AppSettings, and then tells the listeners. Listeners sit in a
 * copy-on-write list, so one may add or remove listeners while it is being called.
 */
package com.dramerio.redrawkeyboard.sounds;

import android.content.Context;

import com.dramerio.redrawkeyboard.AppSettings;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton holding the selected key-click sound. Sound files are downloaded into files/sound.
 */
public class SoundManager {
    private static SoundManager instance;
    private final List<SoundListener> soundListeners = new CopyOnWriteArrayList<SoundListener>();
    private SoundFile currentFile;

    private SoundManager() {
        reload();
    }

    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new SoundManager();
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    public void addListener(SoundListener l) {
        soundListeners.add(l);
    }

    public void removeListener(SoundListener l) {
        soundListeners.remove(l);
    }

    /**
     * Unlike addListener, this ignores a listener that is already present; a listener added twice
     * would be told twice about each selection.
     */
    public void registerListener(SoundListener l) {
        if (!soundListeners.contains(l)) {
            addListener(l);
        }
    }

    public SoundFile getCurrentFile() {
        return currentFile;
    }

    /**
     * Reads the stored selection again.
     */
    public void reload() {
        currentFile = new SoundFile(AppSettings.getInstance().getSoundName());
    }

    /**
     * A file that does not exist leaves the selection unchanged and calls no listener.
     */
    public void select(SoundFile sound, int pos) {
        // The empty sound, with its null path, is always accepted. Any other sound needs an
        // existing regular file, so a directory or a deleted download is rejected.
        if (!sound.isEmpty() && !new File(sound.getPath()).isFile()) {
            return;
        }
        currentFile = sound;
        AppSettings.getInstance().setSound(sound);
        AppSettings.getInstance().setSoundId(pos);
        // Listeners run on the caller's thread, after AppSettings already holds the new choice.
        for (SoundListener l : soundListeners) {
            l.onSoundSelected(sound, pos);
        }
    }

    public void selectFile(File file, int pos) {
        select(new SoundFile(file.getAbsolutePath()), pos);
    }

    public interface SoundListener {
        void onSoundSelected(SoundFile sound, int pos);
    }
}
