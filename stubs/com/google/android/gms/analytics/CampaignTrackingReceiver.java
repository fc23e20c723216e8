// Stand-in for Google Analytics' install-referrer receiver (play-services-analytics, not served):
// records the campaign referrer of an INSTALL_REFERRER broadcast in the log.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        Log.d("CampaignTracking", "referrer " + intent.getStringExtra("referrer"));
    }
}
