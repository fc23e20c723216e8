// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (the SDK is not
// served): every request is filled with a full-screen placeholder that shows until it is closed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                AdError error = Placeholder.fill(placementId);
                if (error != null) {
                    listener.onError(InterstitialAd.this, error);
                } else {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    /** Shows the loaded ad once; returns false when none is loaded. */
    public boolean show() {
        if (!loaded)
            return false;
        loaded = false;

        Placeholder.showFullScreen(context, "Placeholder interstitial ad", new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdClicked(InterstitialAd.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
