/*
 * Static helpers that pin a value into a range, blend linearly between two bounds, pick a random
 * integer from an inclusive range and map a value from one range onto another.
 */
package com.dramerio.redrawkeyboard.util;

import java.util.Random;

/**
 * A few math functions to clamp and interpolate values
 */

public class MathUtils {

    /**
     * If minimum exceeds maximum the result is always minimum, since the inner min can never rise
     * above maximum.
     */
    public static long clamp(long value, long minimum, long maximum) {
        return Math.max(minimum, Math.min(value, maximum));
    }

    public static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(value, maximum));
    }

    public static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(value, maximum));
    }

    /**
     * The float result is cast back to int, which truncates toward zero: lerp(0, 10, 0.25f)
     * computes 2.5 and returns 2.
     */
    public static int lerp(int minValue, int maxValue, float t) {
        if (t < 0 || t > 1) {
            throw new IllegalArgumentException();
        }
        return (int) (minValue + (maxValue - minValue) * t);
    }

    public static float interpolate(float minValue, float maxValue, float t) {
        if (t < 0 || t > 1) {
            throw new IllegalArgumentException();
        }
        return minValue + (maxValue - minValue) * t;
    }

    /**
     * Both bounds are included: for 3 and 5, nextInt(3) yields 0 to 2, shifted to 3 to 5; a
     * maximum below the minimum makes nextInt throw.
     */
    public static int randomInt(Random random, int minInclusiveValue, int maxInclusiveValue) {
        return random.nextInt(maxInclusiveValue - minInclusiveValue + 1) + minInclusiveValue;
    }

    /**
     * Maps value from mapMin..mapMax onto min..max: 5 with 0..10 onto 0..100 gives 0 + 5 * (100 /
     * 10) = 50; equal mapMin and mapMax divide by zero and give an infinite or NaN result.
     */
    public static float remap(float value, float min, float max, float mapMin, float mapMax) {
        return min + (value - mapMin) * ((max - min) / (mapMax - mapMin));
    }
}
