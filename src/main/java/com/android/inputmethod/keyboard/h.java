/*
 * Each tracker handles the events of one pointer id. Down presses the key found by the detector.
 * Move goes, in this order, to an open long-press panel, to a running gesture, or to sliding onto
 * a new key. Up types the key, ends the gesture or hands off to the panel. Timer messages from the
 * shared i's handler call back into onKeyRepeat and onLongPress on this same object, so all state
 * lives in the fields below.
 */
package com.android.inputmethod.keyboard;

import android.view.MotionEvent;

import com.android.inputmethod.latin.common.f;

/**
 * Follows one pointer over a keyboard: presses the key under it, types it when the pointer goes
 * up, repeats the delete key, opens a key's long-press panel and hands the pointer to it. With
 * gestures on, a slide from letter to letter becomes a gesture.
 */
public class h {
    private static final int CUSTOM_CODE_LANGUAGE_PICKER = 1;
    private static final int CUSTOM_CODE_EMAIL_ENDINGS = 3;

    private final int pointerId;
    private final i trackers;
    private a_2 keyDetector;
    private Key currentKey;
    private int lastX;
    private int lastY;
    private g moreKeysPanel;
    private boolean keyConsumed;
    private boolean slid;
    private f gesture;

    h(int pointerId, i trackers) {
        this.pointerId = pointerId;
        this.trackers = trackers;
    }

    /** the last coordinates */
    public void a(int[] outCoords) {
        outCoords[0] = lastX;
        outCoords[1] = lastY;
    }

