package com.dramerio.redrawkeyboard.sounds;

import java.io.File;

/**
 * A key-click sound file given by its absolute path. A null path stands for the default system
 * click.
 */
public class SoundFile {
    public static final SoundFile EMPTY = new SoundFile(null);

    private final String path;

    SoundFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return path == null ? null : new File(path).getName();
    }

    public boolean isEmpty() {
        return path == null;
    }
}
