/*
 * Sends app events to Firebase Analytics and to a Kinesis stream, and keeps keyboard usage
 * counters in a private SharedPreferences file. It is a process-wide singleton: initialize must
 * run exactly once with the Application before any getInstance call, and breaking either order
 * throws IllegalStateException. Construction also gives FacebookAnalyticsTagProvider its logger
 * and registers two inexact daily alarms, near 23:00 and 11:00. Their DailyAlarmReceiver reports
 * the counters that markKeyboardOpened and the record methods have built up, then clears them.
 */
package com.dramerio.redrawkeyboard.analytics;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.language.LanguageManager;
import com.dramerio.tmelib.internal.kinesis.KinesisFactory;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
    /**
     * Set only by initialize and never reset, so the object lives for the rest of the process.
     */
    private static Analytics instance;
    private final FirebaseAnalytics firebaseAnalytics;

    private final Context appContext;
    private final SharedPreferences preferences;

    public static void initialize(Application application) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new Analytics(application);
    }

    public static Analytics getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    private Analytics(Application application) {
        // FacebookAnalyticsTagProvider keeps this logger in a static field that its tracking
        // methods dereference, so it has to be set before any tag fires.
        FacebookAnalyticsTagProvider.initialize(AppEventsLogger.newLogger(application));
        appContext = application.getApplicationContext();
        // This file holds the last-use timestamp and the counters that DailyAlarmReceiver reads
        // and then removes.
        preferences = application.getSharedPreferences("AnalyticsSavedState", Context.MODE_PRIVATE);
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        // The alarms are re-registered on every process start; because the PendingIntents match,
        // each new registration replaces the earlier alarm instead of adding a new one.
        scheduleDailyAlarms();
    }

    public void logEvent(String event) {
        logEventWithParams(event, null);
    }

    /**
     * Firebase gets the bundle as it is, while Kinesis gets a String map; a null value becomes the
     * text "null", and a null bundle gives an empty map.
     */
    public void logEventWithParams(String event, Bundle bundle) {
        firebaseAnalytics.logEvent(event, bundle);

        Map<String, String> params = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                params.put(key, value != null ? value.toString() : "null");
            }
        }

        KinesisFactory.tagEvent("tme-user-events", event, params);
    }

    /**
     * Goes only to Kinesis, not to Firebase; id and pos are turned into decimal strings.
     */
    public void logViewStoreItem(String source, int id, String mode, int pos) {
        KinesisFactory.tagEvent("tme-user-events", "ViewStoreItem",
                new KinesisFactory.ParamValue("themeId", "" + id),
                new KinesisFactory.ParamValue("Preview", mode),
                new KinesisFactory.ParamValue("pos", "" + pos),
                new KinesisFactory.ParamValue("Source", source));
    }

    public void logViewRewardLockedStoreItem(String source, int id, String mode, int pos) {
        KinesisFactory.tagEvent("tme-user-events", "ViewRewardLockedStoreItem",
                new KinesisFactory.ParamValue("themeId", "" + id),
                new KinesisFactory.ParamValue("Preview", mode),
                new KinesisFactory.ParamValue("pos", "" + pos),
                new KinesisFactory.ParamValue("Source", source));
    }

    public void logInAppPurchase(String skuId) {
        Bundle params = new Bundle();
        params.putString("itemSku", skuId);
        logEventWithParams("inAppPurchase", params);
    }

    /**
     * Each element gets a trailing slash after a leading root slash, e.g. ("store", "themes")
     * gives "/store/themes/" and no elements gives "/".
     */
    public String joinPath(String... elements) {
        String path = "/";

        for (String element : elements) {
            path += element + "/";
        }

        return path;
    }

    public String joinPathList(List<String> parts) {
        return joinPath(parts.toArray(new String[parts.size()]));
    }

    private void logScreenName(String path) {
        Bundle params = new Bundle();
        params.putString("screenName", path);
        logEventWithParams("openScreen", params);
    }

    public void logScreenPath(String... elements) {
        logScreenName(joinPath(elements));
    }

    public void logScreenPathList(List<String> parts) {
        logScreenPath(parts.toArray(new String[parts.size()]));
    }

    public void logNotificationOpen(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("notificationName", name);

        Analytics.getInstance().logEventWithParams("openNotification", bundle);
    }

    public void logNotificationShown(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("notificationName", name);

        Analytics.getInstance().logEventWithParams("showNotification", bundle);
    }

    /**
     * Stores the open time that DailyAlarmReceiver checks to decide whether the keyboard was used
     * recently, and bumps the open counter.
     */
    public void markKeyboardOpened(String pkg) {
        Bundle params = new Bundle();
        params.putString("packageName", pkg);

        preferences.edit().putLong("keyboard.last_use_timestamp", System.currentTimeMillis()).apply();

        incrementCounter("keyboard.opened_count");
    }

    public void recordAchievementClaimed() {
        incrementCounter("keyboard.games.claimed_achievements_count");
    }

    public void recordThemeApplied() {
        incrementCounter("keyboard.themes.apply_theme_count");
    }

    public void recordThemeCreated() {
        incrementCounter("keyboard.themes.create_theme_count");
    }

    public void recordStoreOpened() {
        incrementCounter("keyboard.themes.open_store_count");
    }

    public void recordTranslateUse() {
        incrementCounter("keyboard.translate_use_count");
    }

    /**
     * A missing key counts as 0, so each counter starts again at 1 after the receiver removes it.
     */
    private void incrementCounter(String counterName) {
        int counter = preferences.getInt(counterName, 0);
        preferences.edit().putInt(counterName, counter + 1).apply();
    }

    /**
     * Both alarms use the same intent, so the different request codes 0 and 1 are what keep them
     * as two separate PendingIntents; with one code, the 11:00 alarm would replace the 23:00 one.
     * The interval is 24 hours, and RTC does not wake the device.
     */
    private void scheduleDailyAlarms() {
        Intent intent = new Intent(appContext, Analytics.DailyAlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                nextTriggerMillis(23, 0, 0),
                86400000L,
                PendingIntent.getBroadcast(appContext, 0, intent, 0));
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                nextTriggerMillis(11, 0, 0),
                86400000L,
                PendingIntent.getBroadcast(appContext, 1, intent, 0));
    }

    /**
     * Returns today's given time of day, or tomorrow's if it has already passed; e.g. at 14:30,
     * (11,0,0) gives tomorrow 11:00 and (23,0,0) gives today 23:00. Milliseconds keep the current
     * value.
     */
    private static long nextTriggerMillis(int hour, int minute, int second) {
        Calendar dayTriggerTime = GregorianCalendar.getInstance();
        dayTriggerTime.set(Calendar.HOUR_OF_DAY, hour);
        dayTriggerTime.set(Calendar.MINUTE, minute);
        dayTriggerTime.set(Calendar.SECOND, second);

        long dayTriggerTimeMillis = dayTriggerTime.getTimeInMillis();
        if (dayTriggerTimeMillis < System.currentTimeMillis()) {
            dayTriggerTime.add(Calendar.DATE, 1);
            dayTriggerTimeMillis = dayTriggerTime.getTimeInMillis();
        }

        return dayTriggerTimeMillis;
    }

    public static class DailyAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final AppSettings appSettings = AppSettings.getInstance();
            // Returns before the clearing step, so the counters keep growing until a run where
            // data libraries are initialised.
            if (!appSettings.getDataLibsInit()) {
                return;
            }

            Analytics analytics = getInstance();
            SharedPreferences preferences = analytics.preferences;

            // No timestamp means the keyboard has not been opened since the last clear, so nothing
            // is reported and any counters stay in place.
            if (!analytics.preferences.contains("keyboard.last_use_timestamp")) {
                return;
            }
            long lastUseDelta = System.currentTimeMillis() - preferences.getLong("keyboard.last_use_timestamp", 0L);
            // Only opens within the last 11 hours are reported; e.g. opened at 09:00, the 11:00
            // alarm reports, but an open at 10:00 is 13 hours old at 23:00 and is cleared without
            // a report.
            if (lastUseDelta < 11 * DateUtils.HOUR_IN_MILLIS) {
                Bundle bundle = new Bundle();
                bundle.putInt("translateUseCount", preferences.getInt("keyboard.translate_use_count", 0));
                bundle.putInt("claimedAchievementsCount", preferences.getInt("keyboard.games.claimed_achievements_count", 0));
                bundle.putInt("createThemeCount", preferences.getInt("keyboard.themes.create_theme_count", 0));
                bundle.putInt("applyThemeCount", preferences.getInt("keyboard.themes.apply_theme_count", 0));
                bundle.putInt("openStoreCount", preferences.getInt("keyboard.themes.open_store_count", 0));

                bundle.putBoolean("docsIsSignedIn", GoogleApiHelper.getInstance().isDriveConnected());
                bundle.putBoolean("autoCorrectEnabled", AppSettings.getInstance().getAutoCorrect());
                bundle.putBoolean("predictionsEnabled", AppSettings.getInstance().getPredictions());
                bundle.putBoolean("swipeEnabled", AppSettings.getInstance().getSwipe());
                // The size is scaled by 100 and truncated, e.g. 1.25 becomes 125.
                bundle.putInt("keyboardSize", (int) (AppSettings.getInstance().getKeyboardSize() * 100));

                bundle.putString("keyboardLanguages", getKeyboardLanguages());

                analytics.logEventWithParams("keyboardUsedToday", bundle);

                Bundle openBundle = new Bundle();
                openBundle.putInt("keyboardOpenCount", preferences.getInt("keyboard.opened_count", 0));
                analytics.logEventWithParams("openKeyboard", openBundle);
            }

            // Clearing runs whether or not a report was sent, so each alarm period counts from
            // zero.
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("keyboard.last_use_timestamp");
            editor.remove("keyboard.games.claimed_achievements_count");
            editor.remove("keyboard.themes.apply_theme_count");
            editor.remove("keyboard.themes.create_theme_count");
            editor.remove("keyboard.themes.open_store_count");
            editor.remove("keyboard.translate_use_count");
            editor.remove("keyboard.docs.is_signed_in");
            editor.remove("keyboard.opened_count");
            editor.apply();
        }

        /**
         * Joins the saved locales with single spaces and no trailing space; an empty list gives
         * "".
         */
        private String getKeyboardLanguages() {
            List<LanguageItem> languages = LanguageManager.getInstance().getSavedLanguages();

            String joinedLanguages = "";
            for (int i = 0; i < languages.size(); i++) {
                LanguageItem langItem = languages.get(i);
                joinedLanguages += langItem.getLocale();

                if (i < languages.size() - 1) {
                    joinedLanguages += " ";
                }
            }

            return joinedLanguages;
        }
    }
}
