package com.android.inputmethod.keyboard.internal;

import java.util.Arrays;
import java.util.List;

/** The names of the key icons; a key holds the id of its icon's name, the theme draws it. */
public class KeyboardIconsSet {
    public static final int ICON_UNDEFINED = 0;
    private static final List<String> NAMES = Arrays.asList("undefined", "shift_key",
            "shift_key_shifted", "delete_key", "space_key", "space_key_for_number_layout",
            "enter_key", "done_key", "go_key", "search_key", "send_key", "next_key", "previous_key",
            "emoji_action_key", "settings_key", "language_switch_key");

    public static int getIconId(String name) {
        int id = NAMES.indexOf(name);
        return id < 0 ? ICON_UNDEFINED : id;
    }
}
