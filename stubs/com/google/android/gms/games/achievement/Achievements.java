// Stand-in for Google Play Games' achievements API (play-services-games, not served); see Games.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

/**
 * Only load, unlock and increment; Play Games also declares reveal, setSteps.
 */
public interface Achievements {
    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    void unlock(GoogleApiClient client, String id);

    void increment(GoogleApiClient client, String id, int numSteps);

    interface LoadAchievementsResult extends Result, Releasable {
        AchievementBuffer getAchievements();
    }
}
