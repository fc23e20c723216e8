/*
 * Turns delayed messages into calls on the tracker or key stored in each message's obj, with arg1
 * carrying the repeat count. Trackers start and cancel their repeat and long-press timers here. A
 * preview dismissal calls the drawing proxy with the key.
 */
package com.android.inputmethod.keyboard.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.h;

/** The timers of a keyboard view: key repeat, long press and delayed preview dismissal. */
public class ah extends Handler {
    private static final int MSG_REPEAT_KEY = 1;
    private static final int MSG_LONG_PRESS = 2;
    private static final int MSG_DISMISS_PREVIEW = 3;

    private final g drawingProxy;

    public ah(g drawingProxy, int ignoreAltCodeKeyTimeout, int gestureRecognitionUpdateTime) {
        // Bound to the main looper, so the callbacks run on the UI thread whichever thread builds
        // the handler.
        super(Looper.getMainLooper());
        this.drawingProxy = drawingProxy;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REPEAT_KEY:
                ((h) msg.obj).onKeyRepeat(msg.arg1);
                break;
            case MSG_LONG_PRESS:
                ((h) msg.obj).onLongPress();
                break;
            case MSG_DISMISS_PREVIEW:
                drawingProxy.b((Key) msg.obj, false);
                break;
        }
    }

    public void startKeyRepeatTimer(h tracker, int repeatCount, long delay) {
        sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, repeatCount, 0, tracker), delay);
    }

    public void startLongPressTimer(h tracker, long delay) {
        sendMessageDelayed(obtainMessage(MSG_LONG_PRESS, tracker), delay);
    }

    public void cancelKeyTimers() {
        // removeMessages by what alone drops these timers for every tracker, not only the
        // caller's, so one pointer's up or cancel also stops another's pending repeat or long
        // press.
        removeMessages(MSG_REPEAT_KEY);
        removeMessages(MSG_LONG_PRESS);
    }

    /** cancels every timer */
    public void d() {
        // A null token removes every pending message of this handler, preview dismissals included.
        removeCallbacksAndMessages(null);
    }

    /** a key is repeating */
    public boolean b() {
        return hasMessages(MSG_REPEAT_KEY);
    }

    /** stops key repeat */
    public void a() {
        removeMessages(MSG_REPEAT_KEY);
    }

    /** dismisses a key's preview after a delay */
    public void a(Key key, long delay) {
        sendMessageDelayed(obtainMessage(MSG_DISMISS_PREVIEW, key), delay);
    }
}
