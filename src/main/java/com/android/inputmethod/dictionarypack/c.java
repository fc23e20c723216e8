package com.android.inputmethod.dictionarypack;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The keyboard's common preferences, a named file shared by the app and the input method.
 */
public class c {
    private static final String COMMON_PREFERENCES_NAME = "LatinImeDictPrefs";

    public static SharedPreferences a(Context context) {
        return context.getSharedPreferences(COMMON_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