    public void a(MotionEvent event, a_2 keyDetector) {
        this.keyDetector = keyDetector;
        // A pointer id that is missing from the event gives -1, and the action's own pointer index
        // is used instead.
        int index = event.findPointerIndex(pointerId);
        if (index < 0) {
            index = event.getActionIndex();
        }
        final int x = (int) event.getX(index);
        final int y = (int) event.getY(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUp(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }
    }

    private void onDown(int x, int y) {
        lastX = x;
        lastY = y;
        keyConsumed = false;
        slid = false;
        moreKeysPanel = null;
        gesture = null;
        press(keyDetector.a(x, y, null));
    }

    private void press(Key key) {
        currentKey = key;
        if (key == null) {
            return;
        }
        trackers.listener.a(key.getCode(), 0, true);
        trackers.drawingProxy.a(key, true);
        // A repeatable key is sent once immediately, then queued with count 1. The first repeat
        // waits repeatStartTimeout (400 ms by default) and later ones wait repeatInterval.
        if (key.isRepeatable()) {
            trackers.listener.a(key.getCode(), lastX, lastY, false);
            trackers.timers.startKeyRepeatTimer(this, 1, trackers.repeatStartTimeout);
        } else if (key.e() != null || key.getCode() == Keyboard.CODE_SPACE || key.getCode() == '@') {
            trackers.timers.startLongPressTimer(this, trackers.longPressTimeout);
        }
    }

    private void release(Key key, boolean withSliding) {
        trackers.timers.cancelKeyTimers();
        trackers.drawingProxy.b(key, true);
        trackers.listener.a(key.getCode(), withSliding);
    }

    private void onMove(int x, int y) {
        final int previousX = lastX;
        final int previousY = lastY;
        lastX = x;
        lastY = y;
        if (moreKeysPanel != null) {
            moreKeysPanel.onMoveEvent(x, y);
            return;
        }
        if (gesture != null) {
            gesture.a(x, y);
            trackers.listener.a(gesture);
            return;
        }
        // After a long press has consumed space or '@', moves do nothing until the next down.
        if (keyConsumed) {
            return;
        }
        final Key key = keyDetector.a(x, y, currentKey);
        final Key oldKey = currentKey;
        if (key == oldKey) {
            return;
        }
        // slid makes onUp call p_ after typing the key that is finally under the pointer.
        slid = true;
        if (oldKey != null) {
            release(oldKey, true);
        }
        // Leaving one letter for another turns the touch into a gesture that starts at the point
        // before this move. For example, a down on 'a' at (10,50) followed by a move onto 's' at
        // (60,50) gives a gesture with both points. currentKey is cleared, so onLongPress and the
        // key path of onUp do nothing.
        if (trackers.gestureEnabled && isLetter(oldKey) && isLetter(key)) {
            currentKey = null;
            gesture = new f();
            gesture.a(previousX, previousY);
            gesture.a(x, y);
            trackers.listener.b();
            trackers.listener.a(gesture);
            return;
        }
        press(key);
    }

    private void onUp(int x, int y) {
        lastX = x;
        lastY = y;
        // Cancelled first so a pending repeat or long press cannot fire after the pointer has gone
        // up.
        trackers.timers.cancelKeyTimers();
        if (moreKeysPanel != null) {
            moreKeysPanel.onUpEvent(x, y);
            moreKeysPanel = null;
            return;
        }
        if (gesture != null) {
            gesture.a(x, y);
            trackers.listener.b(gesture);
            gesture = null;
            return;
        }
        final Key key = currentKey;
        currentKey = null;
        // A consumed key was already unpressed in onLongPress, so nothing is typed.
        if (key == null || keyConsumed) {
            return;
        }
        trackers.drawingProxy.b(key, true);
        // A repeatable key was already sent on press and on each repeat, so the up only ends it.
        if (!key.isRepeatable()) {
            if (key.getOutputText() != null) {
                trackers.listener.a(key.getOutputText());
            } else {
                trackers.listener.a(key.getCode(), x, y, false);
            }
        }
        trackers.listener.a(key.getCode(), false);
        if (slid) {
            trackers.listener.p_();
        }
    }

    /** Drops the pressed key without typing it and closes its long-press panel. */
    void cancel() {
        trackers.timers.cancelKeyTimers();
        // A running gesture is dropped here, not completed as it is in onUp.
        if (gesture != null) {
            gesture = null;
            trackers.listener.c();
        }
        if (currentKey != null) {
            trackers.drawingProxy.b(currentKey, false);
            currentKey = null;
            trackers.listener.d();
        }
        if (moreKeysPanel != null) {
            moreKeysPanel.c();
        }
        moreKeysPanel = null;
    }

    /**
     * A long press on the space key asks for the language picker and on '@' for the e-mail
     * endings; on other keys it opens their panel, which then follows this pointer.
     */
    public void onLongPress() {
        final Key key = currentKey;
        if (key == null) {
            return;
        }
        final int code = key.getCode();
        // The listener is asked only for space or '@'. When it returns false, the key falls
        // through to the panel path below.
        if ((code == Keyboard.CODE_SPACE && trackers.listener.a(CUSTOM_CODE_LANGUAGE_PICKER))
                || (code == '@' && trackers.listener.a(CUSTOM_CODE_EMAIL_ENDINGS))) {
            trackers.drawingProxy.b(key, false);
            keyConsumed = true;
            return;
        }
        // The key is unpressed and forgotten so the up goes to the panel. The panel receives the
        // current point at once, before any move.
        final g panel = trackers.drawingProxy.a(key, this);
        if (panel != null) {
            trackers.drawingProxy.b(key, false);
            currentKey = null;
            moreKeysPanel = panel;
            panel.onMoveEvent(lastX, lastY);
        }
    }

    public void onKeyRepeat(int repeatCount) {
        final Key key = currentKey;
        if (key == null) {
            return;
        }
        // The next repeat is queued before sending, with the count raised by one, so counts run 1,
        // 2, 3 for as long as the key stays pressed.
        trackers.timers.startKeyRepeatTimer(this, repeatCount + 1, trackers.repeatInterval);
        trackers.listener.a(key.getCode(), repeatCount, true);
        trackers.listener.a(key.getCode(), lastX, lastY, true);
    }

    private static boolean isLetter(Key key) {
        // code > 0 keeps negative special codes away from Character.isLetter, so only letter keys
        // can start or continue into a gesture.
        return key != null && key.getCode() > 0 && Character.isLetter(key.getCode());
    }
}
