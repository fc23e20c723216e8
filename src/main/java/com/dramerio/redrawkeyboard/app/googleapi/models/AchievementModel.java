/*
 * Holds one Play Games achievement in a Serializable form. The constructor copies id, texts,
 * state, incremental steps and image URIs from the Games API object, keeping URIs as strings
 * because android.net.Uri is not Serializable. increment, setUnlocked and update only ever raise
 * progress; update merges another copy by keeping the set flag or the larger value. Equality and
 * hashing use only the id, so two copies with different progress count as the same achievement.
 */
package com.dramerio.redrawkeyboard.app.googleapi.models;

import android.net.Uri;

import com.google.android.gms.games.achievement.Achievement;

import java.io.Serializable;

/**
 * A Play Games achievement as the app keeps it: progress, unlock and claim state, its coins.
 */
public class AchievementModel implements Serializable {
    private String id;
    private String name;
    private String description;
    private String unlockedImageUri;
    private String revealedImageUri;
    private boolean unlocked;
    private boolean claimed;
    private int currentSteps;
    private int totalSteps;
    /**
     * Not read from the Games API; it stays 0 until setCoins or update supplies a value.
     */
    private int coins;
    private long timeStamp;

    public AchievementModel(Achievement achievement) {
        id = achievement.getAchievementId();
        name = achievement.getName();
        description = achievement.getDescription();
        unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
        // Steps are copied only for incremental achievements; others keep 0 of 0, so their
        // percentage stays 0 until they are unlocked.
        if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
            currentSteps = achievement.getCurrentSteps();
            totalSteps = achievement.getTotalSteps();
        }
        unlockedImageUri = toString(achievement.getUnlockedImageUri());
        revealedImageUri = toString(achievement.getRevealedImageUri());
        timeStamp = achievement.getLastUpdatedTimestamp();
    }

    private static String toString(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Uri getUnlockedImageUri() {
        return unlockedImageUri == null ? null : Uri.parse(unlockedImageUri);
    }

    public Uri getRevealedImageUri() {
        return revealedImageUri == null ? null : Uri.parse(revealedImageUri);
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /** Unlocks it; true when it was locked before. */
    public boolean setUnlocked() {
        if (unlocked) {
            return false;
        }
        unlocked = true;
        // Fills the steps so that the step count agrees with the unlocked state.
        currentSteps = totalSteps;
        return true;
    }

    /** Adds one step and returns the progress in percent; 100 unlocks it. */
    public int increment() {
        // Steps stop at totalSteps, and nothing is added when there are no steps, so further calls
        // leave the count unchanged.
        if (totalSteps > 0 && currentSteps < totalSteps) {
            currentSteps++;
        }
        int percentage = getPercentage();
        // With 10 total steps and 9 done, one call gives 10*100/10 = 100 and unlocks the
        // achievement.
        if (percentage >= 100) {
            unlocked = true;
        }
        return percentage;
    }

    public int getPercentage() {
        if (unlocked) {
            return 100;
        }
        // Integer division rounds down: 2 of 3 steps gives 66.
        return totalSteps > 0 ? currentSteps * 100 / totalSteps : 0;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /** Takes the progress of another copy of the same achievement, keeping what is further on. */
    public void update(AchievementModel other) {
        // Flags only go from false to true, and steps and timestamp take the larger value, so a
        // merge never lowers progress; totalSteps, texts and images stay as they are.
        unlocked |= other.unlocked;
        claimed |= other.claimed;
        currentSteps = Math.max(currentSteps, other.currentSteps);
        timeStamp = Math.max(timeStamp, other.timeStamp);
        // Zero coins in the other copy counts as not set, and this copy keeps its own value.
        if (other.coins > 0) {
            coins = other.coins;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two models are equal when their ids match, whatever their progress, so a HashSet holds
        // one entry per achievement id.
        return o instanceof AchievementModel && id != null && id.equals(((AchievementModel) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
