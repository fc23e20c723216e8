package com.dramerio.redrawkeyboard.app.main.store.main;

/**
 * Theme, Sticker, or Personalize
 */
public enum StoreType {
    /**
     * Parcels and JSON store the constant name, so renaming a constant breaks items that were
     * already saved.
     */
    THEME(0), STICKER(1), PERSONALIZE(2);

    private int code;

    /**
     * Default constructor
     *
     * @param code specific code of the store type
     */
    StoreType(int code) {
        this.code = code;
    }
}
