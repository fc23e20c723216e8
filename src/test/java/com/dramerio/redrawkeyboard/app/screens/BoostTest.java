/*
 * Registers a launchable game package and a memory report of 1.5 GB free out of 4 GB, attaches a
 * keyboard to a plain activity and taps the strip's boost button. The started intent must target
 * BoostActivity, and it is then launched. The test waits until the shadow ActivityManager records
 * the game as killed in the background, advances the clock, and checks the post-boost layout and
 * the total-RAM label.
 */
package com.dramerio.redrawkeyboard.app.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.boost.BoostActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The strip's boost button opens the boost screen, which kills background apps and shows the RAM. */
public class BoostTest extends ScreenTest {

    @Test
    public void boostKillsBackgroundAppsAndShowsTheMemory() throws Exception {
        returningUser();
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Play");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The game needs both an activity and a MAIN/LAUNCHER filter to appear as a launchable
        // app.
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(game, launcher);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Values are in bytes: 1536 MiB free and 4096 MiB total; the total is the one formatted as
        // "4 GB" below.
        memory.availMem = 1536L * 1024 * 1024;
        memory.totalMem = 4096L * 1024 * 1024;
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryInfo(memory);
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = "com.example.chat";
        Host.Keyboard keyboard = new Host.Keyboard(Robolectric.setupActivity(Activity.class), editorInfo);

        keyboard.inputView.findViewById(R.id.boost_button).performClick();
        Intent boost = shadowOf(application).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
        Activity screen = Host.start(boost).get();
        // The kill may happen on another thread, so this polls in real time, up to 100 times at 20
        // ms (about 2 s), and goes on to the assertion even if it never happens.
        for (int i = 0; i < 100 && !"com.example.game".equals(shadowOf(manager).getBackgroundPackage()); i++) {
            Thread.sleep(20);
        }
        // Eight seconds of main-looper time let the boost screen's delayed steps run before its
        // layout is checked.
        wait(8000);

        assertEquals("com.example.game", shadowOf(manager).getBackgroundPackage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.post_boost_layout).getVisibility());
        // ram_booster_total is formatted with "4 GB", which matches a totalMem of 4096 MiB.
        assertEquals(screen.getString(R.string.ram_booster_total, "4 GB"),
                ((TextView) screen.findViewById(R.id.total_ram_text_view)).getText().toString());
    }
}
