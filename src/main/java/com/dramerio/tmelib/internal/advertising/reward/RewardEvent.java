package com.dramerio.tmelib.internal.advertising.reward;

/**
 * Handed to onRewarded when a rewarded video has been watched to the end.
 */
public class RewardEvent {
}
