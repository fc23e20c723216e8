package com.dramerio.redrawkeyboard.inputmethod.views.main.creator;

/**
 * Told by GifView how a GIF export goes.
 */
public interface GifViewListener {
    void onExportStarted(int frameCount);

    void onExportProgress(int frame);

    void onExportFinished();
}
