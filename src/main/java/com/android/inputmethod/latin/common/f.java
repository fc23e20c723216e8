package com.android.inputmethod.latin.common;

import java.util.ArrayList;
import java.util.List;

/** The points of one gesture, in the order they were touched. */
public class f {
    public final List<int[]> a = new ArrayList<>();

    public void a(int x, int y) {
        a.add(new int[] {x, y});
    }
}
