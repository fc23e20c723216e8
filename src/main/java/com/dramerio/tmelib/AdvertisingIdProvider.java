package com.dramerio.tmelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Hands out the advertising id of this installation: a random id made on first request and kept
 * in the library's preferences.
 */
public class AdvertisingIdProvider {

    private static AdvertisingIdProvider instance;

    private final SharedPreferences preferences;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AdvertisingIdProvider(Context context) {
        preferences = context.getSharedPreferences("tme-advertising", Context.MODE_PRIVATE);
    }

    public static synchronized AdvertisingIdProvider getInstance(Context context) {
        if (instance == null)
            instance = new AdvertisingIdProvider(context.getApplicationContext());
        return instance;
    }

    /**
     * The id is delivered on the main thread, after this call returns.
     */
    public void requestAdvertisingId(final AdvertisingIdListener listener) {
        String stored = preferences.getString("advertising-id", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString("advertising-id", stored).apply();
        }
        final String id = stored;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdvertisingId(id);
            }
        });
    }

    public interface AdvertisingIdListener {
        void onAdvertisingId(String advertisingId);
    }
}
