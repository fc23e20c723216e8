/*
 * Base of per-network native ads. It holds what an ad needs to build its view (layout id, target
 * view group, context, ad unit id) and reports each step as a "native-…" analytics event through
 * AdvertisingManager, so load gives "native-load" with the network and placement. Unlike banners,
 * it has no handler or reload timer.
 */
package com.dramerio.tmelib.internal.advertising.nativeads;

import android.content.Context;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;

import java.util.Map;

/**
 * A native ad of one ad network, inflated from layout into rootView.
 */
public abstract class TMENative {

    public enum States {
        idle, loading, loaded, failed
    }

    public interface LoadListener {
        void onAdLoaded(TMENative nativeAd);

        void onAdFailed(String network, AdError2 error);
    }

    protected final String network;
    protected final int layout;
    protected final ViewGroup rootView;
    protected final Context context;
    protected final String adId;
    protected final String placement;
    protected States state = States.idle;
    /**
     * TMENativeHelper sets this before calling load; it is protected so that subclasses can report
     * onAdLoaded or onAdFailed through it.
     */
    protected LoadListener loadListener;

    private final TmeAdvertisingEventsListener listener;

    /**
     * A native ad is loaded once; autoReloadInterval is kept by banners only.
     */
    public TMENative(String network, int layout, ViewGroup rootView, Context context, String id, int autoReloadInterval,
                     NativeConfig config, TmeAdvertisingEventsListener listener, String placement) {
        this.network = network;
        this.layout = layout;
        this.rootView = rootView;
        this.context = context;
        this.adId = id;
        this.listener = listener;
        this.placement = placement;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Only logs "native-load"; nothing is fetched at this level.
     */
    public void load() {
        logEvent("load");
    }

    public abstract void display();

    /**
     * Logs "native-display" only; no reload is scheduled, in contrast to TMEBanner.beforeDisplay.
     */
    protected void beforeDisplay() {
        logEvent("display");
    }

    protected void onClicked() {
        logEvent("click");
    }

    protected void logEvent(String event) {
        logEventWithData(event, null);
    }

    protected void logEventWithData(String event, Map<String, String> data) {
        AdvertisingManager.getInstance().logEvent(listener, "native", network, placement, event, data);
    }
}
