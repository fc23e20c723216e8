// Stand-in for PermissionEverywhere's request (not served): enqueue answers at once with the
// permissions' current grant state; no notification prompt is shown.
package com.permissioneverywhere;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionRequest {
    private final Context context;
    private final String[] permissions;

    PermissionRequest(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public void enqueue(PermissionResultCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        callback.onComplete(new PermissionResponse(granted));
    }
}
