/*
 * Checks the daily chest on the main screen and the reminder that leads back to it. One test opens
 * the small chest and then the big chest twice over and expects one day's coins only. The other
 * fires the scheduled reward alarm, opens the notification it posts, and starts the screen that
 * notification requests.
 */
package com.dramerio.redrawkeyboard.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Daily chest, reward reminders. */
public class DailyChestTest extends RewardAppTest {

    @Test
    public void tappingTheChestGivesTheDailyCoinsOncePerDay() throws Exception {
        returningUser();
        MainActivity main = openMain();
        int daily = application.getResources().getInteger(R.integer.reward_daily_value);

        // Two full rounds of small chest then big chest; the second must add nothing.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.image_chest).performClick();
            wait(3000);
            main.findViewById(R.id.big_chest_view).performClick();
            wait(5000);
        }

        // The balance must equal one daily value, so the returning user is expected to start at
        // zero coins.
        assertEquals(daily, AppSettings.getInstance().getAvailableCoins());
        assertTrue(DailyRewardManager.getInstance().getMillisUntilReward(false) > 0);
    }

    @Test
    public void dailyAlarmNotifiesAndTheNotificationOpensTheChest() throws Exception {
        returningUser();
        AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Only alarms whose pending intent carries this action are fired.
            if ("com.redraw.keyboard.action.DAILY_REWARD_BECAME_AVAILABLE".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        wait(100);
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        shown.contentIntent.send();
        wait(100);

        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The intent carries daily_reward set to true, and the screen started from it must show
        // the big chest.
        assertTrue(opened.getBooleanExtra("daily_reward", false));
        MainActivity main = (MainActivity) Host.start(opened).get();
        wait(5000);
        assertTrue(main.findViewById(R.id.big_chest_view).isShown());
    }
}
