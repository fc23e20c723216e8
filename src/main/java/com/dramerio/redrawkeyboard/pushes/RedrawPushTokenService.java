/*
 * Started service that saves the current Parse installation in the background and stops from the
 * save callback whether or not the save failed; a failure is only logged. START_NOT_STICKY keeps
 * the system from recreating it after it is killed, and onBind returns null so it cannot be bound.
 */
package com.dramerio.redrawkeyboard.pushes;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

/**
 * Registers this device's installation, which carries its push token, with the Parse server, then
 * stops.
 */
public class RedrawPushTokenService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Log.w("RedrawPushTokenService", "installation not saved", e);
                }
                // Stopping with this start's id leaves the service running if a later start
                // arrived meanwhile.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
