/*
 * Base callback whose onReady and onError do nothing until overridden.
 */
package com.dramerio.tmelib;

public abstract class TmeNativeCallback {

    public void onReady() {
    }

    public void onError() {
    }
}
