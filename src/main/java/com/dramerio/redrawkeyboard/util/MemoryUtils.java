/*
 * Reads the device's memory figures from the system activity service and turns a raw byte count
 * into a value with a 1024-based unit, ready to print.
 */
package com.dramerio.redrawkeyboard.util;

import android.app.ActivityManager;
import android.content.Context;

import java.text.DecimalFormat;

public class MemoryUtils {


    /**
     * Returns null, not an empty MemoryInfo, when the activity service cannot be obtained.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
            return mi;
        }
        return null;
    }

    /**
     * Tries units from largest down and takes the first one the magnitude reaches; Math.abs lets
     * negative counts scale too. For 1536 bytes the KB test is the first to pass, giving value 1.5
     * and unit "KB"; 512 bytes stays as 512 "B".
     */
    public static MemorySize formatBytes(double bytes) {
        double kilobyte = 1024.0;
        double megabyte = kilobyte * 1024.0;
        double gigabyte = megabyte * 1024.0;
        double terabyte = gigabyte * 1024.0;

        MemorySize memorySize = new MemorySize();
        memorySize.bytes = bytes;

        if ((Math.abs(bytes) / terabyte) >= 1.0) {
            memorySize.value = bytes / terabyte;
            memorySize.unit = "TB";
        } else if ((Math.abs(bytes) / gigabyte) >= 1.0) {
            memorySize.value = bytes / gigabyte;
            memorySize.unit = "GB";
        } else if ((Math.abs(bytes) / megabyte) >= 1.0) {
            memorySize.value = bytes / megabyte;
            memorySize.unit = "MB";
        } else if ((Math.abs(bytes) / kilobyte) >= 1.0) {
            memorySize.value = bytes / kilobyte;
            memorySize.unit = "KB";
        } else {
            memorySize.value = bytes;
            memorySize.unit = "B";
        }
        return memorySize;
    }


    /**
     * Keeps the original byte count next to the scaled value and its unit.
     */
    public static class MemorySize {

        public double bytes;
        public double value;
        public String unit;

        @Override
        public String toString() {
            // The pattern keeps at most two decimals and drops trailing zeros, so 1.5 KB prints as
            // "1.5 KB" and exactly 2 GB as "2 GB".
            return new DecimalFormat("#.##")
                    .format(value)
                    .concat(" " + unit);
        }
    }
}
