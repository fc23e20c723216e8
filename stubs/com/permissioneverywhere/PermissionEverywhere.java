// Stand-in for PermissionEverywhere (kaknazaveshtakipishi, not served), which asks for a runtime
// permission from any context through a notification. Here no prompt is shown: the request
// answers with whether the permission is already granted.
package com.permissioneverywhere;

import android.content.Context;

public class PermissionEverywhere {
    public static PermissionRequest getPermission(Context context, String[] permissions, int requestCode,
                                                  String notificationTitle, String notificationText,
                                                  int notificationIcon) {
        return new PermissionRequest(context, permissions);
    }
}
