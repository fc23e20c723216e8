/*
 * Base for the screen tests. returningUser writes the consent and first-run flags, restarts the
 * process so they are read fresh, then enables the keyboard; openMain launches MainActivity and
 * advances the main looper 5 s. drawer calls the navigation callback directly with the menu item
 * and idles, and nextStarted takes the activity's next queued start.
 */
package com.dramerio.redrawkeyboard.app.screens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.AppTest;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import android.support.design.widget.NavigationView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A returning user (consent given, onboarding done, the keyboard enabled) on the main screen. */
public abstract class ScreenTest extends AppTest {

    protected void returningUser() throws Exception {
        AppSettings.getInstance().setDataLibsInit(true);
        AppSettings.getInstance().setFirstRun(false);
        // The restart must come after the flags are written so that the restarted state reads
        // them; enabling the keyboard comes last.
        restartProcess();
        Host.enableKeyboard(application);
    }

    protected MainActivity openMain() throws Exception {
        MainActivity main = (MainActivity) Host.start(new Intent(application, MainActivity.class)).get();
        wait(5000);
        return main;
    }

    /** The user taps this item in the main screen's drawer. */
    protected static void drawer(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calling onNavigationItemSelected directly skips opening the drawer and tapping, so no
        // drawer layout or animation is involved.
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        Host.idle();
    }

    protected static Intent nextStarted(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    protected static void wait(int millis) {
        // This moves the main looper's clock forward by millis and runs the tasks due in that
        // span, with no real sleep.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
