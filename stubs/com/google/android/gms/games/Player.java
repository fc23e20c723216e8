// Stand-in for Google Play Games' player (play-services-games, not served); see Games.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getPlayerId();

    Uri getIconImageUri();

    String getDisplayName();
}
