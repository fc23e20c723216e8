/*
 * Banner callbacks whose methods do nothing unless a subclass overrides them.
 */
package com.dramerio.tmelib;

public abstract class TmeBannerCallback {

    public void onReady() {
    }

    public void onError() {
    }
}
