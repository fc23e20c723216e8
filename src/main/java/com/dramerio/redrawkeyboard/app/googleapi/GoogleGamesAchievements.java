/*
 * Bridges the app's achievement features to Google Play Games and keeps a local copy of each
 * achievement in AppSettings. loadAchievements() pulls the player's achievements on a background
 * thread, tags each with a coin reward from a lazily built id-to-coins table, and merges them into
 * the local store. The unlock and increment methods turn a string resource into an achievement id,
 * send it to Play Games, then update the local copy through update(), which posts unlock
 * notifications when the local state reports an unlock. claimAchievement() marks an unlocked
 * achievement as claimed once and, when online, syncs the claim and refreshes daily rewards.
 */
package com.dramerio.redrawkeyboard.app.googleapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.reward.RewardSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GoogleGamesAchievements {
    /**
     * Supplies the resources for achievement ids and coin values, and the system service used to
     * post notifications.
     */
    private Context mContext;
    /**
     * Static, so the table is filled once per process from whichever instance first calls
     * getNumberOfCoins() and is then reused by every instance.
     */
    private static Map<String, Integer> sCoinsPerAchievement;

    public GoogleGamesAchievements(Context context) {
        this.mContext = context;
    }

    /**
     * Fire-and-forget: the load runs on an AsyncTask and the caller gets no result; the only
     * visible outcome is the merged local store and, on success, a daily-reward refresh.
     */
    public void loadAchievements(final GoogleApiClient googleApiClient) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Blocks this background thread for at most 60 seconds; a timeout or failed load
                // yields a non-success status, and status code 0 is the only one treated as
                // success.
                Achievements.LoadAchievementsResult result =
                        Games.Achievements.load(googleApiClient, false).await(60, TimeUnit.SECONDS);
                if (result.getStatus().getStatusCode() != 0) {
                    // The result is released on the failure path too, and nothing is merged, so
                    // the local store keeps whatever it already had.
                    result.release();
                    return false;
                }
                ArrayList<AchievementModel> achievements = new ArrayList<>();
                AchievementBuffer buffer = result.getAchievements();

                int count = buffer.getCount();
                // Each entry becomes a model carrying its coin reward; an id missing from the coin
                // table gets 0 coins.
                for (int i = 0; i < count; i++) {
                    Achievement achievementData = buffer.get(i);
                    AchievementModel achievement = new AchievementModel(achievementData);
                    int coins = getNumberOfCoins(achievement);
                    achievement.setCoins(coins);
                    achievements.add(achievement);
                }
                // The buffer and the result are released only after the loop has read every entry,
                // and before the list of models is handed to the merge.
                buffer.release();
                result.release();
                // The merge runs on the background thread and finishes before onPostExecute
                // triggers the reward refresh.
                AppSettings.getInstance().mergeAchievements(achievements);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread; a failed or timed-out load leaves daily rewards
                // untouched.
                if (result) {
                    // Passes true, the same value claimAchievement() passes from its online
                    // branch.
                    DailyRewardManager.getInstance().refresh(true);
                }
            }
        }.execute();
    }

    /**
     * Every public unlock method in this class resolves its achievement id from a string resource
     * and goes through unlockAchievement(), which reports to Play Games and then updates the local
     * copy.
     */
    public void unlockPioneer(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_pioneer);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockStudent(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_student);
        unlockAchievement(googleApiClient, achievement);
    }

    /**
     * Increment methods like this one send a single step; only the linguist II and the two
     * translator variants pass a caller-supplied count.
     */
    public void incrementPioneerII(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_pioneer_II);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementPioneerIII(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_pioneer_III);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementPioneerIV(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_pioneer_IV);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementFan(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_fan);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementFanatic(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_fanatic);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementSupporter(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_supporter);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementFanII(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_fan_II);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementFanaticII(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_fanatic_II);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementSupporterII(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_supporter_II);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void unlockLinguist(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_linguist);
        unlockAchievement(googleApiClient, achievement);
    }

    /**
     * langCount is sent to Play Games as the number of steps, so passing 3 advances this
     * achievement by 3 on the server.
     */
    public void incrementLinguistII(GoogleApiClient googleApiClient, int langCount) {
        String achievement = mContext.getResources().getString(R.string.achievement_linguist_II);
        incrementAchievement(googleApiClient, achievement, langCount);
    }

    /**
     * itemCount becomes the step count sent to Play Games and is passed through unchanged.
     */
    public void incrementTranslator(GoogleApiClient googleApiClient, int itemCount) {
        String achievement = mContext.getResources().getString(R.string.achievement_translator);
        incrementAchievement(googleApiClient, achievement, itemCount);
    }

    public void incrementTranslatorII(GoogleApiClient googleApiClient, int itemCount) {
        String achievement = mContext.getResources().getString(R.string.achievement_translator_II);
        incrementAchievement(googleApiClient, achievement, itemCount);
    }

    public void unlockThankful(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_thankful);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockAnnouncer(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_announcer);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockCreator(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_creator);
        unlockAchievement(googleApiClient, achievement);
    }

    public void incrementChameleon(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_chameleon);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void unlockSticky(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_sticky_note);
        unlockAchievement(googleApiClient, achievement);
    }

    public void incrementStickumUp(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_stickum_up);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementSurfer(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_surfer);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementSurferII(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_surfer_II);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    public void incrementSurferIII(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_surfer_III);
        incrementAchievement(googleApiClient, achievement, 1);
    }

    /**
     * The Play Games call is not awaited, so the local update below happens whether or not the
     * server accepts the unlock.
     */
    private void unlockAchievement(GoogleApiClient googleApiClient, String achievementId) {
        Games.Achievements.unlock(googleApiClient, achievementId);
        update(achievementId, true);
    }

    /**
     * As with unlockAchievement(), the server call is sent without waiting, and the local copy is
     * then advanced through update() with unlocked set to false.
     */
    private void incrementAchievement(
            GoogleApiClient googleApiClient, String achievementId, int numSteps) {
        Games.Achievements.increment(googleApiClient, achievementId, numSteps);
        update(achievementId, false);
    }

    /**
     * The answer comes from the local store only; an id that was never loaded counts as locked.
     */
    public boolean isAchievementUnlocked(GoogleApiClient mGoogleApiClient, String string) {
        AchievementModel achievementById = AppSettings.getInstance().getAchievementById(string);
        if (achievementById == null) {
            return false;
        }
        return achievementById.isUnlocked();
    }

    /**
     * Claims at most once: an unknown, still-locked or already-claimed achievement returns with no
     * change. Offline, the claim is still marked and stored locally, but no sync, reward refresh
     * or claimed notification happens.
     */
    public void claimAchievement(String achievementId, boolean isOnline) {
        AchievementModel achievementById = AppSettings.getInstance().getAchievementById(achievementId);

        if (achievementById == null || !achievementById.isUnlocked() || achievementById.isClaimed()) {
            return;
        }
        // unlocked and not claimed.

        achievementById.setClaimed(true);
        if(isOnline)
            RewardSyncManager.getInstance().claimAchievement2(achievementById.getId());

        // The timestamp records when the claim was made and is persisted together with the claimed
        // flag in the single updateAchievement() call.
        achievementById.setTimeStamp(System.currentTimeMillis());
        AppSettings.getInstance().updateAchievement(achievementById);

        // The reward refresh and the claimed notification run only after the model has been saved.
        if(isOnline) {
            DailyRewardManager.getInstance().refresh(isOnline);
            GoogleApiHelper.getInstance().sendAchievementClaimedNotification(achievementById);
        }
    }

    /**
     * Applies one unlock or one increment to the local copy, posts notifications when the change
     * reports an unlock, then saves the model. An id missing from the local store is ignored, so
     * nothing is stored or notified for it.
     */
    private void update(String achievementId, boolean unlocked) {
        AchievementModel achievement = AppSettings.getInstance().getAchievementById(achievementId);
        if (achievement == null) {
            return;
        }
        if (unlocked) {
            // Notifies only when setUnlocked() returns true; a false return posts nothing, though
            // the model is still saved below.
            if(achievement.setUnlocked()) {
                GoogleApiHelper.getInstance().sendAchievementUnlockedNotification(achievement);
                createUnlockedNotification(achievement);
            }
        } else {
            // An increment counts as an unlock when the value increment() returns is 100 or more:
            // a return of 99 posts nothing, while 100 posts both the Play Games helper notice and
            // the system notification.
            if (achievement.increment() >= 100) {
                GoogleApiHelper.getInstance().sendAchievementUnlockedNotification(achievement);
                createUnlockedNotification(achievement);
            }
        }
        AppSettings.getInstance().updateAchievement(achievement);
    }

    /**
     * Posts a system notification that opens the main screen on the achievements fragment; nothing
     * is shown until getDataLibsInit() returns true.
     */
    public void createUnlockedNotification(String achievementName){
        if (!AppSettings.getInstance().getDataLibsInit()) {
            return;
        }
        Intent mainActivityIntent = new Intent(mContext, MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityIntent.putExtra("show_fragment", "achievements");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this target and
        // replaces its extras each time.
        PendingIntent mainActivityPendingIntent =
                PendingIntent.getActivity(
                        mContext, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources resources = mContext.getResources();
        String appName = resources.getString(R.string.app_name);
        String notificationText =
                resources.getString(R.string.achievement_unlock_notification, achievementName);
        String channelId = "achievements_channel_id";
        // Priority 1 is the value of NotificationCompat.PRIORITY_HIGH; auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mContext, channelId)
                        .setSmallIcon(R.drawable.ic_logo_white)
                        .setContentTitle(appName)
                        .setContentText(notificationText)
                        .setAutoCancel(true)
                        .setContentIntent(mainActivityPendingIntent)
                        .setPriority(1)
                        .setDefaults(Notification.DEFAULT_VIBRATE);
        NotificationManager notificationManager =((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
        // getSystemService can return null, in which case nothing is posted.
        if(notificationManager != null){
            // Id 102 is also used by the almost-unlocked notification and cancelled by
            // DismissFinishDownloadReceiver, so a new post replaces whichever of these is showing.
            notificationManager.notify(102, notificationBuilder.build());
        }
    }

    private void createUnlockedNotification(AchievementModel achievement) {
        // Uses the model's display name as the argument of the unlock message.
        createUnlockedNotification(achievement.getName());
    }

    /**
     * Builds a progress notification under the same id 102, with its text from
     * getAlmostUnlockedAchievText(); an achievement outside the ids handled there gets empty text.
     */
    private void createAlmostUnlockedNotification(
            AchievementModel achievement, int variableSteps) {
        Intent notifyIntent = new Intent(mContext, DismissFinishDownloadReceiver.class);
        Intent mainActivityIntent = new Intent(mContext, MainActivity.class);
        mainActivityIntent.putExtra("extra_achievement", true);
        mainActivityIntent.putExtra(
                "achievements_leaderboards_screen_root", "notification");
        PendingIntent mainActivityPendingIntent =
                PendingIntent.getActivity(
                        mContext, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources resources = mContext.getResources();
        String appName = resources.getString(R.string.app_name);
        String notificationText = getAlmostUnlockedAchievText(achievement, variableSteps);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_logo_white)
                        .setContentTitle(appName)
                        .setContentText(notificationText)
                        .setContentIntent(mainActivityPendingIntent)
                        .setAutoCancel(true)
                        .setPriority(1)
                        .setDefaults(Notification.DEFAULT_VIBRATE);
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(102, notificationBuilder.build());
    }

    /**
     * Turns progress into steps remaining out of 100 and picks a format string by achievement id;
     * for example, 80 steps done gives "20" as the first argument and the achievement name as the
     * second. The three pioneer tiers share one format, and any other id yields an empty string.
     */
    public String getAlmostUnlockedAchievText(AchievementModel achievement, int variableSteps) {
        int remainingSteps = 100 - variableSteps;
        if (achievement.getId().equals(mContext.getResources().getString(R.string.achievement_surfer))) {
            return mContext.getResources()
                    .getString(
                            R.string.achievement_progress_notification_surfer,
                            String.valueOf(remainingSteps),
                            achievement.getName());
        } else if (achievement.getId().equals(mContext.getResources().getString(R.string.achievement_chameleon))) {
            return mContext.getResources()
                    .getString(
                            R.string.achievement_progress_notification_chameleon,
                            String.valueOf(remainingSteps),
                            achievement.getName());
        } else if (achievement.getId().equals(mContext.getResources().getString(R.string.achievement_pioneer_II))
                || achievement.getId().equals(mContext.getResources().getString(R.string.achievement_pioneer_III))
                || achievement
                .getId()
                .equals(mContext.getResources().getString(R.string.achievement_pioneer_IV))) {
            return mContext.getResources()
                    .getString(
                            R.string.achievement_progress_notification_pioneerII,
                            String.valueOf(remainingSteps),
                            achievement.getName());
        } else if (achievement.getId().equals(mContext.getResources().getString(R.string.achievement_linguist_II))) {
            return mContext.getResources()
                    .getString(
                            R.string.achievement_progress_notification_linguistII,
                            String.valueOf(remainingSteps),
                            achievement.getName());
        } else {
            return "";
        }
    }

    /**
     * Looks up the coin reward for an achievement id, building the id-to-coins table from paired
     * string and integer resources on the first call; any id not listed below returns 0 rather
     * than null.
     */
    public int getNumberOfCoins(AchievementModel achievement) {
        // The null check makes the fill happen once, so resource values are read a single time per
        // process and kept from then on.
        if (sCoinsPerAchievement == null) {
            sCoinsPerAchievement = new HashMap<>();
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_pioneer),
                    mContext.getResources().getInteger(R.integer.achievement_pioneer));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_student),
                    mContext.getResources().getInteger(R.integer.achievement_student));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_creator),
                    mContext.getResources().getInteger(R.integer.achievement_creator));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_surfer),
                    mContext.getResources().getInteger(R.integer.achievement_surfer));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_surfer_II),
                    mContext.getResources().getInteger(R.integer.achievement_surfer_II));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_surfer_III),
                    mContext.getResources().getInteger(R.integer.achievement_surfer_III));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_chameleon),
                    mContext.getResources().getInteger(R.integer.achievement_chameleon));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_sticky_note),
                    mContext.getResources().getInteger(R.integer.achievement_sticky_note));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_stickum_up),
                    mContext.getResources().getInteger(R.integer.achievement_stickum_up));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_linguist),
                    mContext.getResources().getInteger(R.integer.achievement_linguist));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_pioneer_II),
                    mContext.getResources().getInteger(R.integer.achievement_pioneer_II));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_pioneer_III),
                    mContext.getResources().getInteger(R.integer.achievement_pioneer_III));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_pioneer_IV),
                    mContext.getResources().getInteger(R.integer.achievement_pioneer_IV));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_fan),
                    mContext.getResources().getInteger(R.integer.achievement_fan));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_fanatic),
                    mContext.getResources().getInteger(R.integer.achievement_fanatic));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_supporter),
                    mContext.getResources().getInteger(R.integer.achievement_supporter));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_fan_II),
                    mContext.getResources().getInteger(R.integer.achievement_fan_II));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_supporter_II),
                    mContext.getResources().getInteger(R.integer.achievement_supporter_II));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_thankful),
                    mContext.getResources().getInteger(R.integer.achievement_thankful));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_linguist_II),
                    mContext.getResources().getInteger(R.integer.achievement_linguist_II));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_translator),
                    mContext.getResources().getInteger(R.integer.achievement_translator));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_translator_II),
                    mContext.getResources().getInteger(R.integer.achievement_translator_II));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_runner),
                    mContext.getResources().getInteger(R.integer.achievement_runner));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_jogger),
                    mContext.getResources().getInteger(R.integer.achievement_jogger));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_walker),
                    mContext.getResources().getInteger(R.integer.achievement_walker));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_long_runner),
                    mContext.getResources().getInteger(R.integer.achievement_long_runner));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_marathonist),
                    mContext.getResources().getInteger(R.integer.achievement_marathonist));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_announcer),
                    mContext.getResources().getInteger(R.integer.achievement_announcer));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_fanatic_II),
                    mContext.getResources().getInteger(R.integer.achievement_fanatic_II));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_deep_pockets),
                    mContext.getResources().getInteger(R.integer.achievement_deep_pockets));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_large_hand),
                    mContext.getResources().getInteger(R.integer.achievement_large_hand));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_spender),
                    mContext.getResources().getInteger(R.integer.achievement_spender));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_kaching),
                    mContext.getResources().getInteger(R.integer.achievement_kaching));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_banker),
                    mContext.getResources().getInteger(R.integer.achievement_banker));
            sCoinsPerAchievement.put(
                    mContext.getResources().getString(R.string.achievement_economist),
                    mContext.getResources().getInteger(R.integer.achievement_economist));
        }

        // Keys are the id strings from resources, so the lookup needs an exact match with the id
        // stored in the model, letter case included.
        Integer coins = sCoinsPerAchievement.get(achievement.getId());
        return coins == null ? 0 : coins;
    }

    /**
     * The remaining unlock methods work like the ones above: resolve the id from a string
     * resource, then call unlockAchievement().
     */
    public void unlockRunner(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_runner);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockJogger(GoogleApiClient googleapiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_jogger);
        unlockAchievement(googleapiClient, achievement);
    }

    public void unlockWalker(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_walker);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockLongRunner(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_long_runner);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockMarathonist(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_marathonist);
        unlockAchievement(googleApiClient, achievement);
    }

    /**
     * Each of these ids also has an entry in the coin table, so loading them gives a non-zero
     * reward only if the matching integer resource is non-zero.
     */
    public void unlockEconomist(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_economist);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockBanker(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_banker);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockKaching(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_kaching);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockSpender(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_spender);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockLargeHand(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_large_hand);
        unlockAchievement(googleApiClient, achievement);
    }

    public void unlockDeepPockets(GoogleApiClient googleApiClient) {
        String achievement = mContext.getResources().getString(R.string.achievement_deep_pockets);
        unlockAchievement(googleApiClient, achievement);
    }

    /**
     * Dismisses notification id 102, the id that both notification builders in this class post
     * under; the received intent's contents are not read.
     */
    public static class DismissFinishDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(102);
        }
    }
}
