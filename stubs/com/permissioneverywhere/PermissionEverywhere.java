// Stand-in for PermissionEverywhere (not served), which asks for a runtime permission from any
// context: a notification with the given title, text and icon opens PermissionActivity, which asks
// the user and reports the answer to the request's callback.
package com.permissioneverywhere;

import android.content.Context;

public class PermissionEverywhere {
    public static PermissionRequest getPermission(Context context, String[] permissions, int requestCode,
                                                  String notificationTitle, String notificationText,
                                                  int notificationIcon) {
        return new PermissionRequest(context, permissions, requestCode, notificationTitle,
                notificationText, notificationIcon);
    }
}
