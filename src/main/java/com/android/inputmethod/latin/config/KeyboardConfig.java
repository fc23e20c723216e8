package com.android.inputmethod.latin.config;

import com.android.inputmethod.latin.d;

/** Installs the provider the engine reads its settings from. */
public final class KeyboardConfig {
    private KeyboardConfig() {
    }

    public static void setProvider(d.a_2 provider) {
        d.a_2.setProvider(provider);
    }
}
