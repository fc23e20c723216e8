/*
 * Starts the keyboard app's process-wide services, but only in the main process. On first run, the
 * SIM and network country codes are looked up on background threads and compared with
 * COUNTRY_CODES. A match posted to the main thread within 50 ms marks the user and starts
 * services; later launches, once the persisted flag is set, start services directly. Starting
 * services also registers a tracker that counts started activities, and its foreground and
 * background transitions cancel or arm a one-minute alarm that posts an enable-keyboard
 * notification through ShowEnableNotificationReceiver. Flags set at the end of initServices and
 * initCoreComponents make later calls return early once a run has finished.
 */
package com.dramerio.redrawkeyboard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amazonaws.regions.Regions;
import com.android.inputmethod.latin.config.KeyboardConfig;
import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.JobManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.parse.Parse;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.setup.SetupActivity;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.inputmethod.SettingsBridge;
import com.dramerio.redrawkeyboard.jobs.CheckParseSignInJobCreator;
import com.dramerio.redrawkeyboard.language.LanguageManager;
import com.dramerio.redrawkeyboard.likes.ThemeLikesManager;
import com.dramerio.redrawkeyboard.pushes.RedrawPushTokenService;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.reward.RewardSyncManager;
import com.dramerio.redrawkeyboard.sounds.SoundManager;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeController;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.NotificationChannels;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.internal.kinesis.KinesisFactory;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class RedrawApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {
    private StartListener startListener;
    /**
     * True from the first started activity until the last one stops, as kept by onAppForeground
     * and onAppBackground; it stays false until initServices registers the tracker.
     */
    public boolean inForeground;
    /**
     * Set only after the whole body of initServices finishes, so a call that throws partway leaves
     * it false and a later call starts over.
     */
    private boolean servicesStarted;
    private boolean coreInitialized;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Null until initServices runs; ShowEnableNotificationReceiver treats null as a reason to skip
     * both of its actions.
     */
    private ForegroundTracker activityTracker;
    /**
     * Created on the main thread in detectCountry, so matches found on worker threads are applied
     * on the main thread.
     */
    private Handler mainHandler;
    /**
     * Written and read only on the main thread; once the 50 ms timer sets it, later country
     * matches are ignored.
     */
    private boolean delayElapsed;

    @Override
    public void onCreate() {
        super.onCreate();

        // Secondary processes skip all setup, settings included; an empty name from
        // readProcessName also counts as not main.
        if (!isMainProcess()) return;

        // We have to initialize settings before proceeding.
        AppSettings.initialize(this);

        // Settings must exist before the keyboard config provider is wired, because the bridge
        // wraps the settings instance.
        KeyboardConfig.setProvider(new SettingsBridge(AppSettings.getInstance()));

        // initServices persists this flag, so after one start later launches skip country
        // detection and start services synchronously here.
        if (!AppSettings.getInstance().getDataLibsInit()) {
            detectCountry();
        } else {
            initServices();
        }
    }

    private void detectCountry() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        mainHandler = new Handler();

        // The SIM and network lookups run as two independent tasks, and either may post a match; a
        // second post still calls markUserEu, but initServices returns at once because
        // servicesStarted is set.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String simCountryCode = null;
                if (telephonyManager != null) {
                    simCountryCode = telephonyManager.getSimCountryIso();
                }

                // Without a SIM country (no SIM, or an empty string), this task ends without
                // posting anything.
                if (TextUtils.isEmpty(simCountryCode)) return;

                // The comparison is exact and case-sensitive: a lowercase code such as "br"
                // matches, while "BR" would not.
                for (final String countryCode : COUNTRY_CODES) {
                    if (simCountryCode.equals(countryCode)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Matches that arrive after the 50 ms timer has fired are dropped.
                                // If neither lookup answers in time, this method starts nothing
                                // and the persisted flag stays unset for the next launch.
                                if (!delayElapsed) {
                                    AppSettings.getInstance().markUserEu();
                                    initServices();
                                }
                            }
                        });
                        break;
                    }
                }
            }
        });

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String simCountryCode = null;
                if (telephonyManager != null) {
                    simCountryCode = telephonyManager.getNetworkCountryIso();
                }

                if (TextUtils.isEmpty(simCountryCode)) return;

                for (final String countryCode : COUNTRY_CODES) {
                    if (simCountryCode.equals(countryCode)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!delayElapsed) {
                                    AppSettings.getInstance().markUserEu();
                                    initServices();
                                }
                            }
                        });
                        break;
                    }
                }
            }
        });

        // Posted to the same main-thread queue as the match results, so the flag and the checks on
        // it are ordered by that queue.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayElapsed = true;
            }
        }, 50);
    }

    public void initServices() {
        if (servicesStarted) return;

        // The listener is told before any SDK starts, so its onReady runs ahead of the setup
        // below.
        if (startListener != null) {
            startListener.onReady();
        }

        initCoreComponents();

        // Persisted before the SDKs start, so a launch that throws below still skips country
        // detection next time.
        AppSettings.getInstance().setDataLibsInit(true);

        activityTracker = new ForegroundTracker();
        // The tracker is registered only here, so foreground tracking and the enable-keyboard
        // notification flow exist only in processes that started services.
        registerActivityLifecycleCallbacks(activityTracker);

        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        RewardSyncManager.init(this);

        // Job scheduling
        JobManager.create(this).addJobCreator(new CheckParseSignInJobCreator());

        // Configure Firebase
        FirebaseApp.initializeApp(this);
        // RemoteConfigManager.init throws on a second call, so this line must not run twice;
        // servicesStarted guards that after a complete run.
        RemoteConfigManager.init(this);

        // The application id, client key and server address come from string resources.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getResources().getString(R.string.custom_app_id))
                .clientKey(getResources().getString(R.string.custom_client_key))
                .server(getResources().getString(R.string.custom_server))
                .build());

        // The push-token service starts only when Play services are available; GoogleApiHelper is
        // ready because initCoreComponents ran above.
        if (GoogleApiHelper.getInstance().isPlayServiceAvailable()) {
            startService(new Intent(this, RedrawPushTokenService.class));
        }

        // Initialize Tme Lib
        TmeLib.initialize(this, new TmeLib.ConfigBuilder()
                .setExportId(16964)
                .setThemeId(25397)
                .setStore("googleplay")
                .setPlatform("timmy")
                .setProjectIdentifier("redraw")
                .setBuildVersion(7)
                .addAdMobTestDevice("998E203F725D04B2F3E08DB8313E5974")
                .addAdMobTestDevice("806E5181FDA9BA4B7BC8F055696EC60A")
                .addFacebookTestDevice("4af8924fd01284582ae1ac516f9b957d")
                .addFacebookTestDevice("daf9aa59b69e47abb8e1767c4ee69975")
                .addFacebookTestDevice("92c6bef38a94b7a84b90e49b6252ee0d")
                .addFacebookTestDevice("ga0RGNYHvNM5d0SLGQfpQWAPGJ8=")
                .setBuildVersion(7)
                .setProjectIdentifier("com.redraw.keyboard.theme.lovekeyboard20182")
                .build());

        // Ad-library analytics events are forwarded through AnalyticsEventListener to
        // KinesisFactory, which is set up a few lines below.
        TmeLib.addAdvertisingEventsListener(new AnalyticsEventListener());

        // This only turns ads off; when the setting is false, nothing here turns them back on.
        if (AppSettings.getInstance().getNoAds()) {
            TmeLib.setAdsEnabledGlobally(false);
        }

        KinesisFactory.setup(this.getApplicationContext(), getString(R.string.aws_cognito_id), Regions.US_EAST_1);

        servicesStarted = true;
    }

    /**
     * Guarded by its own flag, so it can run on its own before initServices, and the later call
     * from initServices then returns at once.
     */
    public void initCoreComponents() {
        if (coreInitialized) return;

        // Initialized before the managers; initServices later calls GoogleApiHelper.getInstance.
        GoogleApiHelper.initialize(this);

        StoreManager.init(this);
        Analytics.initialize(this);
        SoundManager.init(this);
        CustomThemeManager.init(this);
        CustomThemeController.init(this);
        ThemeManager.init(this);
        StickerManager.init(this);
        ThemeLikesManager.init(this);
        LanguageManager.init(this);
        DailyRewardManager.init(this);
        FontManager.init(this);

        NotificationChannels.createNotificationChannels(this);

        coreInitialized = true;
    }

    public void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }

    public void clearStartListener() {
        this.startListener = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Forwards the failure only when a default handler has been stored; otherwise nothing
        // happens here.
        if (this.defaultExceptionHandler != null) {
            this.defaultExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Counts activities between their start and stop callbacks; a count rising from 0 to 1 means
     * foreground, and one falling to 0 means background. Example: A starts (1, foreground), B
     * starts (2), A stops (1), B stops (0, background).
     */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {

        private int activeCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activeCount++;

            if (activeCount == 1) {
                onAppForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Clamped at zero, so a stop for an activity started before registration cannot drive
            // the count negative and swallow the next foreground transition.
            activeCount = Math.max(activeCount - 1, 0);

            if (activeCount == 0) {
                onAppBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        public boolean hasActiveActivity() {
            return activeCount > 0;
        }
    }

    /**
     * Clears any pending enable-keyboard alarm and any visible enable-keyboard notification while
     * the user is in the app.
     */
    private void onAppForeground() {
        inForeground = true;
        DailyRewardManager.getInstance().startReceiver();
        ShowEnableNotificationReceiver.cancelEnableNotification(this);
        Analytics.getInstance().logEvent("appOpened");
    }

    /**
     * Arms the one-minute enable-keyboard alarm; scheduleEnableNotification skips this when the
     * keyboard is already set up.
     */
    private void onAppBackground() {
        inForeground = false;
        DailyRewardManager.getInstance().stopReceiver();
        ShowEnableNotificationReceiver.scheduleEnableNotification(this);
    }

    /**
     * Lowercase two-letter codes that detectCountry compares with the SIM and network country ISO;
     * only membership matters, not order.
     */
    private static final String[] COUNTRY_CODES = new String[]{
            "in", "id", "ph", "br", "mx", "ar", "pk", "us",
            "co", "bd", "vn", "ng", "my", "eg",
            "th", "za", "pe", "ec", "do",
            "tr", "ir", "dz", "ru", "mm", "ke",
            "ma", "cl", "tz", "iq", "gt", "np",
            "bo", "hn", "pa", "ve", "jm",
            "lk", "sa", "ua", "py", "gh",
            "ni", "sv", "cm", "ci", "kz",
            "sn", "uz", "cr", "ae", "mz",
            "ug", "il", "az", "uy", "sy",
            "tn", "kg", "zw", "sd",
            "lb", "tw", "jo", "zm", "kh",
            "na", "la", "qa", "sg", "by",
            "bj", "cg", "kw", "ca", "rs",
            "ge", "ga", "tj", "ao", "af",
            "ly", "ht", "mg", "et", "om",
            "tg", "mn", "au", "ye", "hk",
            "so", "mu", "ml", "bw", "tt",
            "ne", "cu", "kr", "ba", "md",
            "fj", "bf", "rw", "gy",
            "jp", "ch", "nz", "bz",
            "sr", "sl", "cd", "am",
            "mr", "re", "lr", "gn", "no", "bt",
            "tl", "bh", "mw", "gp",
            "cn", "pr", "mv", "gm",
            "al", "pf", "mk", "pg",
            "bi", "ls", "bs", "bn",
            "cv", "ws", "sz", "vu",
            "me", "ss", "sb",
            "sc", "gq", "tm", "ag", "gw", "gd", "nc",
            "ai", "mo", "ki", "dj", "is", "dm", "cf", "fm", "pw",
            "bb", "to", "ky", "kn", "mh", "st", "ad", "ms", "ck",
            "vc", "bm", "tv", "aw", "as", "km", "wf",
            "gl", "td"};

    private boolean isMainProcess() {
        // Any failure yields an empty name, which never equals the package name, so setup is
        // skipped.
        return readProcessName().equals(getPackageName());
    }

    private String readProcessName() {
        try {
            int pid = Process.myPid();
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) return "";

            // A null list, or any other exception, ends in the catch below with an empty name.
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
            // Ignored
        }

        return "";
    }

    /**
     * Notified at the start of each initServices run that passes the servicesStarted guard.
     */
    public interface StartListener {
        void onReady();
    }

    /**
     * Handles both the delayed alarm that posts the enable-keyboard notification and the tap on
     * that notification, applying the same guards to each.
     */
    public static class ShowEnableNotificationReceiver extends BroadcastReceiver {
        public static void cancelEnableNotification(Context context) {
            // Id 0 is the notification id that onReceive posts.
            NotificationManagerCompat.from(context).cancel(0);
            // Same action as the scheduled alarm, so that the PendingIntents match.
            Intent receiverIntent = new Intent(context, ShowEnableNotificationReceiver.class);
            receiverIntent.setAction(ACTION_SHOW_ENABLE_NOTIFICATION);
            // Request code 0, the same component and the same action produce a PendingIntent equal
            // to the scheduled one, which AlarmManager.cancel needs in order to find the alarm.
            PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 0,
                    receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) am.cancel(receiverPendingIntent);
        }

        public static void scheduleEnableNotification(Context context) {
            // No alarm is set when the keyboard is already ready.
            if (AppUtils.isImeReady(context)) return;

            Intent receiverIntent = new Intent(context, ShowEnableNotificationReceiver.class);
            receiverIntent.setAction(ACTION_SHOW_ENABLE_NOTIFICATION);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, and set with a matching
            // PendingIntent replaces the earlier alarm, so repeated backgrounding keeps a single
            // alarm.
            PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 0,
                    receiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake a sleeping device: the broadcast fires 60,000 ms after the app
            // goes to background, or later once the device wakes.
            if (am != null) am.set(AlarmManager.RTC, System.currentTimeMillis() + (1000 * 60 * 1), receiverPendingIntent); // 1 min
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.isImeReady(context)) return;
            RedrawApplication app = (RedrawApplication) context.getApplicationContext();
            // A null tracker means services did not start in this process, and an active activity
            // means the user is in the app. In either case both actions are ignored, including a
            // tap on an existing notification.
            if (app.activityTracker == null || app.activityTracker.hasActiveActivity()) return;
            if (intent.getAction() == null) return;

            switch (intent.getAction()) {
                case ACTION_SHOW_ENABLE_NOTIFICATION:
                    Analytics.getInstance().logNotificationShown("enableKeyboard");

                    Intent launchIntent = new Intent(context, ShowEnableNotificationReceiver.class);
                    launchIntent.setAction(ACTION_OPEN_ENABLE_NOTIFICATION);
                    // The tap comes back through this receiver with request code 5628, distinct
                    // from the alarm's 0, so the open is logged before SetupActivity launches.
                    PendingIntent pendingLaunchIntent = PendingIntent.getBroadcast(context,
                            5628, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    String text = context.getString(R.string.enable_notification_text);
                    Bitmap firePicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.push_notif);
                    NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle().bigPicture(firePicture);
                    notificationStyle.setSummaryText(text);

                    // Uses channel "general_channel_id" and defaults 3, the sum of DEFAULT_SOUND
                    // (1) and DEFAULT_VIBRATE (2); notification id 0 lets cancelEnableNotification
                    // remove it.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "general_channel_id")
                            .setSmallIcon(R.drawable.ic_logo_white)
                            .setContentTitle(context.getString(R.string.enable_notification_title))
                            .setDefaults(3)
                            .setContentIntent(pendingLaunchIntent)
                            .setContentText(text)
                            .setStyle(notificationStyle);

                    NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
                    managerCompat.notify(0, notificationBuilder.build());

                    break;
                case ACTION_OPEN_ENABLE_NOTIFICATION:
                    Analytics.getInstance().logNotificationOpen("enableKeyboard");

                    Intent intent1 = new Intent(context, SetupActivity.class);
                    // NEW_TASK is needed because a receiver's context is not an Activity;
                    // SINGLE_TOP reuses SetupActivity when it is already on top.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent1);
                    break;
            }
        }

        private static final String ACTION_SHOW_ENABLE_NOTIFICATION = "com.redraw.keyboard.action.SHOW_ENABLE_NOTIFICATION";

        private static final String ACTION_OPEN_ENABLE_NOTIFICATION = "com.redraw.keyboard.action.OPEN_ENABLE_NOTIFICATION";
    }

    public static class AnalyticsEventListener extends TmeAdvertisingEventsListener {
        @Override
        public void onAnalyticsEvent(JSONObject params) {
            // Each ad-library analytics event is passed unchanged to KinesisFactory under the name
            // "tme-user-events".
            KinesisFactory.tagEvent("tme-user-events", params);
        }
    }
}
