package com.android.inputmethod.latin;

/**
 * Where a suggested word comes from. d is the source of words the app adds itself (emoji).
 */
public class Dictionary {
    public static final Dictionary d = new Dictionary();
}
