// Stand-in for PermissionEverywhere's permission screen (not served): opened from the request's
// notification, it asks for the permissions and hands the answer to the waiting callback.
package com.permissioneverywhere;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra("permissions"),
                    getIntent().getIntExtra("request_code", 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(requestCode);
        PermissionResultCallback callback = PermissionRequest.PENDING.get(requestCode);
        PermissionRequest.PENDING.remove(requestCode);
        if (callback != null) {
            callback.onComplete(new PermissionResponse(grantResults.length > 0
                    && PermissionRequest.allGranted(this, permissions)));
        }
        finish();
    }
}
