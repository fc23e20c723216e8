/*
 * Passes Google Tag Manager custom-tag calls on to a Facebook AppEventsLogger. execute hands the
 * tag variables to TagManagerHelper.executeTag, which calls back trackScreen for "openScreen" and
 * trackEvent for other events. The logger is a static field filled by initialize, which Analytics
 * calls in its constructor, so that call must come before any tag runs.
 */
package com.dramerio.redrawkeyboard.analytics;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tagmanager.CustomTagProvider;

import java.util.Map;

@Keep
public class FacebookAnalyticsTagProvider implements CustomTagProvider,
        TagManagerHelper.ScreenTracker, TagManagerHelper.EventTracker {
    private static final String TAG = FacebookAnalyticsTagProvider.class.getSimpleName();

    private static AppEventsLogger sLogger;

    public static void initialize(AppEventsLogger logger) {
        sLogger = logger;
    }

    @Override
    public void execute(Map<String, Object> variables) {
        TagManagerHelper.executeTag(variables, this, this, TAG);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> variables) {
        TagManagerHelper.logTrackEvent(TAG, eventName, variables);
        sLogger.logEvent(eventName, bundleWithJustStringsAndIntegers(variables));
    }

    @Override
    public void trackScreen(String path) {
        TagManagerHelper.logTrackScreen(TAG, path);

        Bundle params = new Bundle();
        params.putString("screenName", path);
        sLogger.logEvent("openScreen", params);
    }

    /**
     * Integers stay ints and any other value is stored as its toString, e.g. a Long 5 becomes "5";
     * a null value throws, which executeTag catches and logs.
     */
    private Bundle bundleWithJustStringsAndIntegers(Map<String, Object> variables) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : variables.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) entry.getValue());
            } else {
                bundle.putString(entry.getKey(), entry.getValue().toString());
            }
        }
        return bundle;
    }

    public static void logPushNotificationOpen(Bundle bundle) {
        sLogger.logPushNotificationOpen(bundle);
    }
}
