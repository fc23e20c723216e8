/*
 * Keeps static state for the ad library: the Config given to initialize, a global ads switch and a
 * list of analytics listeners. isAdsEnabled is true only once a non-null config is set and while
 * the switch, which starts on, stays on. Ad objects receive the single sAdvertisingEventsListener,
 * which passes each event on to every listener the app registered. A Config can only be made
 * through ConfigBuilder.build.
 */
package com.dramerio.tmelib;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the ad library: its configuration, the global ads switch and the analytics
 * listeners.
 */
public class TmeLib {

    /**
     * Listeners are never removed, and adding the same listener twice makes it hear each event
     * twice.
     */
    private static final List<TmeAdvertisingEventsListener> listeners = new ArrayList<>();

    /**
     * Hands every ad event to all listeners added with addAdvertisingEventsListener.
     */
    public static final TmeAdvertisingEventsListener sAdvertisingEventsListener = new TmeAdvertisingEventsListener() {
        @Override
        public void onAnalyticsEvent(JSONObject params) {
            // Listeners hear each event in the order they were added.
            for (TmeAdvertisingEventsListener listener : listeners) {
                listener.onAnalyticsEvent(params);
            }
        }
    };

    private static Config config;
    /**
     * Starts true, so ads are served as soon as initialize sets a config.
     */
    private static boolean adsEnabledGlobally = true;

    public static void initialize(Context context, Config config) {
        // The context is not kept; a later call replaces the config, and passing null turns ads
        // off again.
        TmeLib.config = config;
    }

    public static Config getConfig() {
        return config;
    }

    public static void addAdvertisingEventsListener(TmeAdvertisingEventsListener listener) {
        listeners.add(listener);
    }

    public static void setAdsEnabledGlobally(boolean enabled) {
        // Held only in a static field, so the setting is lost when the process ends.
        adsEnabledGlobally = enabled;
    }

    /**
     * Ads are served once the library is initialized and while they are enabled globally.
     */
    public static boolean isAdsEnabled() {
        return config != null && adsEnabledGlobally;
    }

    public static class Config {
        public final int exportId;
        public final int themeId;
        public final String store;
        public final String platform;
        public final String projectIdentifier;
        public final int buildVersion;
        public final List<String> adMobTestDevices;
        public final List<String> facebookTestDevices;

        /**
         * Private, so a Config is only created by ConfigBuilder.build.
         */
        private Config(ConfigBuilder builder) {
            exportId = builder.exportId;
            themeId = builder.themeId;
            store = builder.store;
            platform = builder.platform;
            projectIdentifier = builder.projectIdentifier;
            buildVersion = builder.buildVersion;
            // Copying the lists means that devices added to the builder later do not change a
            // Config that is already built.
            adMobTestDevices = new ArrayList<>(builder.adMobTestDevices);
            facebookTestDevices = new ArrayList<>(builder.facebookTestDevices);
        }
    }

    public static class ConfigBuilder {
        /**
         * Fields that are never set stay 0 or null in the built Config.
         */
        private int exportId;
        private int themeId;
        private String store;
        private String platform;
        private String projectIdentifier;
        private int buildVersion;
        private final List<String> adMobTestDevices = new ArrayList<>();
        private final List<String> facebookTestDevices = new ArrayList<>();

        public ConfigBuilder setExportId(int exportId) {
            this.exportId = exportId;
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public ConfigBuilder setStore(String store) {
            this.store = store;
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public ConfigBuilder setProjectIdentifier(String projectIdentifier) {
            this.projectIdentifier = projectIdentifier;
            return this;
        }

        public ConfigBuilder setBuildVersion(int buildVersion) {
            this.buildVersion = buildVersion;
            return this;
        }

        public ConfigBuilder addAdMobTestDevice(String deviceId) {
            adMobTestDevices.add(deviceId);
            return this;
        }

        public ConfigBuilder addFacebookTestDevice(String deviceHash) {
            facebookTestDevices.add(deviceHash);
            return this;
        }

        public Config build() {
            // Each call makes a new, independent Config, so the builder can be reused.
            return new Config(this);
        }
    }
}
