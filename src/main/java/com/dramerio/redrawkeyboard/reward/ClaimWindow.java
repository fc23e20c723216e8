/*
 * Tracks one timed claim window, weekly (7 days) or monthly (30 days), from a claim time in epoch
 * millis. markWeekly and markMonthly set the type and time only if that window is still open now.
 * The active checks and getRemainingMillis compare that time against the current clock. It is
 * Serializable so DailyRewardManager can store a list of them through AppSettings.
 */
package com.dramerio.redrawkeyboard.reward;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class ClaimWindow implements Serializable {

    public static final int TYPE_WEEKLY = 1;
    public static final int TYPE_MONTHLY = 2;

    private int type;
    /**
     * Epoch millis of the claim; 0 means never claimed, and then both active checks return false.
     */
    private long claimTime;

    public ClaimWindow(int type){
        this.type = type;
    }

    public boolean isWeeklyActive(){
        if(claimTime == 0) return false;

        return type == TYPE_WEEKLY && System.currentTimeMillis() - claimTime < TimeUnit.DAYS.toMillis(7);
    }

    public boolean isMonthlyActive(){
        if(claimTime == 0) return false;

        return type == TYPE_MONTHLY && System.currentTimeMillis() - claimTime < TimeUnit.DAYS.toMillis(30);
    }

    public long getClaimTime() {
        return claimTime;
    }

    /**
     * Monthly is checked first; for example, a weekly claim made 5 days ago leaves about 2 days.
     * Returns 0 when neither window is open.
     */
    public long getRemainingMillis(){
        if(isMonthlyActive()){
            long difference = claimTime + TimeUnit.DAYS.toMillis(30) - System.currentTimeMillis();
            return Math.max(difference, 0);
        }else if(isWeeklyActive()){
            long difference = claimTime + TimeUnit.DAYS.toMillis(7) - System.currentTimeMillis();
            return Math.max(difference, 0);
        }else{
            return 0;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * A claim time more than 7 days old is ignored, so the previous type and time are kept.
     */
    public void markWeekly(long claimTime) {
        if (claimTime + TimeUnit.DAYS.toMillis(7) > System.currentTimeMillis()) {
            setWindow(TYPE_WEEKLY, claimTime);
        }
    }

    public void markMonthly(long claimTime) {
        if (claimTime + TimeUnit.DAYS.toMillis(30) > System.currentTimeMillis()) {
            setWindow(TYPE_MONTHLY, claimTime);
        }
    }

    private void setWindow(int type, long claimTime) {
        this.type = type;
        this.claimTime = claimTime;
    }
}
