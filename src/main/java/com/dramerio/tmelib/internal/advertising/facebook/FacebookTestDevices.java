/*
 * Registers every device hash in the library config's facebookTestDevices list as a test device
 * through AdSettings.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import com.facebook.ads.AdSettings;
import com.dramerio.tmelib.TmeLib;

public class FacebookTestDevices {


    public static void registerTestDevices()
    {
        for (String deviceHash : TmeLib.getConfig().facebookTestDevices)
        {
            AdSettings.addTestDevice(deviceHash);
        }
    }

}
