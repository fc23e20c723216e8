// Stand-in for Facebook Audience Network's com.facebook.ads.RewardedVideoAd (the SDK is not
// served): every request is filled with a full-screen placeholder video, which completes when
// it is closed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {

    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
                    listener.onError(RewardedVideoAd.this, error);
                } else {
                    loaded = true;
                    listener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    /** Shows the loaded video once; returns false when none is loaded. */
    public boolean show() {
        if (!loaded)
            return false;
        loaded = false;

        Placeholder.showFullScreen(context, "Placeholder rewarded video", new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdClicked(RewardedVideoAd.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                    listener.onRewardedVideoClosed();
                }
            }
        });
        listener.onLoggingImpression(this);
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
