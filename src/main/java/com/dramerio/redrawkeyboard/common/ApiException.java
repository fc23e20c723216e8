/*
 * Checked exception that carries a BillingResult. The int-and-message constructors build that
 * BillingResult themselves, and every constructor ends in the two-argument one, which uses the
 * result's message as the exception message and keeps an optional cause.
 */
package com.dramerio.redrawkeyboard.common;

import com.dramerio.redrawkeyboard.billing.BillingResult;

public class ApiException extends Exception {
    BillingResult error;

    public ApiException(BillingResult error) {
        this(error, null);
    }

    public ApiException(int code, String message) {
        this(new BillingResult(code, message));
    }

    public ApiException(BillingResult error, Exception previous) {
        super(error.getMessage(), previous);
        this.error = error;
    }

    public ApiException(int code, String message, Exception previous) {
        this(new BillingResult(code, message), previous);
    }

    public BillingResult getError() {
        return error;
    }
}
