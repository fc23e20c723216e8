/*
 * Callbacks for the outcome of a sign-in attempt, plus the activity the sign-in starts from.
 */
package com.dramerio.redrawkeyboard.app.googleapi;

import android.app.Activity;

public interface GoogleSignInInterface {
    Activity getSignInCallingActivity();

    void onSignInFailed();

    void onSignInFailedNeedMoreInfo();

    void onSignInSuccessful();
}
