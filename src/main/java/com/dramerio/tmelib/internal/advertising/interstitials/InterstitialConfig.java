package com.dramerio.tmelib.internal.advertising.interstitials;

/**
 * Settings of one interstitial.
 */
public class InterstitialConfig {
}
