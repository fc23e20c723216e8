package com.android.inputmethod.keyboard.internal;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.a_2;
import com.android.inputmethod.keyboard.i;

/**
 * For touch screens that can't tell pointers apart: every event goes to one tracker, so a new
 * touch ends the previous one.
 */
public class ad {
    private final i trackers;

    public ad(i trackers) {
        this.trackers = trackers;
    }

    public void a(MotionEvent event, a_2 keyDetector) {
        trackers.a(0).a(event, keyDetector);
    }
}
