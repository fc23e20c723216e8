package com.dramerio.tmelib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig;
import com.dramerio.tmelib.internal.advertising.banners.TMEBanner;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookBanner;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitials.InterstitialConfig;
import com.dramerio.tmelib.internal.advertising.interstitials.TMEInterstitial;
import com.dramerio.tmelib.internal.advertising.nativeads.TMENativeHelper;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;

/**
 * Activity with ads: on creation it loads two interstitials, the "open" one (the first shown) and
 * a regular one, each replaced by a new one after it was shown; rewarded videos, banners and
 * native ads are loaded on request, by location.
 */
public class TmeAppCompatActivity extends AppCompatActivity {

    private static final int BANNER_RELOAD_SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TMEInterstitial openInterstitial;
    private TMEInterstitial interstitial;
    private boolean interstitialsSettled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TmeLib.isAdsEnabled()) {
            onStartLoadingInterstitials();
            openInterstitial = createInterstitial("open");
            interstitial = createInterstitial("regular");
            openInterstitial.load();
            interstitial.load();
            checkInterstitials();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (openInterstitial != null)
            openInterstitial.destroy();
        if (interstitial != null)
            interstitial.destroy();
        openInterstitial = null;
        interstitial = null;
    }

    private TMEInterstitial createInterstitial(String slot) {
        return FacebookInterstitial.create(slot, new InterstitialConfig(), this, getAdId("interstitial", slot),
                TmeLib.sAdvertisingEventsListener);
    }

    private String getAdId(String kind, String location) {
        return AdvertisingManager.getInstance().getAdId(getClass().getName(), kind, location);
    }

    private static boolean isLoaded(TMEInterstitial ad) {
        return ad != null && ad.getState() == TMEInterstitial.States.loaded;
    }

    private static boolean isLoading(TMEInterstitial ad) {
        return ad.getState() == TMEInterstitial.States.loading;
    }

    private void checkInterstitials() {
        if (interstitialsSettled || isLoading(openInterstitial) || isLoading(interstitial))
            return;
        interstitialsSettled = true;
        if (isLoaded(openInterstitial) || isLoaded(interstitial))
            onInterstitialsReady();
        else
            onAllInterstitialsLoadFailed();
    }

    public void onInterstitialLoaded(TMEInterstitial ad) {
        if (ad == openInterstitial && !interstitialsSettled)
            onOpenInterstitialReady();
        checkInterstitials();
    }

    public void onInterstitialLoadFailed(TMEInterstitial ad) {
        checkInterstitials();
    }

    /**
     * A shown interstitial can't be shown again: it is replaced by a new one of its slot, unless
     * the activity was destroyed meanwhile.
     */
    public void onInterstitialDismissed(final TMEInterstitial ad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad == openInterstitial) {
                    ad.destroy();
                    openInterstitial = createInterstitial("open");
                    openInterstitial.load();
                } else if (ad == interstitial) {
                    ad.destroy();
                    interstitial = createInterstitial("regular");
                    interstitial.load();
                }
            }
        });
    }

    protected void onStartLoadingInterstitials() {
    }

    protected void onOpenInterstitialReady() {
    }

    protected void onAllInterstitialsLoadFailed() {
    }

    protected void onInterstitialsReady() {
    }

    public void showInterstitial(String placement) {
        showInterstitial(placement, null);
    }

    /**
     * Shows a loaded interstitial, the open one first, at the app's placement. When ads are off,
     * none is loaded, or the user just came back from an ad click, callback (may be null) hears
     * onClosed only.
     */
    public void showInterstitial(String placement, final TmeInterstitialCallback callback) {
        if (TmeLib.isAdsEnabled() && !AdvertisingManager.getInstance().takeInterstitialSkip()) {
            TMEInterstitial ad = isLoaded(openInterstitial) ? openInterstitial : interstitial;
            if (isLoaded(ad)) {
                ad.show(placement, callback);
                return;
            }
        }
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onClosed();
                }
            });
        }
    }

    /**
     * Rewarded videos are watched by choice, so they stay available when ads are off globally.
     */
    /** Rewarded videos can't be had: a screen hides what offers them. */
    protected void hideBonusIcon() {
    }

    public void loadReward(TmeRewardConfig config) {
        if (TmeLib.getConfig() == null) {
            hideBonusIcon();
            config.callback.onRewardFailed(new AdError2());
            return;
        }
        new TMEReward(this, getAdId("reward", config.location), config.location, config.callback,
                TmeLib.sAdvertisingEventsListener).load();
    }

    public void loadBanner(final TmeBannerConfig config) {
        if (!TmeLib.isAdsEnabled()) {
            config.callback.onError();
            return;
        }
        TMEBanner banner = new FacebookBanner(config.container, this, getAdId("banner", config.location),
                BANNER_RELOAD_SECONDS, new BannerConfig(), TmeLib.sAdvertisingEventsListener, config.location);
        banner.setLoadListener(new TMEBanner.LoadListener() {
            @Override
            public void onAdLoaded(TMEBanner loaded) {
                loaded.display();
                config.callback.onReady();
            }

            @Override
            public void onAdFailed(String network, AdError2 error) {
                config.callback.onError();
            }
        });
        banner.loadAd();
    }

    public void loadNative(TmeNativeConfig config) {
        new TMENativeHelper(getClass().getName(), this, TmeLib.sAdvertisingEventsListener)
                .setLocation(config.location)
                .setContainer(config.container)
                .setAdMobContentLayout(config.admobContentLayout)
                .setAdMobInstallLayout(config.admobInstallLayout)
                .setFacebookLayout(config.facebookLayout)
                .setCallback(config.callback)
                .load();
    }

    /**
     * The Facebook placement id of the native ads at a location of this activity; null when ads
     * are off.
     */
    public void getFacebookNativeId(String location, TmeResultCallback<String> callback) {
        callback.onResult(TmeLib.isAdsEnabled() ? getAdId("native", location) : null);
    }
}
