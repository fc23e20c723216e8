package com.dramerio.tmelib.internal.advertising;

/**
 * Reported to the library's callers when an ad could not be had.
 */
public class AdError2 {
}
