// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (the SDK is not
// served): every request is filled with a full-screen placeholder that shows until it is closed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Shows the loaded ad once; returns false when none is loaded. */
    public boolean show() {
        boolean shown = show("Placeholder interstitial ad", new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        if (!shown)
            return false;
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        return true;
    }
}
