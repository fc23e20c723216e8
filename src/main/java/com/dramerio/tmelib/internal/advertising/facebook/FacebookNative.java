/*
 * Loads a com.facebook.ads native ad and renders it into rootView through a caller-supplied
 * layout. load builds a new NativeAd with all media cached and sends the request, and the shared
 * listener reports the outcome to loadListener and logs events. display marks the state loaded and
 * calls bindViews, which inflates the layout and fills its views from nativeAd, so display expects
 * load to have run first.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.dramerio.tmelib.R;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeConfig;
import com.dramerio.tmelib.internal.advertising.nativeads.TMENative;

import java.util.Arrays;
import java.util.HashMap;

public class FacebookNative extends TMENative {

    /**
     * Each load call replaces this instance, and bindViews reads whichever one was built last.
     */
    private NativeAd nativeAd;

    private AdListener adListener = new AdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {
            state = States.failed;

            // The AdError2 carries no details; the code and message go only into the logged event.
            // Unlike the banner, the failed ad object is not destroyed here.
            loadListener.onAdFailed(network, new AdError2());

            HashMap<String, String> ed = new HashMap<>();
            ed.put("errorCode", "" + adError.getErrorCode());
            ed.put("error", adError.getErrorMessage());

            logEventWithData("failed", ed);
        }

        // ad loaded
        @Override
        public void onAdLoaded(Ad ad) {

            // state stays loading here and becomes loaded only in display.
            loadListener.onAdLoaded(FacebookNative.this);
        }

        // ad clicked
        @Override
        public void onAdClicked(Ad ad) {
            // Notifies the manager, then the base class, then logs the click as a left-app event.
            AdvertisingManager.getInstance().onNativeClicked();

            onClicked();

            logEvent("left-app");
        }

        // impression logged
        @Override
        public void onLoggingImpression(Ad ad) {
            logEvent("impression");
        }

    };

    public FacebookNative(int layout, ViewGroup rootView, Context context, String id, int autoReloadInterval, NativeConfig config, TmeAdvertisingEventsListener listener, String placement) {
        super("facebook", layout, rootView, context, id, autoReloadInterval, config, listener, placement);
    }


    @Override
    public void load() {
        super.load();


        state = States.loading;

        // create our native instance
        nativeAd = new NativeAd(context, adId);
        nativeAd.setAdListener(adListener);

        // request the ad
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

    }

    @Override
    public void display() {
        state = States.loaded;

        beforeDisplay();

        // bind views and inflate our native layout
        bindViews();
    }


    private void bindViews() {
        // With attachToRoot set to true, inflate returns rootView itself, so the lookup below
        // searches everything in rootView for the native root.
        View inflatedView = LayoutInflater.from(context).inflate(layout, rootView, true);
        // The layout must hold this id, since every lookup below goes through nativeAdLayout.
        ViewGroup nativeAdLayout = (ViewGroup) inflatedView.findViewById(R.id.tme_fb_native_root);


        ImageView nativeAdIcon = (ImageView) nativeAdLayout
                .findViewById(R.id.tme_fb_native_icon);
        // Icon, title, subtitle, body, call to action and the ad choices container are each
        // null-checked, so a layout may leave any of them out.
        if (nativeAdIcon != null)
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);


        TextView nativeAdTitle = (TextView) nativeAdLayout
                .findViewById(R.id.tme_fb_native_title);
        if (nativeAdTitle != null)
            nativeAdTitle.setText(nativeAd.getAdTitle());


        TextView nativeAdSubtitle = (TextView) nativeAdLayout
                .findViewById(R.id.tme_fb_native_subtitle);
        if (nativeAdSubtitle != null)
            nativeAdSubtitle.setText(nativeAd.getAdSubtitle());


        TextView nativeAdBody = (TextView) nativeAdLayout
                .findViewById(R.id.tme_fb_native_content);
        if (nativeAdBody != null)
            nativeAdBody.setText(nativeAd.getAdBody());


        Button nativeAdCallToAction = (Button) nativeAdLayout
                .findViewById(R.id.tme_fb_native_call_to_action);
        if (nativeAdCallToAction != null)
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());


        MediaView nativeAdMedia = (MediaView) nativeAdLayout
                .findViewById(R.id.tme_fb_native_media);
        // The media view has no null check, so the layout must contain it.
        nativeAdMedia.setNativeAd(nativeAd);


        ViewGroup adChoicesContainer = (ViewGroup) nativeAdLayout
                .findViewById(R.id.tme_fb_native_ad_choices_container);
        if (adChoicesContainer != null)
            adChoicesContainer.addView(new AdChoicesView(context, nativeAd, true));


        // The whole layout is registered with the ad, with the media view and the call-to-action
        // button passed as the listed views for its interaction handling.
        nativeAd.registerViewForInteraction(nativeAdLayout, Arrays.asList(new View[]{nativeAdMedia, nativeAdCallToAction}));
    }

}
