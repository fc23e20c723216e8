// Stand-in for PermissionEverywhere's response (not served): whether every asked permission is
// granted.
package com.permissioneverywhere;

public class PermissionResponse {
    private final boolean granted;

    PermissionResponse(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
