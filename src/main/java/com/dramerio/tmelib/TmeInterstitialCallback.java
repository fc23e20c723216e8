package com.dramerio.tmelib;

/**
 * Callbacks of showInterstitial. onClosed always follows, whether an ad was shown or not.
 */
public abstract class TmeInterstitialCallback {

    public void onShow() {
    }

    public void onDismissed() {
    }

    public void onClosed() {
    }
}
