package com.android.inputmethod.latin;

/** Details of one input step handed to the input logger. */
public class e_2 {
}
