/*
 * Holds which premium plan a user has and the epoch-millisecond time it started. Every status
 * question is answered by comparing that start with the current clock, so a timed plan lapses on
 * its own without any state change. The activate methods are the only writers, and the query
 * methods only read plan and startTime. A fresh instance has plan 0, which matches no constant and
 * reports no subscription.
 */
package com.dramerio.redrawkeyboard.reward;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class PremiumState implements Serializable {

    /**
     * Plan codes stored in plan. The free trial is recorded, but isSubscribed never counts it as a
     * subscription.
     */
    public static final int PLAN_FREE_TRIAL = 1;
    public static final int PLAN_90_DAYS_PREMIUM = 2;
    public static final int PLAN_LIFETIME = 3;
    public static final int PLAN_30_DAYS_PREMIUM = 4;

    private int plan;
    private long startTime;
    private boolean hasPlan;

    public boolean isSubscribed() {
        return isLifetime() || is90Days() || is30Days();
    }

    public boolean isLifetime() {
        return plan == PLAN_LIFETIME;
    }

    public boolean is90Days() {
        return plan == PLAN_90_DAYS_PREMIUM && System.currentTimeMillis() - startTime < TimeUnit.DAYS.toMillis(90);
    }

    public boolean is30Days() {
        return plan == PLAN_30_DAYS_PREMIUM && System.currentTimeMillis() - startTime < TimeUnit.DAYS.toMillis(30);
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * @return remaining millis or -1 if lifetime
     */
    public long getRemainingMillis() {
        // For example, a 30-day plan started 10 days ago yields 20 days in millis. An expired
        // timed plan, a free trial or no plan all fall through to 0.
        if (isLifetime()) {
            return -1;
        } else if (is90Days()) {
            return Math.max(startTime + TimeUnit.DAYS.toMillis(90) - System.currentTimeMillis(), 0);
        } else if (is30Days()) {
            return Math.max(startTime + TimeUnit.DAYS.toMillis(30) - System.currentTimeMillis(), 0);
        }
        return 0;
    }

    public int getPlan() {
        return plan;
    }

    public void activate30Days(long millis) {
        // activate only if 90 days have not passed
        if (millis + TimeUnit.DAYS.toMillis(90) > System.currentTimeMillis()) {
            startPlan(PLAN_30_DAYS_PREMIUM, millis);
        }
    }

    public void activate90Days(long millis) {
        // activate only if 90 days have not passed
        if (millis + TimeUnit.DAYS.toMillis(90) > System.currentTimeMillis()) {
            startPlan(PLAN_90_DAYS_PREMIUM, millis);
        }
    }

    public void activateLifetime(long millis) {
        startPlan(PLAN_LIFETIME, millis);
    }

    /**
     * Overwrites any earlier plan and start time, with no comparison to the previous plan.
     */
    private void startPlan(int planChoice, long millis) {
        plan = planChoice;
        startTime = millis;
        hasPlan = true;
    }
}
