/*
 * Covers the toolbar's search box and colours. Tapping the box opens SearchActivity, typing "gold"
 * shows a "Gold" row from the search server, and tapping that row starts a view of the theme's
 * store page. The second test reads the toolbar's text and background colours and requires a
 * contrast ratio of at least 4.5 between them.
 */
package com.dramerio.redrawkeyboard.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.themes.search.SearchActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;

import java.time.Duration;

/** The toolbar search finds themes on the search server; a found theme opens in the Play Store. */
public class SearchTest extends StoreScreenTest {

    @Test
    public void searchFindsAThemeAndOpensItsStorePage() throws Exception {
        MainActivity main = openMainScreen(null);
        main.findViewById(R.id.fl_search).performClick();
        final Activity search = Host.follow(main).get();
        assertEquals(SearchActivity.class, search.getClass());

        ((EditText) search.findViewById(R.id.search_input)).setText("gold");
        // Runs 600 ms of main-looper time, so delayed search work fires before the results are
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        row(search.findViewById(R.id.search_recycler), "Gold").performClick();
        Intent market = shadowOf(search).getNextStartedActivity();
        // The found theme opens as a market details link for its package.
        assertEquals(Uri.parse("market://details?id=com.example.theme.gold"), market.getData());
    }

    @Test
    public void theToolbarsSearchHintAndCoinCountRead() throws Exception {
        MainActivity main = openMainScreen(null);
        View search = main.findViewById(R.id.fl_search);
        // The search box's colour is the default colour of the GradientDrawable in the
        // inside_background layer of the frame's LayerDrawable.
        int box = ((GradientDrawable) ((LayerDrawable) search.getBackground()).findDrawableByLayerId(R.id.inside_background)).getColor().getDefaultColor();
        int toolbar = application.getResources().getColor(R.color.colorPrimary);

        // calculateContrast gives a ratio from 1 to 21 and throws if the background is
        // translucent. 4.5 is the WCAG minimum contrast for normal-size text.
        assertTrue(ColorUtils.calculateContrast(Host.find(search, TextView.class).getCurrentTextColor(), box) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(((TextView) main.findViewById(R.id.text_coins)).getCurrentTextColor(), toolbar) >= 4.5);
    }
}
