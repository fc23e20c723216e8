/*
 * Resets the time difference stored in AppSettings to 0 whenever this receiver gets a broadcast,
 * whatever the intent's action.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramerio.redrawkeyboard.AppSettings;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppSettings.getInstance().setTimeDifference(0L);
	}
}
