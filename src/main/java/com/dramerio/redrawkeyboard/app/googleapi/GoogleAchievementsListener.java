/*
 * Callbacks for achievement events: one achievement claimed, one unlocked, and the whole list
 * synced with the server.
 */
package com.dramerio.redrawkeyboard.app.googleapi;

import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;

public interface GoogleAchievementsListener {
    void onAchievementClaimed(AchievementModel achievement);

    void onAchievementUnlocked(AchievementModel achievement);

    void onAchievementsSyncedWithServer();
}
