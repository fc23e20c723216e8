package com.dramerio.redrawkeyboard.util;

import android.content.Context;

/**
 * Network availability, the same check as AppUtils.isNetworkConnected.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkConnected(context);
    }
}
