/*
 * Chained setters collect a native ad request's container, location, layouts and callback into
 * package-private fields that other classes of this package read directly.
 */
package com.dramerio.tmelib;

import android.view.ViewGroup;

public class TmeNativeConfig {

    ViewGroup container;
    String location;
    /**
     * Layout resource ids; a layout that is never set stays 0.
     */
    int admobContentLayout;
    int admobInstallLayout;
    int facebookLayout;
    TmeNativeCallback callback;

    /**
     * Each setter returns this, so calls chain, e.g. new
     * TmeNativeConfig().setLocation("home").setContainer(view).
     */
    public TmeNativeConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public TmeNativeConfig setLocation(String location) {
        this.location = location;
        return this;
    }

    public TmeNativeConfig setAdmobContentLayout(int layout) {
        this.admobContentLayout = layout;
        return this;
    }

    public TmeNativeConfig setAdmobInstallLayout(int layout) {
        this.admobInstallLayout = layout;
        return this;
    }

    public TmeNativeConfig setFacebookLayout(int layout) {
        this.facebookLayout = layout;
        return this;
    }

    public TmeNativeConfig setCallback(TmeNativeCallback callback) {
        this.callback = callback;
        return this;
    }
}
