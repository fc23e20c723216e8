package com.dramerio.tmelib.internal.advertising;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeLib;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Library-wide ad state: ad unit ids, the analytics events of every ad, and the clicks that take
 * the user out of the app.
 */
public class AdvertisingManager {

    private static final AdvertisingManager instance = new AdvertisingManager();

    private boolean skipNextInterstitial;

    public static AdvertisingManager getInstance() {
        return instance;
    }

    /**
     * A banner click leaves the app; the interstitial met on the way back is skipped.
     */
    public void onBannerClicked() {
        skipNextInterstitial = true;
    }

    /**
     * A native ad click leaves the app; the interstitial met on the way back is skipped.
     */
    public void onNativeClicked() {
        skipNextInterstitial = true;
    }

    /**
     * True once after a banner or native click.
     */
    public boolean takeInterstitialSkip() {
        boolean skip = skipNextInterstitial;
        skipNextInterstitial = false;
        return skip;
    }

    /**
     * The ad unit id of one kind of ad ("banner", "native", "interstitial", "reward") at a location
     * of an activity (its class name).
     */
    public String getAdId(String activityClassName, String kind, String location) {
        return TmeLib.getConfig().projectIdentifier + ":" + activityClassName + ":" + kind + ":" + location;
    }

    /**
     * Sends "adType-event" with the network, the placement and any extra data to the listener.
     */
    public void logEvent(TmeAdvertisingEventsListener listener, String adType, String network, String placement,
                         String event, Map<String, String> data) {
        try {
            JSONObject params = new JSONObject();
            params.put("event", adType + "-" + event);
            params.put("network", network);
            params.put("placement", placement);
            if (data != null) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
            listener.onAnalyticsEvent(params);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
