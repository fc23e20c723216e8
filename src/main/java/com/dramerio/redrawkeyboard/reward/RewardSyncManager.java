/*
 * Mirrors the user's local rewards state to a Parse user record and restores it from there. That
 * state covers coins, purchased themes, stickers and personalize items, claimed achievements,
 * translate and daily-coin options, the custom slot count and the no-ads flag. Most write methods
 * fetch the current Parse user if needed, edit a field or linked object, and queue the change with
 * saveEventually. List fields are checked for an existing id before appending. Reading goes
 * through refreshUser, which starts a SyncTask that applies each field to AppSettings and related
 * managers and then notifies listeners on the main thread. init must run before getInstance.
 */
package com.dramerio.redrawkeyboard.reward;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.jobs.CheckParseSignInJob;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.tmelib.TmeLib;

import java.util.ArrayList;

public class RewardSyncManager {

    private static final String TAG = "d";
    /**
     * Application context, kept so the singleton does not hold on to a short-lived Activity.
     */
    private Context appContext;
    private static RewardSyncManager instance;
    /**
     * Latest sync task. It is replaced on each startSync and checked by cancelSync.
     */
    private SyncTask syncTask;
    private final io.a.a.a.a.c<SyncListener> listeners = new io.a.a.a.a.a_2<>();

