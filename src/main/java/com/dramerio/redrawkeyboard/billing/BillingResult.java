package com.dramerio.redrawkeyboard.billing;

/**
 * The outcome of a billing call: the service's response code (0 is success, 7 item already owned)
 * or one of BillingHelper's own negative codes, with a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
