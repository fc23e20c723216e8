package com.dramerio.tmelib.internal.advertising.banners;

/**
 * Settings of one banner request.
 */
public class BannerConfig {
}
