// Stand-in for Facebook Audience Network (the SDK is not served): the part InterstitialAd and
// RewardedVideoAd share. Every request is filled with a full-screen placeholder, shown once
// until it is closed.
package com.facebook.ads;

import android.content.Context;

abstract class FullScreenAd<L extends AdListener> implements Ad {

    private final Context context;
    private final String placementId;
    L listener;
    private boolean loaded;

    FullScreenAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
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
                    listener.onError(FullScreenAd.this, error);
                } else {
                    loaded = true;
                    listener.onAdLoaded(FullScreenAd.this);
                }
            }
        });
    }

    /** Shows the loaded ad once with this text; returns false when none is loaded. */
    boolean show(String text, Runnable onClosed) {
        if (!loaded)
            return false;
        loaded = false;

        Placeholder.showFullScreen(context, text, new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdClicked(FullScreenAd.this);
            }
        }, onClosed);
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
