/*
 * Opens the main screen with one extra at a time and checks which fragment, pager tab, drawer,
 * view or dialog it lands on. The open helper adds each extra with the value true and pauses 800
 * ms before returning the activity. The shown helper reads whatever fragment fills the placeholder
 * container.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.dramerio.redrawkeyboard.app.main.cashier.PurchaseFragment;
import com.dramerio.redrawkeyboard.app.main.settings.SettingsFragment;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;

/** Extras on the main screen's intent open that screen, tab or dialog. */
public class RoutingTest extends MainAppTest {

    private MainActivity open(String extra) {
        MainActivity main = openMain(new Intent(application, MainActivity.class).putExtra(extra, true)).get();
        // The pause lets the screen act on the extra before callers look at its views.
        wait(800);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    @Test
    public void cashierExtraOpensTheCashier() throws Exception {
        readyUser(false);

        MainActivity main = open("show_cashier");

        assertTrue(shown(main) instanceof PurchaseFragment);
        // isShown also needs the fragment's view and all of its ancestors to be visible, not only
        // attached.
        assertTrue(shown(main).getView().isShown());
    }

    @Test
    public void extrasOpenTheirScreens() throws Exception {
        readyUser(false);

        // Each check opens a fresh activity, so none depends on another; the custom extra lands on
        // pager index 3.
        assertEquals(3, ((ViewPager) open("extra_go_to_custom").findViewById(R.id.pager_themes)).getCurrentItem());
        assertTrue(((DrawerLayout) open("open_drawer").findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, open("daily_reward").findViewById(R.id.big_chest_view).getVisibility());
        boolean invite = false;
        // The flag becomes true if any InviteDialog among the fragments has its dialog showing.
        for (Fragment fragment : open("show_share_dialog").getSupportFragmentManager().getFragments()) {
            invite |= fragment instanceof InviteDialog && ((InviteDialog) fragment).getDialog().isShowing();
        }
        assertTrue(invite);

        // show_fragment takes a string name instead of true, so it is added here rather than
        // through open; back on the settings screen then finishes the activity.
        MainActivity settings = openMain(new Intent(application, MainActivity.class).putExtra("show_fragment", "settings")).get();
        assertTrue(shown(settings) instanceof SettingsFragment);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
