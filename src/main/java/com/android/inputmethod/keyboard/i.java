/*
 * Holds what every tracker h reads through its trackers field: the timers, the drawing proxy, the
 * timeouts, and the listener, detector and gesture switch set later. Trackers are made lazily per
 * pointer id and then kept. The same h therefore receives every event for that id and every timer
 * message queued for it.
 */
package com.android.inputmethod.keyboard;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.android.inputmethod.keyboard.internal.ah;
import com.android.inputmethod.keyboard.internal.g;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

/** The pointer trackers of one keyboard view, one per pointer id, and what they share. */
public class i {
    final ah timers;
    final g drawingProxy;
    final int longPressTimeout;
    final int repeatStartTimeout;
    final int repeatInterval;
    KeyboardActionListener listener = KeyboardActionListener.a;
    a_2 keyDetector;
    boolean gestureEnabled;
    private final SparseArray<h> trackers = new SparseArray<>();

    public i(TypedArray mainKeyboardViewAttr, ah timers, g drawingProxy) {
        this.timers = timers;
        this.drawingProxy = drawingProxy;
        // Timeouts are in milliseconds for the handler's delayed messages, with defaults of 400,
        // 400 and 50 when the attributes are unset.
        longPressTimeout = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_longPressKeyTimeout, 400);
        repeatStartTimeout = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_keyRepeatStartTimeout, 400);
        repeatInterval = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_keyRepeatInterval, 50);
    }

    public void a(a_2 keyDetector) {
        this.keyDetector = keyDetector;
    }

    public void a(KeyboardActionListener listener) {
        this.listener = listener;
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    /**
     * Reusing the tracker of a known id carries its pressed key and mode from down through up.
     */
    public h a(int pointerId) {
        h tracker = trackers.get(pointerId);
        if (tracker == null) {
            tracker = new h(pointerId, this);
            trackers.put(pointerId, tracker);
        }
        return tracker;
    }

    /** Drops every pointer's key without typing it. */
    public void cancelAll() {
        // Trackers are never removed, so this reaches every id seen so far, idle ones included.
        for (int index = 0; index < trackers.size(); index++) {
            trackers.valueAt(index).cancel();
        }
    }
}
