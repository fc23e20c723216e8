/*
 * Builder that turns a location, a container, layouts and a TmeNativeCallback into one native ad
 * request. The setters only fill fields and the shared NativeConfig. load then checks whether ads
 * are on, derives the ad unit id, creates the ad and bridges its load result to the callback.
 * Every setter must come before load, since load reads the fields at call time.
 */
package com.dramerio.tmelib.internal.advertising.nativeads;

import android.content.Context;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookNative;

/**
 * Loads one native ad for a location of an activity (named by its class, so that it can be asked
 * for from outside the activity) and shows it in the container once it is loaded.
 */
public class TMENativeHelper {

    private final String activityClassName;
    private final Context context;
    private final TmeAdvertisingEventsListener listener;
    /**
     * There is one NativeConfig per helper: repeated setter calls overwrite its layouts, and the
     * same object is passed to every ad this helper creates.
     */
    private final NativeConfig config = new NativeConfig();
    private String location;
    private ViewGroup container;
    private TmeNativeCallback callback;

    public TMENativeHelper(String activityClassName, Context context, TmeAdvertisingEventsListener listener) {
        this.activityClassName = activityClassName;
        this.context = context;
        this.listener = listener;
    }

    public TMENativeHelper setLocation(String location) {
        this.location = location;
        return this;
    }

    public TMENativeHelper setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public TMENativeHelper setAdMobContentLayout(int layout) {
        config.adMobContentLayout = layout;
        return this;
    }

    public TMENativeHelper setAdMobInstallLayout(int layout) {
        config.adMobInstallLayout = layout;
        return this;
    }

    public TMENativeHelper setFacebookLayout(int layout) {
        config.facebookLayout = layout;
        return this;
    }

    public TMENativeHelper setCallback(TmeNativeCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * With ads off the callback hears onError at once.
     */
    public void load() {
        // callback is used without a null check here and in both listener methods, so setCallback
        // must precede load.
        if (!TmeLib.isAdsEnabled()) {
            callback.onError();
            return;
        }
        // The location becomes part of the id: project "p", activity "com.x.Main" and location
        // "home" give "p:com.x.Main:native:home". An unset location puts "null" in its place.
        String id = AdvertisingManager.getInstance().getAdId(activityClassName, "native", location);
        // Each load creates a fresh ad that the helper keeps no reference to. Only the Facebook
        // layout is passed as the layout, and the 0 interval is ignored by TMENative anyway.
        TMENative nativeAd = new FacebookNative(config.facebookLayout, container, context, id, 0, config, listener, location);
        nativeAd.setLoadListener(new TMENative.LoadListener() {
            @Override
            public void onAdLoaded(TMENative loaded) {
                // display is called before onReady, so the callback runs after the ad's own
                // display step.
                loaded.display();
                callback.onReady();
            }

            @Override
            public void onAdFailed(String network, AdError2 error) {
                callback.onError();
            }
        });
        nativeAd.load();
    }
}
