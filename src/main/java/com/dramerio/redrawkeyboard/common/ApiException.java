package com.dramerio.redrawkeyboard.common;

public class ApiException extends Exception {
    ApiError error;

    public ApiException(ApiError error) {
        this(error, null);
    }

    public ApiException(int code, String message) {
        this(new ApiError(code, message));
    }

    public ApiException(ApiError error, Exception previous) {
        // The error must not be null, since its message becomes the exception message.
        super(error.getMessage(), previous);
        this.error = error;
    }

    public ApiException(int code, String message, Exception previous) {
        this(new ApiError(code, message), previous);
    }

    public ApiError getError() {
        return error;
    }
}
