package com.dramerio.tmelib.internal.advertising;

/**
 * A load failure as the ad network reported it.
 */
public class AdvertisingError {

    private final int code;
    private final String message;

    public AdvertisingError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
