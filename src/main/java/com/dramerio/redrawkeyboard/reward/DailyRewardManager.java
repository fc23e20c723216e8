/*
 * Singleton that keeps coin-reward state: daily-claim rewards, claim windows, purchased store
 * items and a day (slot) counter, all persisted through AppSettings. init must run once before
 * getInstance. The constructor seeds default rewards and windows when none are saved, loads
 * purchases and the day count, registers the inner receiver and schedules the daily alarm.
 * Claiming, purchasing and advancing a day update stored coins, report to RewardSyncManager and
 * GoogleApiHelper, then notify listeners. The inner receiver turns alarm broadcasts into
 * notifications and opens MainActivity when one is tapped.
 */
package com.dramerio.redrawkeyboard.reward;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DailyRewardManager {

    /**
     * Set once by init and read by getInstance.
     */
    private static DailyRewardManager instance;

    /**
     * The application context, kept because this static singleton stays alive beyond any single
     * screen; it is used for receiver registration, alarms, notifications and strings.
     */
    private final Context context;
    private final RewardReceiver receiver;

    /**
     * Purchases loaded from AppSettings and reloaded on every refresh; may be null when nothing is
     * stored, which isPurchased and refresh check for.
     */
    private ArrayList<ClaimedReward> claimedRewards;

    /**
     * Number of days advanced so far, mirrored in AppSettings as the slot count and reloaded by
     * refresh.
     */
    private int currentDay;

    private io.a.a.a.a.c<RewardListener> listeners;

    /**
     * Defaults are seeded before the saved state is read, so the loads below always find stored
     * rewards and windows.
     */
    private DailyRewardManager(Context ctx) {
        context = ctx.getApplicationContext();
        listeners = new io.a.a.a.a.a_2<>();

        if (AppSettings.getInstance().getRewards() == null) {
            initDailyRewards();
        }

        if(AppSettings.getInstance().getDailyCoinsOptions() == null){
            initClaimWindows();
        }

        claimedRewards = AppSettings.getInstance().getPurchasedItems();
        currentDay = AppSettings.getInstance().getSlotsCount();

        receiver = new RewardReceiver();
        receiver.register();
        receiver.scheduleDailyAlarm();
    }

    /**
     * A second call throws instead of replacing the instance and registering a second receiver.
     */
    public static void init(Context ctx) {
        if (instance != null) {
            throw new IllegalStateException();
        }

        instance = new DailyRewardManager(ctx);
    }

    public static DailyRewardManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }

        return instance;
    }

    /**
     * Sums getRewardForDay over days 1 to slotCount; for example, slotCount 3 gives 0 + 800 + 1600
     * = 2400, and 0 or less gives 0.
     */
    public static int totalRewardCoins(int slotCount){
        int sum = 0;
        for(int i = 1; i <= slotCount; i++){
            sum += getRewardForDay(i);
        }
        return sum;
    }

    /**
     * Saves thirteen default Reward entries; the constructor calls it only when AppSettings holds
     * no rewards.
     */
    public void initDailyRewards() {

        ArrayList<Reward> arrayList = new ArrayList<>();
        arrayList.add(new Reward(0));
        arrayList.add(new Reward(1));
        arrayList.add(new Reward(2));
        arrayList.add(new Reward(3));
        arrayList.add(new Reward(4));
        arrayList.add(new Reward(6));

        arrayList.add(new Reward(5));
        arrayList.add(new Reward(7));
        arrayList.add(new Reward(9));
        arrayList.add(new Reward(10));
        arrayList.add(new Reward(11));
        arrayList.add(new Reward(12));
        arrayList.add(new Reward(13));

        AppSettings.getInstance().saveRewards(arrayList);
    }

    /**
     * Saves one weekly and one monthly window, both unclaimed (claim time 0).
     */
    public void initClaimWindows(){
        ArrayList<ClaimWindow> windows = new ArrayList<>();
        windows.add(new ClaimWindow(ClaimWindow.TYPE_WEEKLY));
        windows.add(new ClaimWindow(ClaimWindow.TYPE_MONTHLY));

        AppSettings.getInstance().saveDailyCoinsOptions(windows);
    }

    public void addListener(RewardListener listener) {
        listeners.a(listener);
    }

    public void notifyListeners() {
        for (RewardListener listener : listeners) {
            listener.onRewardChanged();
        }
    }

    public boolean canAfford(StoreItem item) {
        return item.cost <= AppSettings.getInstance().getAvailableCoins();
    }

    /**
     * Compares the next day's cost with the available coins; for example, with currentDay 2 it
     * needs 1600 available.
     */
    public boolean canClaimNextDay(){
        return getRewardForDay(getCurrentDay() + 1) <= AppSettings.getInstance().getAvailableCoins();
    }

    /**
     * Returns false without changes when the cost exceeds the available coins. Themes, stickers
     * and personalize items are reported to RewardSyncManager; any other store type is only
     * recorded locally. The purchase is appended and saved, then refresh(true) recomputes the
     * stored purchase total and notifies listeners.
     */
    public boolean purchase(StoreItem item) {
        AppSettings.getInstance().getCurrentCoins();
        int coinsAvailable = AppSettings.getInstance().getAvailableCoins();

        if (item.cost > coinsAvailable) {
            return false;
        }

        if (item.storeType == StoreType.THEME) {
            RewardSyncManager.getInstance().purchaseTheme(String.valueOf(item.id), String.valueOf(item.cost));
        }else if (item.storeType == StoreType.STICKER) {
            RewardSyncManager.getInstance().purchaseSticker(String.valueOf(item.id), String.valueOf(item.cost));
        }else if (item.storeType == StoreType.PERSONALIZE) {
            RewardSyncManager.getInstance().purchasePersonalize(String.valueOf(item.id), String.valueOf(item.cost));
        }

        ClaimedReward claimed = new ClaimedReward(item.id, item.cost);
        claimedRewards.add(claimed);
        AppSettings.getInstance().savePurchasedItems(claimedRewards);

        refresh(true);

        return true;
    }

    /**
     * Linear scan that matches by rewardId only.
     */
    public boolean isPurchased(int rewardId) {
        if(claimedRewards == null) return false;

        for(int i = 0; i < claimedRewards.size(); i++){
            if(rewardId == claimedRewards.get(i).rewardId)
                return true;
        }

        return false;
    }

    /**
     * Uses the same affordability rule as canClaimNextDay. On success it increments the day, syncs
     * it, persists it, then refreshes, which reloads currentDay from the value just saved.
     */
    public boolean advanceDay() {
        int coins = AppSettings.getInstance().getAvailableCoins();
        int daysReward = getRewardForDay(getCurrentDay() + 1);

        if (daysReward > coins) {
            return false;
        }

        currentDay += 1;
        RewardSyncManager.getInstance().setCustomSlotCount(currentDay);
        AppSettings.getInstance().setSlotsCount(currentDay);

        refresh(true);

        return true;
    }

    /**
     * For type 0, a nonzero result from syncAndGetCoins means the coins came from the sync, so
     * listeners are only notified and nothing is added locally. For type 1, the daily alarm is
     * rescheduled first. Otherwise the reward value is added to the current coins, the reward is
     * marked claimed, and the total is saved, synced and submitted as a score.
     */
    public void claimReward(int type) {

        if (type == 0) {
            int synced = RewardSyncManager.getInstance().syncAndGetCoins();
            if (synced != 0) {
                notifyListeners();
                return;
            }
        }else if (type == 1) {
            receiver.scheduleDailyAlarm();
        }

        int deltaSum = Reward.getRewardValue(type, context);

        // Read before updateClaimStates so the new total is the stored coins plus exactly one
        // reward value.
        int current = AppSettings.getInstance().getCurrentCoins() + deltaSum;

        updateClaimStates(type);

        AppSettings.getInstance().setCurrentCoins(current);

        RewardSyncManager.getInstance().syncCoins(current);

        int coins = AppSettings.getInstance().getAvailableCoins();
        GoogleApiHelper.getInstance().addCoinsScore(coins, true);
        notifyListeners();
    }


    /**
     * Marking a reward sets it inactive and stamps the current time, and getMillisUntilReward
     * counts one day from that stamp. Type 0 marks the daily (type 1) rewards. Types 1 and 2 mark
     * rewards of their own type, and any other type changes nothing but still saves.
     */
    public void updateClaimStates(int rewardType){
        ArrayList<Reward> rewards = AppSettings.getInstance().getRewards();
        for(Reward reward : rewards){
            if(rewardType == 0){
                if(reward.getType() == 1){
                    reward.setActive(false);
                    reward.setTimestamp(System.currentTimeMillis());
                }
            }else{
                if(reward.getType() == rewardType){
                    if(rewardType == 1){
                        reward.setActive(false);
                        reward.setTimestamp(System.currentTimeMillis());
                    }else if(rewardType == 2){
                        reward.setActive(false);
                        reward.setTimestamp(System.currentTimeMillis());
                    }
                }
            }
        }
        AppSettings.getInstance().saveRewards(rewards);
    }


    /**
     * Looks only at the first type 1 reward; returns -1 when there is none or it was never
     * stamped.
     */
    public long getMillisSinceLastClaim() {
        Reward reward = null;
        ArrayList<Reward> rewards = AppSettings.getInstance().getRewards();
        for (Reward r : rewards) {
            if (r.getType() == 1) {
                reward = r;
                break;
            }
        }

        if (reward == null) {
            return -1;
        }

        long stamp = reward.getTimestamp();
        if (stamp == 0) {
            return -1;
        }
        return System.currentTimeMillis() - stamp;
    }

    // Returns -9 when the keyboard is not ready or no daily reward exists,
    // -10 when the daily reward can be claimed, else the millis left until it can.
    public long getMillisUntilReward(boolean setClaimed) {
        if (!AppUtils.isImeReady(context)) {
            return -9;
        }

        ArrayList<Reward> rewards = AppSettings.getInstance().getRewards();
        for (Reward reward : rewards) {
            if (reward.getType() == 1) {
                if (!reward.isActive()) {
                    long current = System.currentTimeMillis();
                    long diff = current - reward.getTimestamp();
                    // Once more than a day has passed, the reward is claimable. With setClaimed it
                    // is flagged active so later calls return -10 directly; the list is saved in
                    // either case. For example, a stamp from 20 hours ago returns about 4 hours in
                    // millis.
                    if (diff > TimeUnit.DAYS.toMillis(1)) {
                        if (setClaimed) {
                            reward.setActive(true);
                        }
                        AppSettings.getInstance().saveRewards(rewards);
                        return -10;
                    } else {
                        return (reward.getTimestamp() + TimeUnit.DAYS.toMillis(1)) - current;
                    }
                } else {
                    return -10;
                }
            }
        }

        return -9;
    }


    /**
     * Recomputes two totals and writes each to AppSettings only if it changed: coins from claimed
     * achievements and coins spent on purchases. It reloads the day count and reports total earned
     * coins to the money achievements. It then submits current + achievement − purchase −
     * day-reward coins as the score; for example, 5000 + 1000 − 1200 − 2400 (day 3) = 2400.
     */
    public void refresh(boolean submitScore) {
        int currentCoins = AppSettings.getInstance().getCurrentCoins();

        List<AchievementModel> achievementModels = AppSettings.getInstance().loadAchievements();

        int achievementsCoins = 0;
        if(achievementModels != null) {
            for (AchievementModel model : achievementModels) {
                if (model.isClaimed())
                    achievementsCoins += model.getCoins();
            }
        }

        if(achievementsCoins != AppSettings.getInstance().loadAchievementsCoins()) {
            AppSettings.getInstance().setAchievementsCoins(achievementsCoins);
        }

        claimedRewards = AppSettings.getInstance().getPurchasedItems();
        int purchaseCoins = 0;

        if(claimedRewards != null) {
            for (ClaimedReward claimed : claimedRewards)
                purchaseCoins += claimed.coins;
        }

        if(purchaseCoins != AppSettings.getInstance().loadThemesCoins()) {
            AppSettings.getInstance().setThemesCoins(purchaseCoins);
        }

        currentDay = AppSettings.getInstance().getSlotsCount();
        int totalRewardCoins = totalRewardCoins(currentDay);

        int totalCoins = currentCoins + achievementsCoins;
        GoogleApiHelper.getInstance().checkMoneyAchievements(totalCoins, totalRewardCoins + purchaseCoins);
        GoogleApiHelper.getInstance().addCoinsScore(totalCoins - purchaseCoins - totalRewardCoins, submitScore);


        notifyListeners();
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public int getCurrentDayReward() {
        return getRewardForDay(getCurrentDay());
    }

    /**
     * Day 1 costs nothing, day 2 costs 800 and day 3 costs 1600; day 4 onward, and any other value
     * including 0 or negatives, costs 3200.
     */
    public static int getRewardForDay(int day) {
        switch (day) {
            case 1:
                return 0;
            case 2:
                return 800;
            case 3:
                return 1600;
            case 4:
                return 3200;
            case 5:
                return 3200;
            default:
                return 3200;
        }
    }

    /**
     * Returns the active label when the daily reward is active. Otherwise it splits millis into
     * whole hours, leftover minutes and leftover seconds; for example, 3,723,000 ms gives 1, 2, 3.
     * Returns "" when there is no type 1 reward.
     */
    public String formatCountdown(long millis) {

        ArrayList<Reward> rewards = AppSettings.getInstance().getRewards();
        for(Reward reward : rewards){
            if(reward.getType() == 1) {
                if (reward.isActive())
                    return context.getResources().getString(R.string.cashier_daily_reward_active_label);
                else
                    return String.format(context.getResources().getString(R.string.cashier_daily_reward_inactive_label_format),
                            TimeUnit.MILLISECONDS.toHours(millis),
                            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            }
        }

        return "";
    }

    /**
     * While the receiver is active, showNotification does nothing, and pending reminders and shown
     * notifications are cleared.
     */
    public void startReceiver() {
        receiver.activate();
    }

    /**
     * Going inactive schedules a one-minute forgot reminder if the daily reward is claimable.
     */
    public void stopReceiver() {
        receiver.deactivate();
    }

    /**
     * Equality compares rewardId only, so two purchases of the same item with different coins are
     * equal.
     */
    public static class ClaimedReward implements Serializable {
        int rewardId;
        int coins;

        ClaimedReward(int id, int coins) {
            this.rewardId = id;
            this.coins = coins;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof ClaimedReward && ((ClaimedReward) obj).rewardId == rewardId;
        }
    }

    /**
     * Registered once on the application context; its active flag suppresses notifications while
     * set.
     */
    private class RewardReceiver extends BroadcastReceiver {

        private boolean active;

        public RewardReceiver() {
            active = false;
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.redraw.keyboard.action.DAILY_REWARD_BECAME_AVAILABLE");
            filter.addAction("com.redraw.keyboard.action.SHOW_CLAIM_DAILY_REWARD");
            filter.addAction("com.redraw.keyboard.action.OPEN_CLAIM_DAILY_REWARD");
            filter.addAction("com.redraw.keyboard.action.SHOW_FORGOT_DAILY_REWARD");
            filter.addAction("com.redraw.keyboard.action.OPEN_FORGOT_DAILY_REWARD");
            context.registerReceiver(this, filter);
        }

        public void activate() {
            active = true;
            receiver.cancelForgotAlarm();
            receiver.cancelNotifications();
        }

        public void deactivate() {
            active = false;
            receiver.scheduleForgotReminder();
        }

        /**
         * Builds a PendingIntent with the same action and request code 0 as
         * scheduleForgotReminder, so AlarmManager cancels that alarm.
         */
        public void cancelForgotAlarm() {
            Intent intent = new Intent("com.redraw.keyboard.action.SHOW_FORGOT_DAILY_REWARD");
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pending);
        }

        /**
         * If the reward is already claimable (-10) or no countdown is available (-9), the first
         * alarm is set for 20:00 tomorrow; otherwise it fires when the countdown ends, for example
         * now + 4h. It then repeats roughly daily. The getMillisUntilReward(true) call may also
         * flag the reward active and save it.
         */
        public void scheduleDailyAlarm() {
            long diff = getMillisUntilReward(true);
            long startTime;
            if (diff == -10 || diff == -9) {
                GregorianCalendar cal = new GregorianCalendar();
                cal.set(Calendar.HOUR_OF_DAY, 20);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.add(Calendar.DAY_OF_MONTH, 1);

                startTime = cal.getTimeInMillis();
            } else {
                startTime = System.currentTimeMillis() + diff;
            }

            Intent intent = new Intent("com.redraw.keyboard.action.DAILY_REWARD_BECAME_AVAILABLE");

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The existing alarm for this action is cancelled before the FLAG_CANCEL_CURRENT
            // intent replaces it, so only one repeating alarm stays scheduled.
            PendingIntent old = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            manager.cancel(old);

            PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            manager.setInexactRepeating(AlarmManager.RTC, startTime, TimeUnit.DAYS.toMillis(1), pending);
        }

        /**
         * One-shot alarm one minute ahead, set only when the daily reward is claimable.
         */
        public void scheduleForgotReminder() {
            if (getMillisUntilReward(true) != -10) {
                return;
            }

            Intent intent = new Intent("com.redraw.keyboard.action.SHOW_FORGOT_DAILY_REWARD");
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1), pending);
        }

        /**
         * Skipped while the receiver is active, before AppSettings reports its data libraries
         * initialized, or while the reward is not yet claimable.
         */
        public void showNotification(boolean forgot) {
            if (active) {
                return;
            }

            if(!AppSettings.getInstance().getDataLibsInit()) return;

            if (getMillisUntilReward(true) != -10) {
                return;
            }

            long sinceLastClaim = getMillisSinceLastClaim();
            long sinceInstall = System.currentTimeMillis() - AppUtils.getInstallTime(context);
            long toMillis = TimeUnit.DAYS.toMillis(4);
            // Shows when a claim happened under four days ago, or when no claim was ever made (-1)
            // and the install is under four days old. For example, a last claim 5 days ago shows
            // nothing.
            if (sinceLastClaim < toMillis && (sinceLastClaim >= 0 || sinceInstall < toMillis)) {
                String label;
                Analytics.getInstance().logNotificationShown(forgot ? "forgotDailyReward" : "claimDailyReward");
                Intent intent = new Intent(forgot ? "com.redraw.keyboard.action.OPEN_FORGOT_DAILY_REWARD" : "com.redraw.keyboard.action.OPEN_CLAIM_DAILY_REWARD");
                PendingIntent pending = PendingIntent.getBroadcast(context, 9728, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                if(forgot){
                    label = context.getString(R.string.forgot_daily_reward_notification_text);
                }else{
                    label = context.getString(R.string.daily_reward_notification_text);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reward_channel_id");
                builder.setSmallIcon(R.drawable.ic_logo_white)
                        .setContentTitle(context.getString(R.string.daily_reward_notification_title))
                        .setDefaults(3)
                        .setContentIntent(pending)
                        .setContentText(label)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(label));

                NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                // Id 2 is used for forgot notifications and id 1 for claim notifications;
                // cancelNotifications clears both.
                manager.notify(forgot ? 2 : 1, builder.build());
            }
        }

        public void cancelNotifications() {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.cancel(1);
            manager.cancel(2);
        }

        /**
         * SHOW and DAILY_REWARD_BECAME_AVAILABLE actions post a notification. OPEN actions come
         * from tapping one and launch MainActivity with the daily_reward extra.
         * FLAG_ACTIVITY_NEW_TASK is needed because the launch starts from a non-activity context.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            switch (action) {
                case "com.redraw.keyboard.action.DAILY_REWARD_BECAME_AVAILABLE":
                    showNotification(false);
                    break;

                case "com.redraw.keyboard.action.SHOW_CLAIM_DAILY_REWARD":
                case "com.redraw.keyboard.action.SHOW_FORGOT_DAILY_REWARD":
                    boolean forgot = "com.redraw.keyboard.action.SHOW_FORGOT_DAILY_REWARD".equals(intent.getAction());
                    showNotification(forgot);
                    break;

                case "com.redraw.keyboard.action.OPEN_CLAIM_DAILY_REWARD":
                case "com.redraw.keyboard.action.OPEN_FORGOT_DAILY_REWARD":
                    boolean forget = "com.redraw.keyboard.action.OPEN_FORGOT_DAILY_REWARD".equals(intent.getAction());
                    Intent openIntent = new Intent(DailyRewardManager.this.context, MainActivity.class);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    openIntent.putExtra("daily_reward", true);

                    AppSettings.getInstance().setFirstRun(false);
                    AppSettings.getInstance().setSecondRun(true);
                    context.startActivity(openIntent);

                    Analytics.getInstance().logNotificationOpen(forget ? "forgotDailyReward" : "claimDailyReward");
                    break;

                default:
                    break;
            }
        }
    }
}
