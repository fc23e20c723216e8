/*
 * Callback type with a single no-argument method, onDisplayMenu.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

public interface DisplayKeyboardMenuListener {
    void onDisplayMenu();
}
