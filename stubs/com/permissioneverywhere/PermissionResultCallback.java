// Stand-in for PermissionEverywhere's result callback (not served).
package com.permissioneverywhere;

public interface PermissionResultCallback {
    void onComplete(PermissionResponse response);
}
