/*
 * Callback that DailyRewardManager.notifyListeners invokes after reward or coin changes.
 */
package com.dramerio.redrawkeyboard.reward;

public interface RewardListener {
    void onRewardChanged();
}
