// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served; the service is discontinued):
// starts once and logs the kits it is given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                Log.d("Fabric", "kit " + kit.getClass().getSimpleName());
            }
        }
        return singleton;
    }
}
