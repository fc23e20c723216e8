/*
 * Converts density-independent sizes to pixels. It also scales the red, green and blue channels of
 * a packed ARGB colour up or down by a fraction while keeping its alpha. The public colour methods
 * split the colour into channels and pass each one through a private clamp helper.
 */
package com.dramerio.redrawkeyboard.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class ColorUtils {

    /**
     * The scale is densityDpi / 160, and the result is not rounded. For example, 10 dp at 480 dpi
     * gives 30.0 px.
     */
    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Uses the physical horizontal dpi (xdpi) instead of the density bucket and rounds to the
     * nearest int. For example, val 10 at xdpi 320 gives 20.
     */
    public static int scaleByXdpi(Context context, int val) {
        int DEFAULT_XDPI_VALUE = 160;
        int newval = Math.round(((float) val) * ((context.getResources().getDisplayMetrics().xdpi) / ((float) DEFAULT_XDPI_VALUE)));
        return newval;
    }

    /**
     * Multiplies each channel by (1 + fraction) and caps it at 255. A channel of 200 with fraction
     * 0.5 reaches 300 and is capped to 255, while a channel of 0 stays 0 because the growth is
     * proportional.
     */
    public static int lighten(int inputColor, double fraction) {
        int rComponent = Color.red(inputColor);
        int gComponent = Color.green(inputColor);
        int bComponent = Color.blue(inputColor);
        rComponent = lightenChannel(rComponent, fraction);
        gComponent = lightenChannel(gComponent, fraction);
        bComponent = lightenChannel(bComponent, fraction);
        return Color.argb(Color.alpha(inputColor), rComponent, gComponent,
                bComponent);
    }

    /**
     * Multiplies each channel by (1 - fraction) with a floor of 0, so fraction 1 yields black with
     * the original alpha.
     */
    public static int darken(int inputColor, double fraction) {
        int rComponent = Color.red(inputColor);
        int gComponent = Color.green(inputColor);
        int bComponent = Color.blue(inputColor);
        rComponent = darkenChannel(rComponent, fraction);
        gComponent = darkenChannel(gComponent, fraction);
        bComponent = darkenChannel(bComponent, fraction);
        return Color.argb(Color.alpha(inputColor), rComponent, gComponent,
                bComponent);
    }

    private static int darkenChannel(int channel, double fraction) {
        // The cast truncates, so 100 - 100 * 0.33 = 67.0 becomes 67.
        return (int) Math.max(channel - (channel * fraction), 0);
    }

    private static int lightenChannel(int channel, double fraction) {
        return (int) Math.min(channel + (channel * fraction), 255);
    }
}
