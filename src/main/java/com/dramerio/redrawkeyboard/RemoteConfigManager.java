/*
 * Keeps a process-wide snapshot of Firebase Remote Config values. init must run once before
 * getInstance. The constructor installs XML defaults, applies the last activated values, starts a
 * fetch and schedules a repeating 12-hour alarm whose receiver fetches again. Each completed fetch
 * activates the fetched data, rebuilds an immutable RemoteConfigValues, swaps it into
 * currentConfig and updates an Analytics user property naming the rating dialog variant.
 */
package com.dramerio.redrawkeyboard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;

    public static void init(Context context) {
        if (instance != null) {
            // A second init throws instead of replacing the instance and its alarm.
            throw new IllegalStateException();
        }

        instance = new RemoteConfigManager(context);
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            // Calls made before init throw, so callers must run after services have started.
            throw new IllegalStateException();
        }

        return instance;
    }

    private final Context appContext;

    private final FirebaseRemoteConfig remoteConfig;

    /**
     * Replaced whole on every apply, so a reader holding one snapshot always sees one consistent
     * set of values.
     */
    private RemoteConfigValues currentConfig;

    public static class RemoteConfigValues {
        public final boolean updateDialogEnabled;

        public final String latestAppVersion;

        public final long updateDialogIntervalMinutes;

        public final boolean useReviewsRatingDialog;

        public final boolean showLoadingDialog;

        public final long loadingDialogTimeoutMillis;

        private RemoteConfigValues(boolean updateDialogEnabled, String latestAppVersion,
                                   long updateDialogIntervalMinutes, boolean useReviewsRatingDialog,
                                   boolean showLoadingDialog, long loadingDialogTimeoutMillis) {
            this.updateDialogEnabled = updateDialogEnabled;
            this.latestAppVersion = latestAppVersion;
            this.updateDialogIntervalMinutes = updateDialogIntervalMinutes;
            this.useReviewsRatingDialog = useReviewsRatingDialog;
            this.showLoadingDialog = showLoadingDialog;
            this.loadingDialogTimeoutMillis = loadingDialogTimeoutMillis;
        }
    }

    public static class AlarmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked first because the alarm fires even in processes where services did not
            // start, and there getInstance would throw.
            if (AppSettings.getInstance().getDataLibsInit()) {
                RemoteConfigManager.getInstance().fetchRemoteConfig();
            }
        }
    }

    private RemoteConfigManager(Context context) {
        appContext = context.getApplicationContext();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults must be in place before readConfigValues, so the first snapshot has values
        // before any fetch.
        remoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);

        // Read last activated config values.
        applyConfig(readConfigValues());

        // Fetch and activate updates.
        fetchRemoteConfig();

        // Schedule alarm for updating.
        scheduleRefreshAlarm();
    }

    public RemoteConfigValues getConfig() {
        return currentConfig;
    }

    private void applyConfig(RemoteConfigValues config) {
        this.currentConfig = config;

        FirebaseAnalytics.getInstance(appContext)
                .setUserProperty("ratingDialogExperiment",
                        this.currentConfig.useReviewsRatingDialog ? "reviews" : "achievement");
    }

    /**
     * Keys without a fetched value fall back to the XML defaults; keys missing there too give
     * false, an empty string or 0.
     */
    private RemoteConfigValues readConfigValues() {
        return new RemoteConfigValues(
                remoteConfig.getBoolean("b_update_app_dialog_enabled"),
                remoteConfig.getString("s_latest_app_version"),
                remoteConfig.getLong("l_update_app_dialog_interval_minutes"),
                remoteConfig.getBoolean("b_use_reviews_rating_dialog"),
                remoteConfig.getBoolean("b_show_loading_dialog"),
                remoteConfig.getLong("l_loading_dialog_timeout_millis")
        );
    }

    /**
     * With a 43,200-second cache expiration, fetches within 12 hours of the last successful one
     * are served from cache.
     */
    private void fetchRemoteConfig() {
        remoteConfig
            .fetch(12 * 60 * 60) // 12 hours
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Runs on success and failure alike; when nothing new was fetched, the re-read
                    // snapshot holds the same values.
                    remoteConfig.activateFetched();
                    applyConfig(readConfigValues());
            }});
    }

    private void scheduleRefreshAlarm() {
        Intent intent = new Intent(appContext, AlarmBroadcastReceiver.class);
        // Request code 0 and flags 0 reuse a matching PendingIntent, so rescheduling on each start
        // replaces the earlier repeating alarm instead of adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);

        long intervalMillis = chooseAlarmInterval();

        // Schedule a refresh sometime in the future.
        long startTimeMillis = System.currentTimeMillis();
        long triggerTimeMillis = startTimeMillis + intervalMillis;

        AlarmManager manager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is one interval from now; inexact repeats let the system batch
        // wake-ups, and RTC does not wake the device.
        manager.setInexactRepeating(AlarmManager.RTC, triggerTimeMillis, intervalMillis,
                alarmIntent);
    }

    /**
     * The options equal AlarmManager's day, half-day, hour, half-hour and fifteen-minute
     * intervals, largest first. With 43,200,000 ms as the refresh interval, DAY (86,400,000) is
     * too large and DAY / 2 (43,200,000) is returned.
     */
    private long chooseAlarmInterval() {
        // 86,400,000 fits in an int, so the product does not overflow before it widens to long.
        final long DAY = 24 * 60 * 60 * 1000;

        final long HOUR = 60 * 60 * 1000;

        final long[] options = {
                DAY,
                DAY / 2,
                HOUR,
                HOUR / 2,
                HOUR / 4
        };

        long refreshIntervalMillis = 12 * 60 * 60 * 1000;

        // Pick the largest option that does not exceed the refresh interval.
        for (long option : options) {
            if (option <= refreshIntervalMillis) {
                return option;
            }
        }

        // Reached only if the refresh interval were below 15 minutes (900,000 ms).
        return HOUR / 4;
    }
}
