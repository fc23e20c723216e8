/*
 * Answers yes-or-no questions about the device and this app by asking system services and the
 * package manager, and most checks turn a missing service or an unknown package into false rather
 * than an exception. The input-method checks compare both the system's enabled list and the secure
 * default-input-method setting against one component, built from this app's package name and its
 * input method service class. isImeReady needs both checks to pass, and the connectivity receiver
 * helpers switch one manifest component on or off through the package manager.
 */
package com.dramerio.redrawkeyboard.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.dramerio.redrawkeyboard.app.main.ConnectivityChangeReceiver;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;

import java.util.List;

/**
 * App, package and input method checks shared by the screens and managers.
 */
public class AppUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The system can hand back no connectivity service, and that case counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which means offline; an active network that is
        // still connecting also gives false.
        return info != null && info.isConnected();
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 request no extra data, because only whether the lookup throws matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppEnabled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // False both when the app is installed but disabled and when it is not installed, so
            // callers cannot tell those two cases apart from this result.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The keyboard is ready when it is both enabled in the system and the selected input method.
     */
    public static boolean isImeReady(Context context) {
        return isImeInstalled(context) && isDefaultInputMethod(context);
    }

    public static boolean isImeInstalled(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return false;
        }
        // Enabled means the user switched the keyboard on in the system input settings; it does
        // not mean the keyboard is selected, which isDefaultInputMethod checks.
        ComponentName ime = getImeComponent(context);
        for (InputMethodInfo info : manager.getEnabledInputMethodList()) {
            if (ime.equals(info.getComponent())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDefaultInputMethod(Context context) {
        // The setting holds the flattened component name of the selected input method, and it is
        // null when none has been chosen.
        String current = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (current == null) {
            return false;
        }
        // unflattenFromString gives null for a value it cannot parse, and equals against null is
        // false, so a malformed setting reads as not selected.
        return getImeComponent(context).equals(ComponentName.unflattenFromString(current));
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static long getInstallTime(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch and keeps the first install's
            // time across later updates.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    public static void enableConnectivityReceiver(Context context) {
        // DONT_KILL_APP lets the process keep running while the component state changes, and the
        // new state persists until it is set again.
        setConnectivityReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableConnectivityReceiver(Context context) {
        setConnectivityReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static List<ResolveInfo> queryLauncherActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static int getScreenSmallestDp(Context context) {
        // The smallest width in dp is the shorter screen side, so it stays the same when the
        // device rotates.
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    private static ComponentName getImeComponent(Context context) {
        // This one component is the value that isImeInstalled and isDefaultInputMethod both
        // compare against.
        return new ComponentName(context.getPackageName(), RedrawInputMethodService.class.getName());
    }

    private static void setConnectivityReceiverState(Context context, int state) {
        ComponentName receiver = new ComponentName(context, ConnectivityChangeReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(receiver, state,
                PackageManager.DONT_KILL_APP);
    }
}
