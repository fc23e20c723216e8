/*
 * Guards window, view and intent calls that need Lollipop behind an SDK check.
 */
package com.dramerio.redrawkeyboard.util;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Calls that exist from Lollipop on; below it they do nothing.
 */
public class LollipopUtils {

    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without this flag the window does not draw the status bar background, and the colour
            // set next would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static void setTransitionName(View view, String transitionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setTransitionName(transitionName);
        }
    }

    public static void setElevationRes(View view, int dimenResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getDimension converts the dimension resource to pixels, so values given in dp scale
            // with the screen density.
            view.setElevation(view.getResources().getDimension(dimenResId));
        }
    }

    public static void setNewTaskFlag(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the intent keeps only the flags it already had.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
