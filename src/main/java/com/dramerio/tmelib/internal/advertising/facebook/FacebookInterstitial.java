package com.dramerio.tmelib.internal.advertising.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdvertisingError;
import com.dramerio.tmelib.internal.advertising.interstitials.InterstitialConfig;
import com.dramerio.tmelib.internal.advertising.interstitials.TMEInterstitial;

public class FacebookInterstitial extends TMEInterstitial {

    private InterstitialAd interstitialAd;

    public static FacebookInterstitial create(String id, InterstitialConfig config, TmeAppCompatActivity context, String placement, TmeAdvertisingEventsListener listener) {
        // create and createCpm differ only in the network name passed to the base class:
        // "facebook" or "facebook-cpm".
        return new FacebookInterstitial("facebook", id, config, context, placement, listener);
    }

    public static FacebookInterstitial createCpm(String id, InterstitialConfig config, TmeAppCompatActivity context, String placement, TmeAdvertisingEventsListener listener) {
        return new FacebookInterstitial("facebook-cpm", id, config, context, placement, listener);
    }

    private InterstitialAdListener adListener = new InterstitialAdListener() {



        // ad clicked
        @Override
        public void onAdClicked(Ad ad) {
            onClicked();
        }

        // ad loaded
        @Override
        public void onAdLoaded(Ad ad) {
            onLoaded();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            onLoadFailed(new AdvertisingError(adError.getErrorCode(), adError.getErrorMessage()));
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            onDismissed();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            logEvent("show");
        }
    };

    private FacebookInterstitial(String network, String id, InterstitialConfig config, TmeAppCompatActivity context, String placement, TmeAdvertisingEventsListener listener) {
        super(network, id, config, context, listener);


        // Test devices are registered on every construction, before the SDK ad object is created.
        FacebookTestDevices.registerTestDevices();


        this.placementId = placement;
        // The SDK ad is built from the placement argument; id is passed only to the base class.
        interstitialAd = new InterstitialAd(context, placement);

        // handle events from inside here
        interstitialAd.setAdListener(adListener);

    }

    @Override
    public void load() {

        // load at most once, apart from the retry that onError starts after a first 2001
        if (loadAttempts >= 1)
            return;

        // The count rises before the request, so a later load() call on this instance returns
        // early unless onError has reset the count for its retry.
        loadAttempts++;

        super.load();

        state = TMEInterstitial.States.loading;


        try {
            interstitialAd.loadAd();
        } catch (Exception e) {
            // If the request throws, the ad is marked invalid here and no SDK error callback
            // follows from this path.
            state = TMEInterstitial.States.invalid;
            logEvent("invalid");
        }
    }

    @Override
    public void onError(int errorCode) {
        // A first 2001 resets the count and retries once; any other code, or a repeated 2001,
        // sets loadAttempts to 1000, which keeps load() from sending a request.
        if (errorCode == 2001 && loadAttempts == 1) {
            loadAttempts = 0;
            load();
            loadAttempts = 2;
        } else
            loadAttempts = 1000;
    }

    @Override
    public void show(String placement, TmeInterstitialCallback listener) {
        super.show(placement, listener);

        interstitialAd.show();
    }

    @Override
    public void destroy() {
        super.destroy();

        interstitialAd.destroy();


        // After this the ad reference is null, so the instance must not be loaded or shown again.
        interstitialAd.setAdListener((InterstitialAdListener) null);

        // remove targets
        adListener = null;
        interstitialAd = null;
    }


}
