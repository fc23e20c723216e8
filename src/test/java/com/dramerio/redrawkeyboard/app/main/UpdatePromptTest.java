/*
 * Writes a newer version into Firebase Remote Config's defaults map and fires the app's refresh
 * alarm so the value is loaded. It then opens the main screen twice. On the first launch the
 * update dialog's positive button must start a Play Store view intent for this package. The second
 * launch, right after, must not show the dialog again.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.RemoteConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** A newer version published in Remote Config prompts once per interval to update from the Play Store. */
public class UpdatePromptTest extends MainAppTest {

    /** The config server publishes these values; the app picks them up on its refresh alarm. */
    private void publishLatestVersion(String version) {
        // Writing into the config instance's private defaults map by reflection makes these keys
        // readable through FirebaseRemoteConfig as if the server had sent them.
        Map<String, String> served = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "defaults");
        served.put("b_update_app_dialog_enabled", "true");
        served.put("s_latest_app_version", version);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // Only alarms whose PendingIntent targets RemoteConfigManager's receiver are fired; any
        // other alarm stays scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (new ComponentName(application, RemoteConfigManager.AlarmBroadcastReceiver.class)
                    .equals(shadowOf(alarm.operation).getSavedIntent().getComponent())) {
                alarms.fireAlarm(alarm);
            }
        }
        // Idling runs the broadcast and any posted work, so the new values are loaded before the
        // activity starts.
        Host.idle();
    }

    @Test
    public void newerVersionPromptsToUpdateOncePerInterval() throws Exception {
        readyUser(false);
        // 1.300.0 must compare as newer than the app's own version for the prompt to appear.
        publishLatestVersion("1.300.0");

        MainActivity main = openMain(new Intent(application, MainActivity.class)).get();
        MaterialDialog prompt = (MaterialDialog) dialogWith("Version 1.300.0 is available");
        prompt.getActionButton(DialogAction.POSITIVE).performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A market: URI with details?id= opens the Play Store page of the given package.
        assertEquals("market://details?id=" + application.getPackageName(), store.getDataString());
        prompt.dismiss();
        // A second launch right after the first falls inside the interval, so dialogWith returning
        // null shows the prompt is limited.
        openMain(new Intent(application, MainActivity.class));
        assertNull(dialogWith("Version 1.300.0 is available"));
    }
}
