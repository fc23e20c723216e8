/*
 * Receives a TMEReward's lifecycle: loaded, opened at its first impression, closed, the reward
 * earned, and failure.
 */
package com.dramerio.tmelib.internal.advertising.reward;

import com.dramerio.tmelib.internal.advertising.AdError2;

public interface RewardListener {

    void onRewardLoaded(TMEReward reward);

    void onRewardOpened(TMEReward reward);

    void onRewardClosed(TMEReward reward);

    void onRewarded(RewardEvent event);

    void onRewardFailed(AdError2 error);
}
