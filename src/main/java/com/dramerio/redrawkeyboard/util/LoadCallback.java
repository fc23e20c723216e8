package com.dramerio.redrawkeyboard.util;

/**
 * Callback notified once loading has finished
 */

public interface LoadCallback {

    /**
     * Called once when loading finishes; it carries no success flag.
     */
    void onComplete();
}
