package com.dramerio.tmelib;

import org.json.JSONObject;

/**
 * Receives the analytics events of the ad library (loads, impressions, clicks, failures).
 */
public abstract class TmeAdvertisingEventsListener {

    public abstract void onAnalyticsEvent(JSONObject params);
}
