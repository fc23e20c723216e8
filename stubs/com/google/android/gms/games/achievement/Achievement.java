// Stand-in for Google Play Games' achievement (play-services-games, not served); see Games.
package com.google.android.gms.games.achievement;

import android.net.Uri;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    String getName();

    String getDescription();

    int getState();

    int getType();

    int getCurrentSteps();

    int getTotalSteps();

    Uri getUnlockedImageUri();

    Uri getRevealedImageUri();

    long getLastUpdatedTimestamp();
}
