/*
 * Sends links through DeepLinksActivity and checks the intent it passes on: section extras for the
 * main screen, or an item id and type for details. The follow helper builds the activity, asserts
 * that it finished, and returns the intent it started. Unknown hosts and non-numeric ids fall back
 * to the main screen with no extras.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.details.PreDetailsActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Links open DeepLinksActivity, which hands them on to the main screen's sections or to details. */
public class DeepLinksTest extends MainAppTest {

    /**
     * Returns null if DeepLinksActivity started nothing.
     */
    private Intent follow(Intent link) {
        Activity links = Robolectric.buildActivity(DeepLinksActivity.class, link).setup().get();
        assertTrue(links.isFinishing());
        return shadowOf(links).getNextStartedActivity();
    }

    @Test
    public void fontsLinkOpensTheFontsPage() throws Exception {
        // A ready user on a later run, so that the main screen opens onto its tabs.
        readyUser(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("redraw://fonts-and-sounds/fonts"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route a browsable link with this scheme to DeepLinksActivity.
        assertEquals(DeepLinksActivity.class.getName(),
                application.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        MainActivity main = (MainActivity) Host.start(follow(link)).get();
        wait(500);

        // The fonts link selects the third tab (index 2) and the second page of its pager (index
        // 1).
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager_personalize)).getCurrentItem());
    }

    @Test
    public void linkFormsReachTheirTargets() {
        Intent theme = follow(new Intent(Intent.ACTION_VIEW, Uri.parse("redraw://theme/12")));
        assertEquals(PreDetailsActivity.class.getName(), theme.getComponent().getClassName());
        // The id comes from the path; a theme gives item type 0 and a sticker gives item type 1.
        assertEquals(12, theme.getIntExtra("item-id", -1));
        assertEquals(0, theme.getIntExtra("item-type", -1));
        assertEquals(1, follow(new Intent(Intent.ACTION_VIEW, Uri.parse("redraw://sticker/5"))).getIntExtra("item-type", -1));
        assertTrue(follow(new Intent(Intent.ACTION_VIEW, Uri.parse("http://redrawkeyboard.com/keyboard-themes")))
                .getBooleanExtra("extra_go_to_trending_themes", false));
        assertEquals("achievements", follow(new Intent(Intent.ACTION_VIEW,
                Uri.parse("redraw://games-and-prizes/achievements"))).getStringExtra("show_fragment"));

        Bundle appLink = new Bundle();
        // For an app link, the target in the al_applink_data bundle's target_url is used instead
        // of the intent's own URI.
        appLink.putString("target_url", "redraw://cashier");
        Intent fromFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fb.me/x")).putExtra("al_applink_data", appLink);
        assertTrue(follow(fromFacebook).getBooleanExtra("show_chest", false));

        Intent unknown = follow(new Intent(Intent.ACTION_VIEW, Uri.parse("redraw://nothing")));
        assertEquals(MainActivity.class.getName(), unknown.getComponent().getClassName());
        // An unknown link opens the main screen with no extras at all.
        assertEquals(null, unknown.getExtras());
        // A non-numeric id falls back to the main screen too, instead of opening details.
        assertEquals(MainActivity.class.getName(), follow(new Intent(Intent.ACTION_VIEW,
                Uri.parse("redraw://theme/abc"))).getComponent().getClassName());
    }
}
