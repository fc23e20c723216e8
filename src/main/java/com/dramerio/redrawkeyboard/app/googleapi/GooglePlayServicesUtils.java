/*
 * Checks whether Google Play services can be used from an activity, showing the library's error
 * dialog when the status is one of the listed problems.
 */
package com.dramerio.redrawkeyboard.app.googleapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesUtils {
    /**
     * Returns true only for SUCCESS; every other status returns false, and only the four listed
     * codes also put a dialog on screen.
     */
    public static boolean checkGooglePlaySevices(final Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if (googleApiAvailability == null) {
            return false;
        }
        final int statu_code = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        switch (statu_code) {
            case ConnectionResult.SUCCESS:
                return true;
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                // Request code 0 is what the activity's result callback sees if the dialog
                // launches a resolution; cancelling runs an empty listener, so the dialog just
                // closes.
                Dialog gp_error = googleApiAvailability.getErrorDialog(activity, statu_code, 0);
                gp_error.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                gp_error.show();
                return false;
            default:
                return false;
        }
    }
}
