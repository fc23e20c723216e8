package com.android.inputmethod.keyboard.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The texts of the mode keys, by name, for the keyboard's locale. */
public class z {
    private final Map<String, String> texts = new HashMap<>();

    /** Loads the texts for a locale; the mode labels are the same in every language. */
    public void a(Locale locale, Context context) {
        texts.clear();
        texts.put("keylabel_to_alpha", "ABC");
        texts.put("keylabel_to_symbol", "?123");
        texts.put("keylabel_to_more_symbol", "=\\<");
    }

    public String a(String name) {
        String text = texts.get(name);
        return text != null ? text : name;
    }
}
