/*
 * Opens the cashier from the coin icon on the main screen and checks what it lists, a coin pack
 * bought through billing, and the cashier's video. The billing object is bound as the billing
 * service before the main screen opens, and it records in asked each SKU a buy intent is requested
 * for. cashier() keeps a fixed order: returning user, billing binding, daily reward claim, then
 * opening the screen.
 */
package com.dramerio.redrawkeyboard.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingStandIn;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Cashier, in-app purchase, video from the cashier. */
public class CashierTest extends RewardAppTest {

    /**
     * JUnit makes a new instance for each test, so asked starts empty every time.
     */
    private final List<String> asked = new ArrayList<>();
    private final InAppBillingStandIn billing = new InAppBillingStandIn() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Records the SKU before giving the normal reply, so asked lists the buy intents in
            // call order.
            asked.add(sku);
            return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
        }
    };

    private MainActivity cashier() throws Exception {
        returningUser();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        DailyRewardManager.getInstance().claimReward(3);
        MainActivity main = openMain();
        main.findViewById(R.id.abar_image_coin).performClick();
        wait(2000);
        return main;
    }

    @Test
    public void coinIconOpensTheCashierWithBalancePacksPlansAndVideo() throws Exception {
        MainActivity main = cashier();

        List<String> shown = Host.texts(main.getWindow().getDecorView());
        Host.show("cashier", main.getWindow().getDecorView());
        assertTrue(shown.contains(application.getString(R.string.sku_hand_value)));
        assertTrue(shown.contains(application.getString(R.string.sku_hand_title)));
        assertTrue(shown.contains(application.getString(R.string.sku_translate_pack_1_title)));
        assertTrue(shown.contains(application.getString(R.string.sku_watch_video_title)));
    }

    /** Billing sells nothing, and a purchase the app's licence key can't verify is not granted. */
    @Test
    public void buyingAPackThatBillingLeavesUnpaidGivesNoCoins() throws Exception {
        MainActivity main = cashier();
        int coins = AppSettings.getInstance().getAvailableCoins();

        tapText(main.getWindow().getDecorView(), application.getString(R.string.sku_pile_title));
        // The purchase carries the signature "unsigned", which the licence-key check cannot
        // verify.
        billing.recordPurchase("redraw_cashier_pile", "token", "{\"productId\":\"redraw_cashier_pile\"}", "unsigned");
        main.onAction();
        Thread.sleep(500);
        wait(500);

        // Exactly one buy intent was requested, for the pile pack.
        assertEquals(Arrays.asList("redraw_cashier_pile"), asked);
        assertEquals(coins, AppSettings.getInstance().getAvailableCoins());
    }

    @Test
    public void watchingTheCashierVideoGivesCoins() throws Exception {
        MainActivity main = cashier();
        int coins = AppSettings.getInstance().getAvailableCoins();

        tapText(main.getWindow().getDecorView(), application.getString(R.string.sku_watch_video_title));
        wait(1000);
        closeAd();

        // The reward equals the sku_monthly_watch_video string read as an integer; parseInt throws
        // if that string is not a number.
        assertEquals(coins + Integer.parseInt(application.getString(R.string.sku_monthly_watch_video)),
                AppSettings.getInstance().getAvailableCoins());
    }
}
