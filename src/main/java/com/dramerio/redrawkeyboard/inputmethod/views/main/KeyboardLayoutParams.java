/*
 * Holds, unchanged once built, the editor info, a q instance, an id and three feature flags for a
 * keyboard layout. Instances come only from the nested Builder: its setters each return the
 * builder so calls can chain, and build() copies the current values.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.q;

public class KeyboardLayoutParams {
    private final EditorInfo editorInfo;
    private final q keyboard;
    private final boolean suggestionsEnabled;
    private final boolean shortcutEnabled;
    /**
     * Set through the constructor but not returned by any getter.
     */
    private final int keyboardId;
    private final boolean voiceEnabled;

    private KeyboardLayoutParams(EditorInfo editorInfo, q keyboard, int keyboardId,
                                 boolean suggestionsEnabled, boolean shortcutEnabled,
                                 boolean voiceEnabled) {
        this.editorInfo = editorInfo;
        this.keyboard = keyboard;
        this.keyboardId = keyboardId;
        this.suggestionsEnabled = suggestionsEnabled;
        this.shortcutEnabled = shortcutEnabled;
        this.voiceEnabled = voiceEnabled;
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public q getKeyboard() {
        return keyboard;
    }

    public boolean isSuggestionsEnabled() {
        return suggestionsEnabled;
    }

    public boolean isShortcutEnabled() {
        return shortcutEnabled;
    }

    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    /**
     * Unset fields keep Java defaults (null or false); build() can be called more than once, and
     * each call returns a new instance from the values at that moment.
     */
    public static class Builder {
        private EditorInfo editorInfo;
        private q keyboard;
        private boolean suggestionsEnabled;
        private boolean shortcutEnabled;
        private boolean voiceEnabled;
        private int keyboardId;

        public KeyboardLayoutParams build() {
            return new KeyboardLayoutParams(editorInfo, keyboard, keyboardId, suggestionsEnabled, shortcutEnabled, voiceEnabled);
        }

        public Builder setEditorInfo(EditorInfo editorInfo) {
            this.editorInfo = editorInfo;
            return this;
        }

        public Builder setKeyboard(q keyboard) {
            this.keyboard = keyboard;
            return this;
        }

        public Builder setShortcutEnabled(boolean shortcutEnabled) {
            this.shortcutEnabled = shortcutEnabled;
            return this;
        }

        public Builder setSuggestionsEnabled(boolean suggestionsEnabled) {
            this.suggestionsEnabled = suggestionsEnabled;
            return this;
        }

        public Builder setVoiceEnabled(boolean voiceEnabled) {
            this.voiceEnabled = voiceEnabled;
            return this;
        }
    }
}
