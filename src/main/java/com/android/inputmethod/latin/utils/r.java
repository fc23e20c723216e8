package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

public final class r {
    private r() {
    }

    /** The keyboard's default width: the whole screen width. */
    public static int a(Resources resources) {
        return resources.getDisplayMetrics().widthPixels;
    }
}
