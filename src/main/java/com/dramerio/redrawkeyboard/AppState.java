package com.dramerio.redrawkeyboard;

/**
 * Process-wide state shared between the app screens while they run.
 */
public class AppState {
    private static final AppState instance = new AppState();

    private boolean coinsDialogPending;
    private boolean coinsDialogSuppressed;

    public static AppState getInstance() {
        return instance;
    }

    /**
     * The height the keyboard takes on screen with the current settings.
     */
    public int getKeyboardHeight() {
        return AppSettings.getInstance().getKeyboardTotalHeight();
    }

    public boolean isCoinsDialogPending() {
        return coinsDialogPending;
    }

    public void setCoinsDialogPending(boolean coinsDialogPending) {
        this.coinsDialogPending = coinsDialogPending;
    }

    public boolean isCoinsDialogSuppressed() {
        return coinsDialogSuppressed;
    }
}
