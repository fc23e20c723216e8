// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served; Fabric is
// discontinued): reported exceptions are written to the log instead of a crash service.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
