// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (the SDK is not served): an ad
// object handed back to the listeners.
package com.facebook.ads;

public interface Ad {
}
