/*
 * Checks the reminder to enable the keyboard, which the app schedules when the user leaves setup.
 * reminder finds the alarm whose PendingIntent targets ShowEnableNotificationReceiver; firing it
 * posts a notification only if the keyboard is still not set up. Consent is stored and the process
 * restarted before setup opens, because a process without consent has no services and shows no
 * reminder.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.AppTest;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.app.setup.SetupActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app left with the keyboard not set up reminds the user a minute later; the reminder opens setup. */
public class EnableReminderTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Picks the alarm by the receiver its PendingIntent targets; returns null if no such alarm is
     * scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm reminder() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (new ComponentName(application, RedrawApplication.ShowEnableNotificationReceiver.class)
                    .equals(shadowOf(alarm.operation).getSavedIntent().getComponent())) {
                return alarm;
            }
        }
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Consent given on an earlier run; the user is on the setup screen, then leaves the app. */
    private void leaveSetup() throws Exception {
        // Consent is stored and the process restarted first, so that services run in the process
        // that schedules the alarm.
        AppSettings.getInstance().setDataLibsInit(true);
        restartProcess();
        ActivityController<? extends Activity> setup = Host.start(new Intent(application, SetupActivity.class));
        // Pausing and then stopping setup is the user leaving the app; the reminder alarm is
        // scheduled on the way out.
        setup.pause().stop();
        Host.idle();
    }

    @Test
    public void leavingTheAppUnsetRemindsAfterAMinuteAndTheReminderOpensSetup() throws Exception {
        // The time is taken before leaving, so the check below allows 5 seconds either side of
        // this time plus 60 seconds.
        long left = System.currentTimeMillis();
        leaveSetup();

        ShadowAlarmManager.ScheduledAlarm alarm = reminder();
        assertTrue(Math.abs(alarm.triggerAtTime - left - 60_000) < 5_000);
        alarms().fireAlarm(alarm);
        Host.idle();

        // The reminder is looked up as notification id 0.
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("Enable Redraw Keyboard", shadowOf(notification).getContentTitle().toString());
        // Sending the content intent must start setup from the application context.
        notification.contentIntent.send();
        Host.idle();
        assertEquals(SetupActivity.class.getName(),
                shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keyboardSetUpMeanwhileShowsNoReminder() throws Exception {
        leaveSetup();
        // The keyboard is enabled after the alarm was scheduled but before it fires.
        Host.enableKeyboard(application);

        alarms().fireAlarm(reminder());
        Host.idle();

        assertNull(shadowOf(notifications()).getNotification(0));
    }

    /** A process without the consent (never given, or withdrawn) has no services: the reminder stays quiet. */
    @Test
    public void reminderArrivingWithoutConsentShowsNothing() {
        // Sent straight to the receiver in a process that never got consent, without the alarm.
        Intent show = new Intent(application, RedrawApplication.ShowEnableNotificationReceiver.class)
                .setAction("com.redraw.keyboard.action.SHOW_ENABLE_NOTIFICATION");

        application.sendBroadcast(show);
        Host.idle();

        assertNull(shadowOf(notifications()).getNotification(0));
    }
}
