/*
 * Checks the gift video on the main screen: the bonus icon opens an offer dialog, accepting plays
 * the ad, and closing it credits coins; with no ads the icon is hidden at start.
 */
package com.dramerio.redrawkeyboard.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;

/** Video for coins. */
public class VideoTest extends RewardAppTest {

    @Test
    public void watchingTheGiftVideoGivesCoins() throws Exception {
        returningUser();
        MainActivity main = openMain();
        assertTrue(main.findViewById(R.id.bonus_icon).isShown());

        main.findViewById(R.id.bonus_icon).performClick();
        wait(100);
        DialogFragment offer = (DialogFragment) main.getFragmentManager().findFragmentByTag("rewardVideo");
        Host.show("video-offer", offer.getDialog().getWindow().getDecorView());
        offer.getView().findViewById(R.id.button_positive).performClick();
        wait(1000);
        closeAd();

        // The balance must equal the reward alone, so the returning user is expected to start with
        // no coins.
        assertEquals(Integer.parseInt(application.getString(R.string.sku_monthly_watch_video)),
                AppSettings.getInstance().getAvailableCoins());
    }

    @Test
    public void aNoAdsUserSeesNoVideoIconAtStart() throws Exception {
        returningUser();
        // No ads is set before the main screen opens, because the icon is checked as the screen
        // starts.
        AppSettings.getInstance().setNoAds(true);

        MainActivity main = openMain();

        assertFalse(main.findViewById(R.id.bonus_icon).isShown());
    }
}
