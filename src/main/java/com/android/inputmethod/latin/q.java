/*
 * Turns a system InputMethodSubtype into what the keyboard needs from it: a Locale built from the
 * subtype's locale string, and the name of a keyboard layout set. Everything is worked out once in
 * the constructor and kept in final fields, so the getters only return stored values.
 */
package com.android.inputmethod.latin;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * A keyboard subtype: its locale and the keyboard layout it uses, taken from the extra value's
 * KeyboardLayoutSet entry or else from the language.
 */
public class q {
    private final InputMethodSubtype subtype;
    private final Locale locale;
    private final String layout;

    public q(InputMethodSubtype subtype) {
        this.subtype = subtype;
        // Splits on underscore or hyphen, so "pt_BR" and "pt-BR" both give language pt and country
        // BR; a null locale string gives no parts at all.
        String[] parts = subtype.getLocale() == null ? new String[0] : subtype.getLocale().split("[_-]");
        // An empty or missing language falls back to English; any third part, such as a variant,
        // is dropped.
        this.locale = parts.length == 0 || parts[0].isEmpty() ? Locale.ENGLISH
                : new Locale(parts[0], parts.length > 1 ? parts[1] : "");
        String extra = subtype.containsExtraValueKey("KeyboardLayoutSet")
                ? subtype.getExtraValueOf("KeyboardLayoutSet") : null;
        // A KeyboardLayoutSet extra wins over the language table, so a German subtype with no
        // extra gets qwertz.
        this.layout = extra != null ? extra : layoutOf(locale.getLanguage());
    }

    private static String layoutOf(String language) {
        switch (language) {
            case "de": case "cs": case "hu": case "sk": case "sl": case "hr": case "sr":
                return "qwertz";
            case "fr": case "be":
                return "azerty";
            default:
                return "qwerty";
        }
    }

    public InputMethodSubtype getRawSubtype() {
        return subtype;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getKeyboardLayoutSetName() {
        return layout;
    }
}
