/*
 * Runs only when a broadcast arrives while the network is connected: it syncs the stored coin
 * total if AppSettings flags a coin update and the user is signed in, performs a flagged Games
 * sign-out, then calls AppUtils.disableConnectivityReceiver.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.reward.RewardSyncManager;
import com.dramerio.redrawkeyboard.util.AppUtils;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppUtils.isNetworkConnected(context)) {
			if (AppSettings.getInstance().getShouldUpdateCoins()
					&& GoogleApiHelper.getInstance().isSignedIn()) {
				int totalAmount = AppSettings.getInstance().getCurrentCoins();
				RewardSyncManager.getInstance().syncCoins(totalAmount);
			}

			if (AppSettings.getInstance().getShouldSignOut()) {
				GoogleApiHelper.getInstance().signOutGamesApi();
				// Clearing the flag stops the sign-out from repeating on a later connected
				// broadcast.
				AppSettings.getInstance().setShouldSignOut(false);
			}

			AppUtils.disableConnectivityReceiver(context);
		}
	}
}
