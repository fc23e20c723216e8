// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings (the SDK is not served).
package com.facebook.ads;

public class AdSettings {

    /** Every ad of this stand-in is a placeholder test ad already, so a test device changes nothing. */
    public static void addTestDevice(String deviceHash) {
    }
}
