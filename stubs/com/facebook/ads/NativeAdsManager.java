// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager (the SDK is not
// served): loads the requested number of placeholder native ads and hands them out in turn.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads each requested ad as its own NativeAd and reports once every one has answered: onAdsLoaded
 * if any loaded, otherwise onAdError with the last error. The real Audience Network manager
 * fetches its ads from Facebook's servers instead.
 */
public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Context context;
    private final String placementId;
    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int pending;
    private int next;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.context = context;
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        ads.clear();
        pending = numAdsRequested;
        for (int i = 0; i < numAdsRequested; i++) {
            final NativeAd ad = new NativeAd(context, placementId);
            ad.setAdListener(new AdListener() {
                @Override
                public void onError(Ad a, AdError adError) {
                    if (--pending == 0)
                        finish(adError);
                }

                @Override
                public void onAdLoaded(Ad a) {
                    ads.add(ad);
                    if (--pending == 0)
                        finish(null);
                }

                @Override
                public void onAdClicked(Ad a) {
                }

                @Override
                public void onLoggingImpression(Ad a) {
                }
            });
            ad.loadAd(NativeAd.MediaCacheFlag.ALL);
        }
    }

    private void finish(AdError lastError) {
        if (isLoaded())
            listener.onAdsLoaded();
        else
            listener.onAdError(lastError);
    }

    public boolean isLoaded() {
        return pending == 0 && !ads.isEmpty();
    }

    /** The loaded ads in turn, starting again after the last; null before any loaded. */
    public NativeAd nextNativeAd() {
        if (!isLoaded())
            return null;
        return ads.get(next++ % ads.size());
    }
}
