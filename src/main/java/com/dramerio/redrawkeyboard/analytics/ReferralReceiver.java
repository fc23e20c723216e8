/*
 * Passes every broadcast it receives to a new Google Analytics CampaignTrackingReceiver, which
 * does all the processing; this class adds no logic of its own.
 */
package com.dramerio.redrawkeyboard.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Forwards each broadcast unchanged to a new CampaignTrackingReceiver.
        new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);
    }
}
