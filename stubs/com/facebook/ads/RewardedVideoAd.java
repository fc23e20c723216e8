// Stand-in for Facebook Audience Network's com.facebook.ads.RewardedVideoAd (the SDK is not
// served): every request is filled with a full-screen placeholder video, which completes when
// it is closed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Shows the loaded video once; returns false when none is loaded. */
    public boolean show() {
        boolean shown = show("Placeholder rewarded video", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                    listener.onRewardedVideoClosed();
                }
            }
        });
        if (!shown)
            return false;
        listener.onLoggingImpression(this);
        return true;
    }
}
