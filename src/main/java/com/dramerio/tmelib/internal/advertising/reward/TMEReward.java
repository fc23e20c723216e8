/*
 * Wraps Facebook's RewardedVideoAd. load logs "reward-load" and fetches the video, and adListener
 * turns each SDK callback into a "reward-…" analytics event with network "facebook", followed by
 * the matching RewardListener call. The video ad is destroyed after a failure and after close,
 * which ends this instance's use of it.
 */
package com.dramerio.tmelib.internal.advertising.reward;

import android.content.Context;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A rewarded video for one location of the app; show() plays it once it has loaded.
 */
public class TMEReward {

    private final RewardedVideoAd rewardedVideoAd;
    private final String placement;
    private final RewardListener rewardListener;
    private final TmeAdvertisingEventsListener listener;

    /**
     * Handles the SDK's callbacks. It is registered in the constructor, before any load, so no
     * event arrives without it.
     */
    private final RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            HashMap<String, String> data = new HashMap<>();
            // The SDK's error code and message go into the analytics event only; the listener gets
            // an AdError2 with no details.
            data.put("errorCode", "" + adError.getErrorCode());
            data.put("error", adError.getErrorMessage());
            logEventWithData("failed", data);
            rewardListener.onRewardFailed(new AdError2());
            rewardedVideoAd.destroy();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            logEventWithData("loaded", null);
            rewardListener.onRewardLoaded(TMEReward.this);
        }

        @Override
        public void onAdClicked(Ad ad) {
            logEventWithData("click", null);
        }

        // The first impression is what counts as the video opening for the listener.
        @Override
        public void onLoggingImpression(Ad ad) {
            logEventWithData("impression", null);
            rewardListener.onRewardOpened(TMEReward.this);
        }

        @Override
        public void onRewardedVideoCompleted() {
            logEventWithData("rewarded", null);
            rewardListener.onRewarded(new RewardEvent());
        }

        @Override
        public void onRewardedVideoClosed() {
            logEventWithData("closed", null);
            rewardListener.onRewardClosed(TMEReward.this);
            // The ad is destroyed only after onRewardClosed returns, so the listener runs before
            // the video ad is torn down.
            rewardedVideoAd.destroy();
        }
    };

    public TMEReward(Context context, String id, String placement, RewardListener rewardListener,
                     TmeAdvertisingEventsListener listener) {
        this.placement = placement;
        this.rewardListener = rewardListener;
        this.listener = listener;
        rewardedVideoAd = new RewardedVideoAd(context, id);
        rewardedVideoAd.setAdListener(adListener);
    }

    public void load() {
        logEventWithData("load", null);
        rewardedVideoAd.loadAd();
    }

    /**
     * Plays the loaded video; a video already played is not shown again.
     */
    public void show() {
        rewardedVideoAd.show();
    }

    private void logEventWithData(String event, Map<String, String> data) {
        // The network is fixed to "facebook"; for example, load logs event "reward-load" with this
        // placement.
        AdvertisingManager.getInstance().logEvent(listener, "reward", "facebook", placement, event, data);
    }
}
