/*
 * Opens the main screen for a ready user and follows what appears: the splash dialog, then the
 * placeholder interstitial when ads are on, then the store tabs. With ads off the splash still
 * closes, and no other dialog is ever shown.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.tabs.StoreTabsFragment;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main screen shows the splash, then the "open-store" interstitial, then the store tabs. */
public class MainScreenTest extends MainAppTest {

    @Test
    public void splashThenOpenStoreAdThenStoreTabs() throws Exception {
        readyUser(false);
        MainActivity main = openMain(new Intent(application, MainActivity.class)).get();

        // The first dialog shown after the main screen opens is the splash.
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        assertTrue(splash instanceof SplashDialog);
        wait(3500);
        // The interstitial is found by its text among the dialogs still showing.
        Dialog ad = dialogWith("Placeholder interstitial ad");
        closeAd();
        wait(500);

        assertFalse(splash.isShowing());
        assertFalse(ad.isShowing());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Themes", tabs.getTabAt(0).getText().toString());
        assertEquals("More", tabs.getTabAt(2).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof StoreTabsFragment);
        // A theme name in the visible texts shows that the store content has loaded.
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains("Ocean Blue"));
    }

    /** With ads off there is no interstitial: the splash still ends and the store shows. */
    @Test
    public void splashEndsWithoutAdsWhenAdsAreOff() throws Exception {
        // Set before readyUser, so that the restarted process starts with ads off.
        AppSettings.getInstance().setNoAds(true);
        readyUser(false);
        MainActivity main = openMain(new Intent(application, MainActivity.class)).get();

        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        wait(4000);

        assertFalse(splash.isShowing());
        // The splash was the only dialog ever shown: no interstitial appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof StoreTabsFragment);
    }
}
