// Stand-in for Google Play Games' result codes (play-services-games, not served); see Games.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_SIGN_IN_FAILED = 10002;

    private GamesActivityResultCodes() {
    }
}
