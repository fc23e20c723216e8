package com.dramerio.redrawkeyboard.common;

/**
 * A billing error: the response code and what it means.
 */
public class ApiError {
    private final int code;
    private final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message + " (response: " + code + ")";
    }
}
