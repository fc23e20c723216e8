/*
 * Fluent setters collect the container, location and callback that loadBanner reads from these
 * package-private fields, and each setter returns this so the calls can be chained.
 */
package com.dramerio.tmelib;

import android.view.ViewGroup;

public class TmeBannerConfig {

    ViewGroup container;
    String location;
    TmeBannerCallback callback;

    public TmeBannerConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public TmeBannerConfig setLocation(String location) {
        this.location = location;
        return this;
    }

    public TmeBannerConfig setCallback(TmeBannerCallback callback) {
        this.callback = callback;
        return this;
    }
}
