// Stand-in for Google sign-in's OAuth tokens (GoogleAuthUtil of play-services-auth, which asks
// Google Play services on the device for them). Here a token is handed out for any account of
// type com.google that the device's AccountManager holds; other accounts are refused.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope);
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (account == null) {
            throw new IllegalArgumentException("Account cannot be null");
        }
        for (Account known : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (known.name.equals(account.name)) {
                return "local." + Integer.toHexString((account.name + " " + scope).hashCode());
            }
        }
        throw new GoogleAuthException("Unknown account: " + account.name);
    }

    public static void invalidateToken(Context context, String token) {
    }
}
