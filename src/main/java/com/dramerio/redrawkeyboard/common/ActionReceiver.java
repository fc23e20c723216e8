/*
 * Forwards every broadcast it receives to one callback and ignores the intent's action and extras;
 * with a null callback it does nothing.
 */
package com.dramerio.redrawkeyboard.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {
    private final ActionCallback callback;

    public ActionReceiver(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onAction();
        }
    }

    public interface ActionCallback {
        void onAction();
    }
}
