/*
 * Chained setters store a rewarded ad's location and its RewardListener in package-private fields.
 */
package com.dramerio.tmelib;

import com.dramerio.tmelib.internal.advertising.reward.RewardListener;

public class TmeRewardConfig {

    String location;
    RewardListener callback;

    public TmeRewardConfig setLocation(String location) {
        this.location = location;
        return this;
    }

    public TmeRewardConfig setCallback(RewardListener callback) {
        this.callback = callback;
        return this;
    }
}