    private RewardSyncManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Must be called once before getInstance; a second call throws IllegalStateException.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new RewardSyncManager(context);
    }

    /**
     * Throws IllegalStateException if init has not run yet.
     */
    public static RewardSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    public void addListener(SyncListener listener) {
        listeners.a(listener);
    }

    /**
     * The current Play Games player's id becomes the Parse username, its display name forms the
     * email field, and a shared password comes from resources. A successful sign-up and a
     * successful fallback login lead to the same steps. Each refreshes the user, pushes locally
     * held coins when the pending flag is set, and removes jobs with the sign-in check tag.
     */
    public void signUpWithPlayGames(GoogleApiClient googleApiClient) {
        String genericPassword = appContext.getResources().getString(R.string.parse_generic_password);
        final String email = com.google.android.gms.games.Games.Players.getCurrentPlayer(googleApiClient).getPlayerId();
        final String userId   = com.google.android.gms.games.Games.Players.getCurrentPlayer(googleApiClient).getDisplayName();

        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setPassword(genericPassword);
        user.setEmail(userId + "@aaa.com");

        try {
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    // On sign-up failure, fall back to logging in with the same credentials
                    if (e != null) {
                        ParseUser.logInInBackground(email, genericPassword, new LogInCallback() {
                            @Override
                            public void done(ParseUser user, ParseException e) {
                                if (user != null) {
                                    refreshUser();
                                    // The pending flag is the one syncCoins sets while offline, so
                                    // coins earned without a connection get sent once the user is
                                    // logged in.
                                    if (AppSettings.getInstance().getShouldUpdateCoins()) {
                                        RewardSyncManager.getInstance().syncCoins(AppSettings.getInstance().getCurrentCoins());
                                    }
                                    // The user is now logged in, so any scheduled jobs with the
                                    // sign-in check tag are cancelled.
                                    if (com.evernote.android.job.JobManager.instance() != null) {
                                        com.evernote.android.job.JobManager.instance().cancelAllForTag("check-parse-sign-in-job");
                                    }
                                }
                            }
                        });
                    } else {
                        refreshUser();
                        if (AppSettings.getInstance().getShouldUpdateCoins()) {
                            RewardSyncManager.getInstance().syncCoins(AppSettings.getInstance().getCurrentCoins());
                        }
                        if (com.evernote.android.job.JobManager.instance() != null) {
                            com.evernote.android.job.JobManager.instance().cancelAllForTag("check-parse-sign-in-job");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // When starting the sign-up throws synchronously, a flag is stored in preferences and
            // CheckParseSignInJob is scheduled.
            SharedPreferences prefs = com.android.inputmethod.dictionarypack.c.a(appContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exception_parse_signup", true);
            editor.apply();
            CheckParseSignInJob.scheduleJob();
        }
    }

    public void logOut() {
        ParseUser.logOut();
    }

    /**
     * Offline, nothing is sent: the connectivity receiver is enabled and the pending flag is set,
     * so a later sign-in or sync can push the coins. Online with a logged-in user, the user_coins
     * object is created when absent and handed straight to mergeUserCoins. An existing object is
     * first loaded in the background.
     */
    public void syncCoins(final int coins) {
        if (AppUtils.isNetworkConnected(appContext)) {
            final ParseUser user = ParseUser.getCurrentUser();

            if (user != null) {
                try {
                    // Synchronous fetch. A failure is only logged, and the method continues with
                    // whatever data the user object already holds.
                    user.fetchIfNeeded();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ParseObject object = (ParseObject) user.get("user_coins");

                if (object == null) {
                    object = new ParseObject("user_coins");
                    mergeUserCoins(user, object, coins);
                } else {
                    object.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            mergeUserCoins(user, object, coins);
                        }
                    });
                }
            }
        } else {
            AppUtils.enableConnectivityReceiver(appContext);
            AppSettings.getInstance().setShouldUpdateCoins(true);
        }
    }

    public void setNoAds(boolean noAds) {
        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            try {
                currentUser.fetchIfNeeded();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentUser.put("no_ads", noAds);
            currentUser.saveEventually();
        }
    }

    /**
     * Copies the server no_ads flag into AppSettings and turns ads off globally when it is true,
     * on otherwise.
     */
    private void applyNoAds(ParseUser currentUser) {
        if (currentUser != null) {
            Boolean noAds = currentUser.getBoolean("no_ads");
            AppSettings.getInstance().setNoAds(noAds);
            if (noAds) {
                TmeLib.setAdsEnabledGlobally(false);
            } else {
                TmeLib.setAdsEnabledGlobally(true);
            }
        }
    }

    /**
     * When the server already has a value and a push is pending, the larger of server and local
     * wins and the flag is cleared; for example, server 120 and local 80 store 120. Otherwise the
     * passed count overwrites the server value. With no server value at all, the flag stays set.
     */
    private void mergeUserCoins(ParseUser user, ParseObject object, int coins) {
        if (user == null || object == null) {
            return;
        }

        int parseCoins = 0;
        if (object.get("from_rewards") != null) {
            parseCoins = (int) object.get("from_rewards");
            if (AppSettings.getInstance().getShouldUpdateCoins()) {
                coins = Math.max(parseCoins, coins);
                AppSettings.getInstance().setShouldUpdateCoins(false);
            }
        }

        object.put("from_rewards", coins);

        // The coins object is attached to the user and queued together with the user's save.
        user.put("user_coins", object);
        user.saveEventually();
    }

    /**
     * Appends an achievements row with this id to the user's claimed_achievements unless a row
     * with the same id is already there. Rows that fail to load or lack an id throw into the empty
     * catch, so they never count as a match.
     */
    public void claimAchievement2(String achievementId) {
        final ParseUser currentUser = ParseUser.getCurrentUser();

        if (currentUser != null) {
            try {
                currentUser.fetchIfNeeded();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            boolean isClaimed = false;

            ArrayList<ParseObject> claimedAchievements = (ArrayList) currentUser.get("claimed_achievements");

            if (claimedAchievements == null) {
                claimedAchievements = new ArrayList<>();
            }

            for (int i = 0; i < claimedAchievements.size(); i++) {

                final ParseObject claimedAchievement = claimedAchievements.get(i);

                try {
                    claimedAchievement.fetchIfNeeded();

                    String parseAchievementId = (String) claimedAchievement.get("achievement_id");

                    if (parseAchievementId.equals(achievementId)) {
                        isClaimed = true;
                    }
                } catch (Exception e) {
                }
            }

            if (!isClaimed) {
                final ParseObject achievement = new ParseObject("achievements");
                achievement.put("achievement_id", achievementId);

                final ArrayList<ParseObject> finalClaimedAchievements = claimedAchievements;
                // The user's list is updated only inside the save callback, after the new row's
                // save attempt completes.
                achievement.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException exception) {
                        finalClaimedAchievements.add(achievement);
                        currentUser.put("claimed_achievements", finalClaimedAchievements);
                        currentUser.saveEventually();
                    }
                });
            }
        }
    }

    /**
     * Does nothing without a local translate option or a logged-in user. The free trial is always
     * marked as claimed. The plan's start time is then stored under a key chosen by plan:
     * lifetime, free trial, 30 days or 90 days. Plan 0 writes only the claimed flag.
     */
    public void syncTranslateTrial() {
        PremiumState premiumState = AppSettings.getInstance().getTranslateOption();

        if (premiumState != null) {
            final ParseUser user = ParseUser.getCurrentUser();

            if (user != null) {
                try {
                    user.fetchIfNeeded();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ParseObject object = (ParseObject) user.get("translate_option");

                if (object == null) {
                    object = new ParseObject("translate");
                }

                final ParseObject unModifiableObject = object;

                object.put("translate_claimed_free_trial", true);

                if (premiumState.isLifetime()) {
                    object.put("translate_lifetime", premiumState.getStartTime());
                } else if (premiumState.getPlan() == PremiumState.PLAN_FREE_TRIAL) {
                    object.put("translate_free_claim", premiumState.getStartTime());
                } else if (premiumState.getPlan() == PremiumState.PLAN_30_DAYS_PREMIUM) {
                    object.put("translate_30_days", premiumState.getStartTime());
                } else if (premiumState.getPlan() == PremiumState.PLAN_90_DAYS_PREMIUM) {
                    object.put("translate_90_days", premiumState.getStartTime());
                }

                // The user is linked to the object only after it saves without error, so a failed
                // save leaves any earlier link unchanged.
                object.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            user.put("translate_option", unModifiableObject);
                            user.saveEventually();
                        }
                    }
                });
            }
        }
    }

    /**
     * Writes each window's claim time, type 1 under the weekly key and type 2 under the monthly
     * key. Other types are ignored, and when several windows share one type the last one wins.
     */
    public void syncDailyCoinsOption() {
        ArrayList<ClaimWindow> claimWindows = AppSettings.getInstance().getDailyCoinsOptions();

        if (claimWindows != null) {
            final ParseUser user = ParseUser.getCurrentUser();

            if (user != null) {
                try {
                    user.fetchIfNeeded();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ParseObject object = (ParseObject) user.get("daily_coins_option");

                if (object == null) {
                    object = new ParseObject("daily_coins");
                }

                final ParseObject unModifiableObject = object;

                for (ClaimWindow claimWindow : claimWindows) {
                    if (claimWindow.getType() == 1) {
                        object.put("daily_coins_weekly", claimWindow.getClaimTime());
                    } else if (claimWindow.getType() == 2) {
                        object.put("daily_coins_monthly", claimWindow.getClaimTime());
                    }
                }
                object.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            user.put("daily_coins_option", unModifiableObject);
                            user.saveEventually();
                        }
                    }
                });
            }
        }
    }

    /**
     * Records a theme purchase on the user as a themes row holding the id and cost as strings. It
     * is skipped when a row with the same theme_id already exists. Rows that fail to load are
     * logged and treated as non-matching.
     */
    public void purchaseTheme(String id, String cost) {
        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            try {
                currentUser.fetchIfNeeded();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            boolean isPurchased = false;

            ArrayList<ParseObject> purchasedThemes = (ArrayList) currentUser.get("purchased_themes");

            if (purchasedThemes == null) {
                purchasedThemes = new ArrayList<>();
            }

            for (int i = 0; i < purchasedThemes.size(); i++) {
                ParseObject theme = purchasedThemes.get(i);
                try {
                    theme.fetchIfNeeded();
                    String themeId = (String) theme.get("theme_id");
                    if (themeId.equals(id)) {
                        isPurchased = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!isPurchased) {
                final ParseObject theme = new ParseObject("themes");
                theme.put("theme_id", id);
                theme.put("theme_cost", cost);

                final ArrayList<ParseObject> finalPurchasedThemes = purchasedThemes;
                theme.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Only a save without error adds the new row to the user's list.
                        if (e == null) {
                            finalPurchasedThemes.add(theme);
                            currentUser.put("purchased_themes", finalPurchasedThemes);
                            currentUser.saveEventually();
                        }
                    }
                });
            }
        }
    }

    /**
     * Called by SyncTask in the background. Each row's string id and cost are parsed into a
     * ClaimedReward and added to AppSettings; for example, theme_id "12" and theme_cost "300" give
     * ClaimedReward(12, 300). A missing or non-numeric field throws inside the try, so only that
     * row is skipped.
     */
    public void applyPurchasedThemes(ParseUser user) {
        if (user != null) {
            ArrayList<ParseObject> purchasedThemes = (ArrayList) user.get("purchased_themes");

            if (purchasedThemes == null) {
                return;
            }
            for (ParseObject theme : purchasedThemes) {
                try {
                    theme.fetchIfNeeded();
                    int id = Integer.valueOf((String)theme.get("theme_id"));
                    int cost = Integer.valueOf((String)theme.get("theme_cost"));
                    DailyRewardManager.ClaimedReward claimedTheme = new DailyRewardManager.ClaimedReward(id, cost);
                    AppSettings.getInstance().addPurchasedItem(claimedTheme);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same scheme as purchaseTheme, with stickers rows keyed by sticker_id under
     * purchased_stickers.
     */
    public void purchaseSticker(String id, String cost) {
        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            try {
                currentUser.fetchIfNeeded();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            boolean isPurchased = false;

            ArrayList<ParseObject> purchasedStickers = (ArrayList) currentUser.get("purchased_stickers");

            if (purchasedStickers == null) {
                purchasedStickers = new ArrayList<>();
            }

            for (int i = 0; i < purchasedStickers.size(); i++) {
                ParseObject sticker = purchasedStickers.get(i);
                try {
                    sticker.fetchIfNeeded();
                    String stickerId = (String) sticker.get("sticker_id");
                    if (stickerId.equals(id)) {
                        isPurchased = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!isPurchased) {
                final ParseObject sticker = new ParseObject("stickers");
                sticker.put("sticker_id", id);
                sticker.put("sticker_cost", cost);

                final ArrayList<ParseObject> finalPurchasedStickers = purchasedStickers;
                // The list is updated in the callback once the save attempt completes.
                sticker.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        finalPurchasedStickers.add(sticker);
                        currentUser.put("purchased_stickers", finalPurchasedStickers);
                        currentUser.saveEventually();
                    }
                });
            }
        }
    }

    /**
     * Stickers are restored into the same purchased-item store as themes, through
     * AppSettings.addPurchasedItem.
     */
    public void applyPurchasedStickers(ParseUser user) {
        if (user != null) {
            ArrayList<ParseObject> purchasedStickers = (ArrayList) user.get("purchased_stickers");

            if (purchasedStickers == null) {
                return;
            }
            for (ParseObject sticker : purchasedStickers) {
                try {
                    sticker.fetchIfNeeded();
                    int id = Integer.valueOf((String)sticker.get("sticker_id"));
                    int cost = Integer.valueOf((String)sticker.get("sticker_cost"));
                    DailyRewardManager.ClaimedReward claimedReward = new DailyRewardManager.ClaimedReward(id, cost);
                    AppSettings.getInstance().addPurchasedItem(claimedReward);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same scheme, with personalize rows keyed by personalize_id under purchased_personalize.
     */
    public void purchasePersonalize(String id, String cost) {
        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            try {
                currentUser.fetchIfNeeded();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            boolean isPurchased = false;

            ArrayList<ParseObject> purchasedPersonalize = (ArrayList) currentUser.get("purchased_personalize");

            if (purchasedPersonalize == null) {
                purchasedPersonalize = new ArrayList<>();
            }

            for (int i = 0; i < purchasedPersonalize.size(); i++) {
                ParseObject personalize = purchasedPersonalize.get(i);
                try {
                    personalize.fetchIfNeeded();
                    String personalizeId = (String) personalize.get("personalize_id");
                    if (personalizeId.equals(id)) {
                        isPurchased = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!isPurchased) {
                final ParseObject personalize = new ParseObject("personalize");
                personalize.put("personalize_id", id);
                personalize.put("personalize_cost", cost);

                final ArrayList<ParseObject> finalPurchasedPersonalize= purchasedPersonalize;
                personalize.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        finalPurchasedPersonalize.add(personalize);
                        currentUser.put("purchased_personalize", finalPurchasedPersonalize);
                        currentUser.saveEventually();
                    }
                });
            }
        }
    }

    /**
     * Parses each row's personalize_id and personalize_cost into a ClaimedReward. A row that fails
     * to load or parse is logged and skipped.
     */
    public void applyPurchasedPersonalize(ParseUser user) {
        if (user != null) {
            ArrayList<ParseObject> purchasedPersonalize = (ArrayList) user.get("purchased_personalize");

            if (purchasedPersonalize == null) {
                return;
            }
            for (ParseObject personalize : purchasedPersonalize) {
                try {
                    personalize.fetchIfNeeded();
                    int id = Integer.valueOf((String)personalize.get("personalize_id"));
                    int cost = Integer.valueOf((String)personalize.get("personalize_cost"));
                    DailyRewardManager.ClaimedReward claimedReward = new DailyRewardManager.ClaimedReward(id, cost);
                    AppSettings.getInstance().addPurchasedItem(claimedReward);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the slot count on the server. applyCustomSlotCount also calls this when the local
     * count is higher.
     */
    public void setCustomSlotCount(int count) {
        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            try {
                currentUser.fetchIfNeeded();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            currentUser.put("custom_slot_count", count);
            currentUser.saveEventually();
        }
    }

    /**
     * Keeps the larger of the two counts. A higher local count is pushed to the server; otherwise
     * the server count is applied to CustomThemeManager and AppSettings. For example, server 3 and
     * local 5 push 5, while server 5 and local 3 set both to 5. Parse's getInt gives 0 for a
     * missing field, so any positive local count is then pushed.
     */
    private void applyCustomSlotCount(ParseUser currentUser) {
        if (currentUser != null) {
            Integer slotCount = currentUser.getInt("custom_slot_count");

            if (slotCount == null) {
                return;
            }

            int currentSlotCount = AppSettings.getInstance().getSlotsCount();

            if (currentSlotCount > slotCount) {
                setCustomSlotCount(currentSlotCount);
            } else {
                CustomThemeManager.getInstance().setSlotCount(slotCount);
                AppSettings.getInstance().setSlotsCount(slotCount);
            }
        }
    }

    /**
     * Replays each claimed achievement id to GoogleApiHelper with false as the second argument. A
     * row that fails to load is logged and skipped.
     */
    private void applyClaimedAchievements(ParseUser currentUser) {
        if (currentUser != null) {
            ArrayList<ParseObject> claimedAchievements = (ArrayList) currentUser.get("claimed_achievements");

            if (claimedAchievements == null) {
                return;
            }

            for (ParseObject object : claimedAchievements) {
                try {
                    object.fetchIfNeeded();

                    String achievementId = (String) object.get("achievement_id");

                    GoogleApiHelper.getInstance().claimAchievement(achievementId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Missing translate fields become 0 before being passed to AppSettings, so each of the three
     * start times is either the stored value or 0. The free-trial field is not read here.
     */
    private void applyTranslateOption(ParseUser currentUser) {
        if (currentUser != null) {
            ParseObject translateOption = (ParseObject) currentUser.get("translate_option");

            if (translateOption == null) {
                return;
            }

            try {
                translateOption.fetchIfNeeded();

                Object object30Days = translateOption.get("translate_30_days");
                long itemId30Days = 0;
                if (object30Days != null) {
                    // syncTranslateTrial writes these values as longs, hence the Long cast. Any
                    // other stored type throws, and the whole option is then skipped.
                    itemId30Days = (Long) object30Days;
                }

                Object object90Days = translateOption.get("translate_90_days");
                long itemId90Days = 0;
                if (object90Days != null) {
                    itemId90Days = (Long) object90Days;
                }

                Object objectLifetime = translateOption.get("translate_lifetime");
                long itemIdLifetime = 0;
                if (objectLifetime != null) {
                    itemIdLifetime = (Long) objectLifetime;
                }
                AppSettings.getInstance().updateTranslateOptionTime(itemId30Days, itemId90Days, itemIdLifetime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same handling for the weekly and monthly claim times that syncDailyCoinsOption writes. A
     * missing field becomes 0.
     */
    private void applyDailyCoinsOption(ParseUser currentUser) {
        if (currentUser != null) {
            ParseObject dailyCoinsOption = (ParseObject) currentUser.get("daily_coins_option");

            if (dailyCoinsOption == null) {
                return;
            }

            try {
                dailyCoinsOption.fetchIfNeeded();

                Object weekly = dailyCoinsOption.get("daily_coins_weekly");
                long itemIdWeekly = 0;
                if (weekly != null) {
                    itemIdWeekly = (Long) weekly;
                }

                Object monthly = dailyCoinsOption.get("daily_coins_monthly");
                long itemIdMonthly = 0;
                if (monthly != null) {
                    itemIdMonthly = (Long) monthly;
                }

                AppSettings.getInstance().applyDailyCoinRewards(itemIdWeekly, itemIdMonthly);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for pulling server state. It fetches the user in the background and starts a
     * SyncTask only when the fetch succeeds and returns a ParseUser.
     */
    public void refreshUser() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            currentUser.fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        if (object != null) {
                            if (object instanceof ParseUser) {
                                startSync((ParseUser) object);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only a running or pending task is cancelled; a finished one is left as is.
     */
    public void cancelSync() {
        if (syncTask != null) {
            if (syncTask.getStatus() == AsyncTask.Status.RUNNING || syncTask.getStatus() == AsyncTask.Status.PENDING) {
                syncTask.cancel(true);
            }
        }
    }

    /**
     * Blocking call that fetches the user if needed, reconciles coins and returns the available
     * count. It returns 0 when no user is logged in or the fetch fails.
     */
    public int syncAndGetCoins() {
        ParseUser currentUser = ParseUser.getCurrentUser();

        if (currentUser == null) {
            return 0;
        }

        try {
            currentUser.fetchIfNeeded();
            return applyUserCoins(currentUser);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Reconciles coins in favour of the larger count. Local 200 and server 150 push 200 through
     * syncCoins, while local 100 and server 150 set local to 150. The result always comes from
     * computeAvailableCoins(false), even when no user or coins object exists or loading fails.
     */
    private int applyUserCoins(ParseUser currentUser) {
        if (currentUser != null) {
            ParseObject userCoins = (ParseObject) currentUser.get("user_coins");

            if (userCoins != null) {
                try {
                    userCoins.fetchIfNeeded();

                    int parseCoins = (int) userCoins.get("from_rewards");
                    int localCoins = AppSettings.getInstance().getCurrentCoins();

                    if (localCoins > parseCoins) {
                        syncCoins(localCoins);
                    } else {
                        AppSettings.getInstance().setCurrentCoins(parseCoins);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return AppSettings.getInstance().computeAvailableCoins(false);
    }

    /**
     * Any earlier running or pending task is cancelled before the new one starts.
     */
    private void startSync(ParseUser currentUser) {
        cancelSync();
        syncTask = new SyncTask(currentUser);
        syncTask.execute();
    }

    /**
     * Applies a fetched user's server state off the main thread and, on success, notifies on the
     * main thread.
     */
    private class SyncTask extends AsyncTask<Void, Void, Boolean> {

        private final ParseUser user;

        public SyncTask(ParseUser user) {
            this.user = user;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A task cancelled before it begins applies nothing. Once started, all the steps run
            // even if it is cancelled later.
            if (isCancelled()) {
                return false;
            }

            // Coins are applied last. applyCustomSlotCount and applyUserCoins may push local
            // values back to the server when those are higher.
            applyCustomSlotCount(user);
            applyPurchasedThemes(user);
            applyPurchasedStickers(user);
            applyPurchasedPersonalize(user);
            applyClaimedAchievements(user);
            applyTranslateOption(user);
            applyDailyCoinsOption(user);
            applyNoAds(user);
            applyUserCoins(user);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so managers and listeners are notified there.
            // The result is always true when doInBackground completes.
            if (result && !isCancelled()) {
                GoogleApiHelper.getInstance().setAchievementsSynced(true);
                GoogleApiHelper.getInstance().sendAchievementSyncedNotification();

                DailyRewardManager.getInstance().refresh(false);

                // Sync listeners are told after DailyRewardManager has refreshed, and before
                // DailyRewardManager's own listeners.
                for (SyncListener listener : listeners) {
                    listener.onSyncFinished();
                }
                DailyRewardManager.getInstance().notifyListeners();
            }
        }
    }

    /**
     * Registered through addListener. onSyncFinished is called on the main thread after each
     * completed sync.
     */
    public interface SyncListener {
        void onSyncFinished();
    }
}
