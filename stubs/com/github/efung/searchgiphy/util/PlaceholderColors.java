// Stand-in for the searchgiphy client's placeholder colour helper (the library is not served):
// a colour from a small palette, taken in turn, for a result still loading.
package com.github.efung.searchgiphy.util;

import android.content.Context;

public class PlaceholderColors {
    private static final int[] COLORS = {0xFF00CCFF, 0xFF9933FF, 0xFFFF6666, 0xFFFFF35C, 0xFF00FF99};
    private static int next;

    public static int next(Context context) {
        next = (next + 1) % COLORS.length;
        return COLORS[next];
    }
}
