/*
 * Base of per-network banners: it logs each step as a "banner-…" analytics event through
 * AdvertisingManager and runs the reload cycle on the main thread. Each display schedules one
 * delayed reload, the reload calls loadAd, and loadAd cancels any reload still pending, so at most
 * one timer is queued per banner. State and loadListener are protected so that subclasses can
 * drive them.
 */
package com.dramerio.tmelib.internal.advertising.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;

import java.util.Map;

/**
 * A banner of one ad network shown in rootView; it reloads every autoReloadInterval seconds
 * (0: never) while its activity is running.
 */
public abstract class TMEBanner {

    public enum States {
        idle, loading, loaded, failed
    }

    public interface LoadListener {
        void onAdLoaded(TMEBanner banner);

        void onAdFailed(String network, AdError2 error);
    }

    protected final String network;
    protected final ViewGroup rootView;
    protected final Activity activity;
    protected final String adId;
    protected final int autoReloadInterval;
    protected final String placement;
    protected States state = States.idle;
    protected LoadListener loadListener;

    private final TmeAdvertisingEventsListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper. It skips the load once the activity is finishing or destroyed, and
     * since nothing reposts it then, that ends the reload cycle.
     */
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            if (!activity.isFinishing() && !activity.isDestroyed())
                loadAd();
        }
    };

    public TMEBanner(String network, ViewGroup rootView, Activity activity, String id, int autoReloadInterval,
                     BannerConfig config, TmeAdvertisingEventsListener listener, String placement) {
        this.network = network;
        this.rootView = rootView;
        this.activity = activity;
        this.adId = id;
        this.autoReloadInterval = autoReloadInterval;
        this.listener = listener;
        this.placement = placement;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void loadAd() {
        // Drops any queued reload, so a load asked for directly does not get a second load when
        // the old timer fires.
        handler.removeCallbacks(reload);
        logEvent("load");
    }

    public abstract void display();

    protected void beforeDisplay() {
        logEvent("display");
        // Converts seconds to milliseconds as a long, so a large interval cannot overflow int: 30
        // gives 30000 ms before the next loadAd.
        if (autoReloadInterval > 0)
            handler.postDelayed(reload, autoReloadInterval * 1000L);
    }

    protected void onClicked() {
        logEvent("click");
    }

    protected void logEvent(String event) {
        logEventWithData(event, null);
    }

    protected void logEventWithData(String event, Map<String, String> data) {
        AdvertisingManager.getInstance().logEvent(listener, "banner", network, placement, event, data);
    }
}
