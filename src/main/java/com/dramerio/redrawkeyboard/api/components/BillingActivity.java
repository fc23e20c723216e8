/*
 * Base activity that ties in-app billing to the app's rewards. initBilling creates a BillingHelper
 * and starts its setup; once setup succeeds it registers purchaseReceiver and queries the
 * inventory. inventoryListener then consumes each known consumable SKU it finds. A purchase
 * started through launchPurchase ends in consumeFinishedListener, which keeps brand themes and
 * consumes everything else. Every consume ends in purchaseFinishedListener, which grants the
 * product through DailyRewardManager, AppSettings and RewardSyncManager. The activity also sends
 * the user to setup while the keyboard is not ready, and it shows each interstitial placement at
 * most once after that placement's onShow has fired.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.details.DetailsActivity;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.setup.SetupActivity;
import com.dramerio.redrawkeyboard.common.ActionReceiver;
import com.dramerio.redrawkeyboard.billing.BillingHelper;
import com.dramerio.redrawkeyboard.billing.BillingResult;
import com.dramerio.redrawkeyboard.common.CategorizedItem;
import com.dramerio.redrawkeyboard.common.ItemRegistry;
import com.dramerio.redrawkeyboard.common.KeyedItem;
import com.dramerio.redrawkeyboard.reward.ClaimWindow;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.reward.PremiumState;
import com.dramerio.redrawkeyboard.reward.RewardListener;
import com.dramerio.redrawkeyboard.reward.RewardSyncManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingActivity extends TmeAppCompatActivity implements RewardListener, ActionReceiver.ActionCallback {


    static {
        // Runs once when the class loads, before any subclass inflates a layout, so AppCompat can
        // load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Placements whose interstitial has fired onShow in this activity instance; showInterstitial
     * skips any placement found here.
     */
    private final List<String> claimedInterstitials = new ArrayList<>();
    /**
     * Starts as this instance; the purchase listener checks whether it is a DetailsActivity to
     * decide whether to reveal the download button.
     */
    protected BillingActivity hostActivity = this;
    /**
     * Created by initBilling and set back to null in onDestroy; the consume, inventory and
     * purchase listeners return early when it is null, so callbacks that arrive after destruction
     * do nothing.
     */
    BillingHelper billingClient;
    /**
     * Set only after billing setup succeeds; onDestroy unregisters it only if it was set.
     */
    ActionReceiver purchaseReceiver;
    /**
     * Receives the outcome of every consumeAsync call, whether started by the inventory scan or by
     * a fresh purchase, and grants the product that was consumed.
     */
    BillingHelper.OnConsumeFinishedListener purchaseFinishedListener = new BillingHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(CategorizedItem item, BillingResult result) {
            // A consume that completes after onDestroy has cleared the helper grants nothing.
            if (billingClient == null) {
                return;
            }
            // A failed consume grants nothing and is not logged to analytics.
            if (result.isSuccess()) {
                // Cashier SKUs only claim a numbered DailyRewardManager reward. For example
                // redraw_cashier_bag claims reward 4. No other state changes for these SKUs.
                switch (item.getSku()) {
                    case "redraw_cashier_hand":
                        DailyRewardManager.getInstance().claimReward(3);
                        break;
                    case "redraw_cashier_bag":
                        DailyRewardManager.getInstance().claimReward(4);
                        break;
                    case "redraw_cashier_pack":
                        DailyRewardManager.getInstance().claimReward(5);
                        break;
                    case "redraw_cashier_heap":
                        DailyRewardManager.getInstance().claimReward(6);
                        break;
                    case "redraw_cashier_pile":
                        DailyRewardManager.getInstance().claimReward(7);
                        break;

                    // The three translate-only SKUs save the matching translate period, call
                    // refreshPurchases after the grant is saved, set the no-ads flag and confirm
                    // with a toast. redraw_translate_30 uses the same grant as
                    // redraw_translate_pack2.
                    case "redraw_translate_lifetime":
                        grantLifetimeTranslate();
                        refreshPurchases();
                        RewardSyncManager.getInstance().setNoAds(true);
                        Toast.makeText(BillingActivity.this, getString(R.string.translate_claimed_lifetime_toast), Toast.LENGTH_SHORT).show();
                        break;
                    case "redraw_translate_1_month":
                        grantOneMonthTranslate();
                        refreshPurchases();
                        RewardSyncManager.getInstance().setNoAds(true);
                        Toast.makeText(BillingActivity.this, getString(R.string.translate_claimed_30days_toast), Toast.LENGTH_SHORT).show();
                        break;
                    case "redraw_translate_30":
                        grantThreeMonthTranslate();
                        refreshPurchases();
                        RewardSyncManager.getInstance().setNoAds(true);
                        Toast.makeText(BillingActivity.this, getString(R.string.translate_claimed_90days_toast), Toast.LENGTH_SHORT).show();
                        break;

                    // Pack SKUs reuse the translate grants: pack1 the 30-day one, pack2 the 90-day
                    // one, pack3 lifetime. Each also claims a numbered reward instead of showing a
                    // toast.
                    case "redraw_translate_pack1":
                        grantOneMonthTranslate();
                        refreshPurchases();
                        RewardSyncManager.getInstance().setNoAds(true);
                        DailyRewardManager.getInstance().claimReward(9);
                        break;
                    case "redraw_translate_pack2":
                        grantThreeMonthTranslate();
                        refreshPurchases();
                        RewardSyncManager.getInstance().setNoAds(true);
                        DailyRewardManager.getInstance().claimReward(10);
                        break;
                    case "redraw_translate_pack3":
                        grantLifetimeTranslate();
                        refreshPurchases();
                        RewardSyncManager.getInstance().setNoAds(true);
                        DailyRewardManager.getInstance().claimReward(11);
                        break;

                    // The coin SKUs first stamp the matching ClaimWindow entries with the current
                    // time, then refresh, set no-ads and claim their reward.
                    case "redraw_weekly_coins":
                        claimWeeklyCoins();
                        refreshPurchases();
                        RewardSyncManager.getInstance().setNoAds(true);
                        DailyRewardManager.getInstance().claimReward(12);
                        break;

                    case "redraw_monthly_coins":
                        claimMonthlyCoins();
                        refreshPurchases();
                        RewardSyncManager.getInstance().setNoAds(true);
                        DailyRewardManager.getInstance().claimReward(13);
                        break;
                }

                // Logged for every successful consume, including a SKU that matched no case and so
                // granted nothing.
                Analytics.getInstance().logInAppPurchase(item.getSku());
            }
        }
    };
    /**
     * Handles the first inventory query from initBilling and later ones from onAction. For each of
     * the thirteen consumable SKUs present in the registry it starts an async consume, and the
     * grant happens later in purchaseFinishedListener. Brand theme SKUs are not consumed here.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, final ItemRegistry registry) {
            if (billingClient == null) {
                return;
            }

            // On failure nothing is consumed and nothing is reported.
            if (result.isFailure()) {
            } else {

                // Each block looks its SKU up twice: once for the null check, once for the consume
                // call. A BillingException on one SKU is printed, and the remaining SKUs are still
                // tried.
                CategorizedItem cashierHand = registry.getItemByName("redraw_cashier_hand");
                if (cashierHand != null && verifyPurchase(cashierHand)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_cashier_hand"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

                CategorizedItem cashierPack = registry.getItemByName("redraw_cashier_pack");
                if (cashierPack != null && verifyPurchase(cashierPack)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_cashier_pack"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

                CategorizedItem cashierHeap = registry.getItemByName("redraw_cashier_heap");
                if (cashierHeap != null && verifyPurchase(cashierHeap)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_cashier_heap"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

                CategorizedItem cashierBag = registry.getItemByName("redraw_cashier_bag");
                if (cashierBag != null && verifyPurchase(cashierBag)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_cashier_bag"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }


                CategorizedItem cashierPile = registry.getItemByName("redraw_cashier_pile");
                if (cashierPile != null && verifyPurchase(cashierPile)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_cashier_pile"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

                CategorizedItem translate1Month = registry.getItemByName("redraw_translate_1_month");
                if (translate1Month != null && verifyPurchase(translate1Month)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_translate_1_month"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

                CategorizedItem translate30 = registry.getItemByName("redraw_translate_30");
                if (translate30 != null && verifyPurchase(translate30)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_translate_30"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }


                CategorizedItem translateLifetime = registry.getItemByName("redraw_translate_lifetime");
                if (translateLifetime != null && verifyPurchase(translateLifetime)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_translate_lifetime"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

                CategorizedItem translatePack1 = registry.getItemByName("redraw_translate_pack1");
                if (translatePack1 != null && verifyPurchase(translatePack1)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_translate_pack1"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

                CategorizedItem translatePack2 = registry.getItemByName("redraw_translate_pack2");
                if (translatePack2 != null && verifyPurchase(translatePack2)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_translate_pack2"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

                CategorizedItem translatePack3 = registry.getItemByName("redraw_translate_pack3");
                if (translatePack3 != null && verifyPurchase(translatePack3)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_translate_pack3"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

                CategorizedItem weeklyCoins = registry.getItemByName("redraw_weekly_coins");
                if (weeklyCoins != null && verifyPurchase(weeklyCoins)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_weekly_coins"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

                CategorizedItem monthlyCoins = registry.getItemByName("redraw_monthly_coins");
                if (monthlyCoins != null && verifyPurchase(monthlyCoins)) {
                    try {
                        billingClient.consumeAsync(registry.getItemByName("redraw_monthly_coins"), purchaseFinishedListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    };
    /**
     * Receives the result of launchPurchaseFlow. Failure code 7 returns at once, and it first
     * reveals the download button when the host is a DetailsActivity. Any other failure returns
     * silently. A successful SKU starting with redraw_brand_theme_ is kept as owned and reveals
     * the download button. Any other successful SKU is consumed straight away, so
     * purchaseFinishedListener grants it.
     */
    BillingHelper.OnPurchaseFinishedListener consumeFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, CategorizedItem item) {
            if (billingClient == null) {
                return;
            }

            if (result.isFailure()) {
                int responseCode = result.getResponse();
                if (responseCode == 7) {

                    if (hostActivity != null && hostActivity instanceof DetailsActivity) {
                        ((DetailsActivity) hostActivity).showDownloadButton();
                    }
                    return;
                }
            }

            // Reached with a failure only when the response code was not 7.
            if (result.isFailure()) {
                return;
            }
            if (!verifyPurchase(item)) {
                return;
            }

            // Brand themes are not consumed here or in inventoryListener, so buying one does not
            // trigger a reward grant.
            if (item.getSku().startsWith("redraw_brand_theme_")) {

                if (hostActivity != null && hostActivity instanceof DetailsActivity) {
                    ((DetailsActivity) hostActivity).showDownloadButton();
                }
            } else {
                try {
                    billingClient.consumeAsync(item, purchaseFinishedListener);
                } catch (BillingHelper.BillingException t) {
                }
            }

        }
    };
    /**
     * On a successful query it loads the premium store list from StoreManager and prices each
     * theme from the registry. For example, an item with id 12 is looked up under
     * redraw_brand_theme_12, and when that key is missing its brandedCost is left unchanged. The
     * updated list then goes to ThemeManager's store listeners. Unlike the other listeners it does
     * not check billingClient.
     */
    BillingHelper.QueryInventoryFinishedListener premiumInventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, final ItemRegistry registry) {
            if (result.isFailure()) {
                return;
            } else {
                StoreManager.getInstance().loadThemeByName(0, "premium", new StoreManager.ItemSelectedCallback() {
                    @Override
                    public void onItemsLoaded(List<StoreItem> list) {

                        for (StoreItem si : list) {
                            final KeyedItem ci = registry.getItemByKey("redraw_brand_theme_" + String.valueOf(si.id));
                            if (ci != null) {
                                si.brandedCost = ci.getPrice();
                            }
                        }
                        ThemeManager.getInstance().notifyStoreListeners(list);
                    }
                });

            }
        }
    };
    /**
     * Set true by onResume and false by onPause, or directly through setResumed; canOpenDetails
     * returns it.
     */
    private boolean resumed;
    /**
     * Main-thread handler used to deliver onClosed later for a placement that was already shown.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Loads the stored ClaimWindow list and stamps every entry of type 1 with the current time
     * through markWeekly, not just the first such entry. It then saves the whole list back and
     * syncs it through RewardSyncManager.
     */
    public void claimWeeklyCoins() {
        ArrayList<ClaimWindow> claimWindows = AppSettings.getInstance().getDailyCoinsOptions();
        for (ClaimWindow cw : claimWindows) {
            if (cw.getType() == 1) {
                cw.markWeekly(System.currentTimeMillis());
            }
        }
        AppSettings.getInstance().saveDailyCoinsOptions(claimWindows);
        RewardSyncManager.getInstance().syncDailyCoinsOption();
    }

    /**
     * Same steps as claimWeeklyCoins, applied to every type 2 entry through markMonthly.
     */
    public void claimMonthlyCoins() {
        ArrayList<ClaimWindow> claimWindows = AppSettings.getInstance().getDailyCoinsOptions();
        for (ClaimWindow cw : claimWindows) {
            if (cw.getType() == 2) {
                cw.markMonthly(System.currentTimeMillis());
            }
        }
        AppSettings.getInstance().saveDailyCoinsOptions(claimWindows);
        RewardSyncManager.getInstance().syncDailyCoinsOption();
    }

    /**
     * Reads the stored translate option, or starts a fresh PremiumState when none is stored. It
     * activates 30 days from now, saves the option and syncs it. How an already active period
     * combines with the new one is left to PremiumState.
     */
    public void grantOneMonthTranslate() {
        PremiumState translate = AppSettings.getInstance().getTranslateOption();
        if (translate == null) {
            translate = new PremiumState();
        }
        translate.activate30Days(System.currentTimeMillis());
        AppSettings.getInstance().saveTranslateOption(translate);
        RewardSyncManager.getInstance().syncTranslateTrial();

    }

    /**
     * Same read, activate, save and sync sequence as grantOneMonthTranslate, using the 90-day
     * activation.
     */
    public void grantThreeMonthTranslate() {
        PremiumState translate = AppSettings.getInstance().getTranslateOption();
        if (translate == null) {
            translate = new PremiumState();
        }
        translate.activate90Days(System.currentTimeMillis());
        AppSettings.getInstance().saveTranslateOption(translate);
        RewardSyncManager.getInstance().syncTranslateTrial();
    }

    /**
     * Same sequence again with the lifetime activation; a missing stored option is replaced by a
     * new PremiumState first.
     */
    public void grantLifetimeTranslate() {
        PremiumState translate = AppSettings.getInstance().getTranslateOption();
        if (translate == null) {
            translate = new PremiumState();
        }
        translate.activateLifetime(System.currentTimeMillis());
        AppSettings.getInstance().saveTranslateOption(translate);
        RewardSyncManager.getInstance().syncTranslateTrial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Also run on every window focus change, so the check repeats whenever the window regains
        // focus, not only when the activity starts.
        redirectToSetupIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        redirectToSetupIfNeeded();
    }

    /**
     * When isImeReady reports false, it opens SetupActivity with CLEAR_TOP and NEW_TASK and
     * finishes this activity; otherwise it does nothing.
     */
    protected void redirectToSetupIfNeeded() {
        if (!AppUtils.isImeReady(this)) {
            Intent intent = new Intent(BillingActivity.this, SetupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Overrides the lifecycle flag directly; the next onResume or onPause sets it again.
     */
    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public boolean canOpenDetails() {
        return resumed;
    }


    /**
     * Creates the helper with the license key from resources only when none exists yet, then
     * starts setup. If startSetup throws IllegalStateException, nothing further happens.
     */
    public void initBilling() {
        if (billingClient == null) {
            billingClient = new BillingHelper(this, getResources().getString(R.string.license_key));
        }

        try {
            billingClient.startSetup(new BillingHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {


                    // A failed setup registers no receiver and runs no inventory query.
                    if (!result.isSuccess()) {
                        return;
                    }

                    // Setup can finish after onDestroy has nulled the helper; in that case no
                    // receiver is registered and no query starts.
                    if (billingClient == null) {
                        return;
                    }

                    // This activity is the receiver's callback, so its onAction runs through
                    // ActionReceiver; the filter is the purchases-updated broadcast action.
                    purchaseReceiver = new ActionReceiver(BillingActivity.this);
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

                    registerReceiver(purchaseReceiver, filter);

                    try {
                        billingClient.queryInventoryAsync(inventoryListener);
                    } catch (BillingHelper.BillingException e) {
                    }

                }
            });
        } catch (IllegalStateException e) {
        }

    }

    /**
     * Re-queries the inventory so newly owned consumables reach inventoryListener and get
     * consumed. It uses billingClient without a null check, so it relies on initBilling having
     * created the helper.
     */
    @Override
    public void onAction() {
        try {
            billingClient.queryInventoryAsync(inventoryListener);
        } catch (BillingHelper.BillingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingClient == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The helper sees the result first so a purchase flow it started can complete. Without a
        // helper the result goes straight to the superclass.
        billingClient.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Each buy method passes its SKU and its own request code to launchPurchase. That request code
     * is what the helper receives back through onActivityResult.
     */
    public void buyCashierHand() {
        launchPurchase("redraw_cashier_hand", 10001);
    }

    public void buyWeeklyCoins() {
        launchPurchase("redraw_weekly_coins", 10012);
    }

    public void buyMonthlyCoins() {
        launchPurchase("redraw_monthly_coins", 10013);
    }

    public void buyTranslatePack1() {
        launchPurchase("redraw_translate_pack1", 10009);
    }

    public void buyTranslatePack2() {
        launchPurchase("redraw_translate_pack2", 10010);
    }

    public void buyTranslatePack3() {
        launchPurchase("redraw_translate_pack3", 10011);
    }

    public void buyCashierBag() {
        launchPurchase("redraw_cashier_bag", 10002);
    }

    public void buyCashierPack() {
        launchPurchase("redraw_cashier_pack", 10003);
    }

    public void buyCashierHeap() {
        launchPurchase("redraw_cashier_heap", 10004);
    }

    public void buyCashierPile() {
        launchPurchase("redraw_cashier_pile", 10005);
    }

    public void buyTranslateLifetime() {
        launchPurchase("redraw_translate_lifetime", 10006);
    }

    public void buyTranslate1Month() {
        launchPurchase("redraw_translate_1_month", 10007);
    }

    public void buyTranslate30Days() {
        launchPurchase("redraw_translate_30", 10008);
    }

    /**
     * Needs initBilling to have created the helper. When the helper is not ready yet the request
     * is dropped without notice. The result goes to consumeFinishedListener, and an empty
     * developer payload is sent.
     */
    private void launchPurchase(String sku, int rc) {
        try {
            if (billingClient.isReady()) {
                billingClient.launchPurchaseFlow(this, sku, rc, consumeFinishedListener, "");
            }
        } catch (BillingHelper.BillingException t) {
            t.printStackTrace();
        }
    }

    boolean verifyPurchase(CategorizedItem item) {
        // no signature check is done; every purchase is accepted
        item.getDeveloperPayload();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and disposes the helper, then sets the helper to null so
        // billing callbacks that arrive later see null and return.
        super.onDestroy();

        if (purchaseReceiver != null) {
            unregisterReceiver(purchaseReceiver);
        }

        if (billingClient != null) {
            billingClient.dispose();
            billingClient = null;
        }
    }

    @Override
    protected void onStartLoadingInterstitials() {

    }

    @Override
    protected void onOpenInterstitialReady() {

    }

    @Override
    protected void onAllInterstitialsLoadFailed() {

    }

    /**
     * A placement already recorded is not shown again: the caller's onClosed is posted to the main
     * thread instead, so it runs after this method returns. Otherwise the superclass shows the ad,
     * and the placement is recorded only when onShow fires. A placement whose ad never showed can
     * therefore be tried again.
     */
    @Override
    public void showInterstitial(final String placement, final TmeInterstitialCallback callback) {

        if (claimedInterstitials.contains(placement)) {

            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onClosed();
                    }
                });

            }

            return;
        }

        super.showInterstitial(placement, new TmeInterstitialCallback() {
            @Override
            public void onShow() {
                claimedInterstitials.add(placement);
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onClosed() {
                if (callback != null) {
                    callback.onClosed();
                }
            }
        });
    }

    public void setTabsVisible(Boolean visible) {
    }

    /**
     * Subclass hook called after each translate and coin-subscription grant, once the new state
     * has been saved.
     */
    protected abstract void refreshPurchases();
}
