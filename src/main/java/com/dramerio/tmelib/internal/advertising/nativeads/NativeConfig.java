package com.dramerio.tmelib.internal.advertising.nativeads;

/**
 * The layouts of one native ad request, one for each kind of ad.
 */
public class NativeConfig {

    public int adMobContentLayout;
    public int adMobInstallLayout;
    public int facebookLayout;
}
