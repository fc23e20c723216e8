/*
 * Routes Tag Manager tag variables to screen or event callbacks and formats debug log lines for
 * those calls. executeTag reads and removes "eventName". It sends "openScreen" with a non-empty
 * "screenName" to the ScreenTracker, and every other event name with the remaining map to the
 * EventTracker. Any exception, including a non-String eventName or screenName, is logged under the
 * caller's tag and not thrown.
 */
package com.dramerio.redrawkeyboard.analytics;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagManagerHelper {
    public interface ScreenTracker {
        void trackScreen(String path);
    }

    public interface EventTracker {
        void trackEvent(String event, Map<String, Object> params);
    }

    public static void executeTag(Map<String, Object> variables, ScreenTracker screenTracker,
            EventTracker eventTracker, String tag) {
        try {
            String event = (String) variables.get("eventName");
            if (event == null) {
                return;
            }
            // This changes the caller's map, so trackEvent receives the parameters without
            // eventName.
            variables.remove("eventName");

            if (event.equals("openScreen")) {
                String path = (String) variables.get("screenName");
                // A missing or empty screen name drops the event without any log.
                if (!TextUtils.isEmpty(path)) {
                    screenTracker.trackScreen(path);
                }
            } else {
                eventTracker.trackEvent(event, variables);
            }
        } catch (Exception e) {
            Log.e(tag, "Error while executing tag.", e);
        }
    }

    public static void logTrackEvent(String tag, String event, Map<String, Object> params) {
        Log.d(tag, "trackEvent: " + event + " " + describeParams(params));
    }

    public static void logTrackScreen(String tag, String screenName) {
        Log.d(tag, "trackScreen: " + screenName);
    }

    /**
     * Lists entries in map iteration order, e.g. {a=1, b=x} gives "(a=1; b=x)"; null or empty
     * gives "".
     */
    private static String describeParams(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        List<String> paramStrings = new ArrayList<>();
        for (String key : params.keySet()) {
            paramStrings.add(key + "=" + params.get(key));
        }

        return "(" + TextUtils.join("; ", paramStrings) + ")";
    }
}
