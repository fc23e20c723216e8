/*
 * Wraps a com.facebook.ads banner in the TMEBanner lifecycle. loadAd builds and requests a new
 * AdView of height 50, and the one shared listener reports the result to loadListener and logs
 * events. display then puts the latest view into rootView. The inherited state becomes loading in
 * loadAd, failed in onError, and loaded only when display runs.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig;
import com.dramerio.tmelib.internal.advertising.banners.TMEBanner;

import java.util.HashMap;

public class FacebookBanner extends TMEBanner {


    private AdView adView;

    /**
     * One listener object serves every AdView that loadAd creates, and it reads the inherited
     * state, loadListener and network fields.
     */
    private AdListener adListener = new AdListener() {


        @Override
        public void onError(Ad ad, AdError adError) {
            state = States.failed;

            // The AdError2 passed on carries no details; the error code and message reach only the
            // logged event below.
            loadListener.onAdFailed(network, new AdError2());

            // The failed view is destroyed, but adView keeps pointing at it until the next loadAd
            // replaces it.
            adView.destroy();

            HashMap<String, String> ed = new HashMap<>();
            ed.put("errorCode", "" + adError.getErrorCode());
            ed.put("error", adError.getErrorMessage());


            logEventWithData("failed", ed);
        }

        // ad loaded
        @Override
        public void onAdLoaded(Ad ad) {
            // This only forwards the result; state stays loading until display sets it to loaded.
            loadListener.onAdLoaded(FacebookBanner.this);
        }

        // ad clicked
        @Override
        public void onAdClicked(Ad ad) {
            AdvertisingManager.getInstance().onBannerClicked();

            onClicked();

            logEvent("left-app");
        }

        // impression logged
        @Override
        public void onLoggingImpression(Ad ad) {
            logEvent("impression");
        }
    };

    public FacebookBanner(ViewGroup rootView, Activity context, String id, int autoReloadInterval, BannerConfig config, TmeAdvertisingEventsListener listener, String placement) {
        super("facebook", rootView, context, id, autoReloadInterval, config, listener, placement);
    }


    @Override
    public void loadAd() {
        super.loadAd();

        state = States.loading;


        // Each load builds a fresh AdView and overwrites the field, so display() shows the view
        // from the latest load. A previous view that is not on screen is destroyed here.
        if (adView != null && adView.getParent() != rootView) {
            adView.destroy();
        }
        adView = new AdView(activity, adId, AdSize.BANNER_HEIGHT_50);

        adView.setAdListener(adListener);

        adView.loadAd();
    }

    @Override
    public void display() {
        state = States.loaded;


        beforeDisplay();

        // destroy any earlier ad view, remove all views then add the ad
        for (int i = 0; i < rootView.getChildCount(); i++) {
            // The current adView is spared even if it is already attached, so removeAllViews
            // detaches it and addView puts it back, which lets display run again for the same ad.
            if (rootView.getChildAt(i) instanceof AdView && rootView.getChildAt(i) != adView) {
                ((AdView) rootView.getChildAt(i)).destroy();
            }
        }
        rootView.removeAllViews();
        rootView.addView(adView);
    }


}
