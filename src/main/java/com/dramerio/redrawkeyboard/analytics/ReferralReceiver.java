package com.dramerio.redrawkeyboard.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Forwards each broadcast unchanged to a new a_2 instance.
        new com.google.android.gms.analytics.a_2().onReceive(context, intent);
    }
}
