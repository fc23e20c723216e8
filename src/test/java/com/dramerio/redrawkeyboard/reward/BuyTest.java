/*
 * Opens the details of theme 102 as a returning user and presses download, once with coins from a
 * daily reward claim and once without. themeDetails starts PreDetailsActivity with item type 0 and
 * id 102, then next waits for that screen to open the following one, which the tests act on.
 */
package com.dramerio.redrawkeyboard.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.details.PreDetailsActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Buy with coins. */
public class BuyTest extends RewardAppTest {

    private Activity themeDetails() throws Exception {
        return next(Host.start(new Intent(application, PreDetailsActivity.class)
                .putExtra("item-type", 0).putExtra("item-id", 102)).get());
    }

    @Test
    public void buyingAThemeWithCoinsDeductsThemAndOwnsIt() throws Exception {
        returningUser();
        // The claimed reward must cover the price; the balance is read after the claim, so the
        // check below measures the purchase alone.
        DailyRewardManager.getInstance().claimReward(3);
        int coins = AppSettings.getInstance().getAvailableCoins();
        Activity details = themeDetails();

        details.findViewById(R.id.button_download).performClick();
        wait(500);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");

        // The balance drops by exactly 50, the price the test expects for theme 102.
        assertEquals(coins - 50, AppSettings.getInstance().getAvailableCoins());
        assertTrue(DailyRewardManager.getInstance().isPurchased(102));
    }

    @Test
    public void withoutEnoughCoinsBuyingOffersCoins() throws Exception {
        returningUser();
        Activity details = themeDetails();

        details.findViewById(R.id.button_download).performClick();
        wait(500);

        assertNotNull(details.getFragmentManager().findFragmentByTag("not_enough_coins"));
        assertEquals(false, DailyRewardManager.getInstance().isPurchased(102));
    }
}
