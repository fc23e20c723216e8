/*
 * Covers four system paths, each starting from a returning user. The big-picture notification
 * service builds a notification from an intent with an image URL, and a boot broadcast zeroes the
 * saved time difference. The 12-hour remote config alarm loads its values, and the daily analytics
 * receiver logs the keyboard use. Results are read from the shadow notification manager,
 * AppSettings, RemoteConfigManager and the FirebaseAnalytics log lines.
 */
package com.dramerio.redrawkeyboard.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.RemoteConfigManager;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.RemoteBigPictureNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Big-picture notification, boot receiver, remote config, analytics. */
public class SystemEventsTest extends ScreenTest {

    @Test
    public void bigPictureNotificationShowsTheServedImage() throws Exception {
        returningUser();
        // The pending intent is only carried by the notification; it is never fired here.
        PendingIntent open = PendingIntent.getActivity(application, 0, new Intent(application, MainActivity.class), 0);
        Intent intent = new RemoteBigPictureNotificationService.NotificationIntentBuilder(application)
                .setNotificationId(101).setTitle("Ocean blue").setBody("Downloaded").setPendingIntent(open)
                .setBigPictureUrl("http://127.0.0.1:8321/files/101/preview.png").build();

        // In Robolectric startService only queues the intent; the service is then built from the
        // queued intent and its start command is run by hand.
        application.startService(intent);
        Robolectric.buildIntentService(RemoteBigPictureNotificationService.class, shadowOf(application).getNextStartedService())
                .create().get().onStartCommand(intent, 0, 1);
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears only once the image is handled, so this polls id 101 up to 200
        // times at 20 ms, idling each time.
        for (int i = 0; i < 200 && shadowOf(manager).getNotification(101) == null; i++) {
            Thread.sleep(20);
            Host.idle();
        }

        Notification notification = shadowOf(manager).getNotification(101);
        assertEquals("Ocean blue", notification.extras.getString(Notification.EXTRA_TITLE));
        // EXTRA_PICTURE comes from the big-picture style's bitmap, so its presence shows that the
        // served image was used.
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void bootResetsTheTimeAnchor() throws Exception {
        returningUser();
        AppSettings.getInstance().setTimeDifference(5000L);

        // The receiver gets the boot broadcast when the looper idles.
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();

        assertEquals(0L, AppSettings.getInstance().loadTimeDifference());
    }

    @Test
    public void remoteConfigHasItsFlagsAndA12HourRefresh() throws Exception {
        returningUser();

        ShadowAlarmManager.ScheduledAlarm refresh = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // 12 hours is 12 × 60 × 60 × 1000 = 43,200,000 ms; the last alarm with that interval
            // is the one kept.
            if (alarm.getIntervalMs() == 12 * 60 * 60 * 1000L) {
                refresh = alarm;
            }
        }
        assertEquals(RemoteConfigManager.AlarmBroadcastReceiver.class.getName(),
                shadowOf(refresh.operation).getSavedIntent().getComponent().getClassName());
        // Sending the pending intent runs the refresh just as the alarm would, without moving the
        // clock.
        refresh.operation.send();
        Host.idle();

        RemoteConfigManager.RemoteConfigValues config = RemoteConfigManager.getInstance().getConfig();
        // The expected values come from the config data available to the app in this setup, and
        // they prove the refresh filled the config.
        assertEquals("1.288.18.7", config.latestAppVersion);
        assertEquals(3000L, config.loadingDialogTimeoutMillis);
    }

    @Test
    public void dailyAlarmReportsTheKeyboardUse() throws Exception {
        returningUser();
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = "com.example.chat";
        // Opening the keyboard once makes keyboardOpenCount 1 for the daily report.
        new Host.Keyboard(Robolectric.setupActivity(Activity.class), editorInfo);
        // Clearing the log drops the setup's events, so only the receiver's output is searched.
        ShadowLog.clear();

        new Analytics.DailyAlarmReceiver().onReceive(application, new Intent());

        StringBuilder events = new StringBuilder();
        // Messages under the FirebaseAnalytics tag are joined with newlines, so each contains
        // check covers them all.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.append(item.msg).append('\n');
        }
        // The joined log is passed as the failure message, so a failed check prints what was
        // logged.
        assertTrue(events.toString(), events.toString().contains("event openKeyboard Bundle[{keyboardOpenCount=1}]"));
        assertTrue(events.toString().contains("event keyboardUsedToday"));
    }
}
