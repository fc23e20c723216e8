// Stand-in for PermissionEverywhere's request (not served): enqueue answers at once when every
// permission is granted; otherwise it posts the notification that opens PermissionActivity, and
// the callback waits for the user's answer there.
package com.permissioneverywhere;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

public class PermissionRequest {
    static final SparseArray<PermissionResultCallback> PENDING = new SparseArray<>();
    private static final String CHANNEL = "permission_everywhere";

    private final Context context;
    private final String[] permissions;
    private final int requestCode;
    private final String title;
    private final String text;
    private final int icon;

    PermissionRequest(Context context, String[] permissions, int requestCode, String title,
                      String text, int icon) {
        this.context = context;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.title = title;
        this.text = text;
        this.icon = icon;
    }

    public void enqueue(PermissionResultCallback callback) {
        if (allGranted(context, permissions)) {
            callback.onComplete(new PermissionResponse(true));
            return;
        }
        PENDING.put(requestCode, callback);
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra("permissions", permissions)
                .putExtra("request_code", requestCode)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, title,
                    NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(requestCode, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
