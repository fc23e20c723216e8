/*
 * Represents one reward entry by its numeric type, an active flag and a timestamp, and gives
 * static lookups of the value each type is worth. getRewardValue maps types 0 to 14 to one of four
 * sources: integer resources, numeric string resources, a fixed 50, or the daily total from
 * getDailyRewardValue. That daily total adds bonuses for the daily-coin options held in
 * AppSettings. Instances are Serializable and compare equal by type alone.
 */
package com.dramerio.redrawkeyboard.reward;

import android.content.Context;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Single reward item.
 * <p>
 * It carries the reward type, whether it is active and a timestamp.
 */
public class Reward implements Serializable {

    private int type;
    private boolean active;
    private long timestamp;

    /**
     * A new reward starts active, with a timestamp of 0 until setTimestamp is called.
     */
    public Reward(int type) {
        this.type = type;
        this.active = true;
    }

    /**
     * Unknown types yield 0. The string-backed cases go through Integer.parseInt, so a non-numeric
     * resource throws NumberFormatException to the caller.
     */
    public static int getRewardValue(int rewardType, Context context) {

        switch (rewardType) {
            case 0:
                return context.getResources().getInteger(R.integer.reward_on_boarding_value);

            case 1:
                return getDailyRewardValue(context);

            // Type 2 is the only value fixed in code rather than read from resources.
            case 2:
                return 50;

            case 3:
                return Integer.parseInt(context.getString(R.string.sku_hand_value));

            case 4:
                return Integer.parseInt(context.getString(R.string.sku_bag_value));

            case 5:
                return Integer.parseInt(context.getString(R.string.sku_pack_value));

            case 6:
                return Integer.parseInt(context.getString(R.string.sku_heap_value));

            case 7:
                return Integer.parseInt(context.getString(R.string.sku_pile_value));

            case 8:
                return context.getResources().getInteger(R.integer.reward_invitation_value);

            case 9:
                return Integer.parseInt(context.getString(R.string.sku_translate_1_value));

            case 10:
                return Integer.parseInt(context.getString(R.string.sku_translate_2_value));

            case 11:
                return Integer.parseInt(context.getString(R.string.sku_translate_3_value));

            case 12:
                return Integer.parseInt(context.getString(R.string.sku_weekly_value));

            case 13:
                return Integer.parseInt(context.getString(R.string.sku_monthly_value));

            case 14:
                return Integer.parseInt(context.getString(R.string.sku_monthly_watch_video));

            default:
                return 0;
        }
    }

    public static int getDailyRewardValue(Context context) {
        // Starts from the base daily resource and adds a bonus for each active claim window: type
        // 1 is checked with isWeeklyActive and type 2 with isMonthlyActive. For example, a base of
        // 10, one active weekly window worth 5 and an inactive monthly one give 15. Two active
        // weekly windows would each add their bonus.
        int value = context.getResources().getInteger(R.integer.reward_daily_value);
        ArrayList<ClaimWindow> claimWindows = AppSettings.getInstance().getDailyCoinsOptions();

        for (ClaimWindow claimWindow : claimWindows) {
            if (claimWindow.getType() == 1 && claimWindow.isWeeklyActive()) {
                value += context.getResources().getInteger(R.integer.reward_daily_weekly_option_value);
            } else if (claimWindow.getType() == 2 && claimWindow.isMonthlyActive()) {
                value += context.getResources().getInteger(R.integer.reward_daily_monthly_option_value);
            }
        }
        return value;
    }

    public int getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Rewards are equal when their types are equal.
     *
     * @param o reward to be compared
     * @return true if rewards have the same type, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (((Reward) o).getType() == getType()) {
            return true;
        }
        return false;
    }
}
