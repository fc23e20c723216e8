package com.dramerio.tmelib.internal.advertising.interstitials;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdvertisingError;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;

import java.util.HashMap;
import java.util.Map;

/**
 * An interstitial of one ad network, loaded for its activity and shown once at a placement of the
 * app; the activity hears of its load results and its dismissal.
 */
public abstract class TMEInterstitial {

    public enum States {
        idle, loading, loaded, showing, closed, failed, invalid
    }

    protected final String network;
    protected final String id;
    protected final TmeAppCompatActivity activity;
    protected String placementId;
    protected int loadAttempts;
    protected States state = States.idle;

    private final TmeAdvertisingEventsListener listener;
    private TmeInterstitialCallback callback;

    public TMEInterstitial(String network, String id, InterstitialConfig config, TmeAppCompatActivity activity,
                           TmeAdvertisingEventsListener listener) {
        this.network = network;
        this.id = id;
        this.activity = activity;
        this.listener = listener;
    }

    public States getState() {
        return state;
    }

    public void load() {
        logEvent("load");
    }

    /**
     * Called with the network's error code after a failed load.
     */
    public abstract void onError(int errorCode);

    /**
     * Shows the loaded ad at the app's placement; callback (may be null) hears onShow now and
     * onDismissed and onClosed when the ad is closed.
     */
    public void show(String placement, TmeInterstitialCallback callback) {
        state = States.showing;
        this.callback = callback;
        HashMap<String, String> data = new HashMap<>();
        data.put("location", placement);
        logEventWithData("show-request", data);
        if (callback != null)
            callback.onShow();
    }

    public void destroy() {
        callback = null;
    }

    protected void onLoaded() {
        state = States.loaded;
        logEvent("loaded");
        activity.onInterstitialLoaded(this);
    }

    protected void onLoadFailed(AdvertisingError error) {
        state = States.failed;
        HashMap<String, String> data = new HashMap<>();
        data.put("errorCode", "" + error.getCode());
        data.put("error", error.getMessage());
        logEventWithData("failed", data);
        onError(error.getCode());
        activity.onInterstitialLoadFailed(this);
    }

    protected void onClicked() {
        logEvent("click");
    }

    protected void onDismissed() {
        TmeInterstitialCallback closedCallback = callback;
        state = States.closed;
        logEvent("dismissed");
        activity.onInterstitialDismissed(this);
        if (closedCallback != null) {
            closedCallback.onDismissed();
            closedCallback.onClosed();
        }
    }

    protected void logEvent(String event) {
        logEventWithData(event, null);
    }

    private void logEventWithData(String event, Map<String, String> data) {
        if (data == null)
            data = new HashMap<>();
        data.put("id", id);
        AdvertisingManager.getInstance().logEvent(listener, "interstitial", network, placementId, event, data);
    }
}
