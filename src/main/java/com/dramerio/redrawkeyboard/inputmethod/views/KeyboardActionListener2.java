package com.dramerio.redrawkeyboard.inputmethod.views;

/**
 * Actions of the suggestion strip's translate and encryption modes and of the panels shown in
 * place of the keyboard.
 */
public interface KeyboardActionListener2 {
    void onTranslateSettingsClick();

    void onMenuClick();

    void onDecryptClick();

    void onDecryptModeShown();

    void onShowTranslateInput();

    boolean isTranslateAvailable();

    void onEncryptHidden();

    void onCloseGoogleView();
}
