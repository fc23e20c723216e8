/*
 * Covers the store's catalog and the main screen's tabs. StoreManager fetches the catalog from the
 * test server and serves it again after the server stops. The tab bar names Themes, Stickers and
 * More, and the More tab shows the personalisation lists. Tapping a theme row starts either a
 * market view or DetailsActivityThemes, depending on whether the package manager reports the
 * theme's package as installed. A sticker row opens DetailsActivityStickers.
 */
package com.dramerio.redrawkeyboard.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;

import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityStickers;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.personalize.adapter.CategoryListFragment;
import com.dramerio.redrawkeyboard.app.main.store.stickers.StickersFragment;
import com.dramerio.redrawkeyboard.app.main.store.themes.content.ThemesContentFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Catalog, store tabs, online themes, online stickers, the More tab. */
public class StoreTabsTest extends StoreScreenTest {

    @Test
    public void catalogComesFromTheServerAndIsKeptForADay() throws Exception {
        // Called directly because this test uses StoreManager without opening any screen.
        consentAndKeyboardReady();
        final List<String> names = new ArrayList<>();
        // Category "trending" of type 0 (themes). The callback arrives asynchronously with the
        // items, and their names are collected in order.
        StoreManager.getInstance().loadThemeByName(0, "trending", items -> {
            for (StoreItem item : items) {
                names.add(item.name);
            }
        });
        waitFor(() -> !names.isEmpty());
        assertEquals("[Ocean Blue, Forest Green]", names.toString());

        // With the server stopped, "premium" has to come from the kept catalog. No wait is used,
        // so the callback must run before loadThemeByName returns. "Gold" lands at index 2, after
        // the two trending names.
        Host.stopServer();
        StoreManager.getInstance().loadThemeByName(0, "premium", items -> names.add(items.get(0).name));
        assertEquals("Gold", names.get(2));
    }

    @Test
    public void mainScreenShowsThemesStickersAndMoreTabs() throws Exception {
        MainActivity main = openMainScreen(null);
        TabLayout tabs = main.findViewById(com.redraw.keyboard.theme.lovekeyboard20182.R.id.tabs);
        assertEquals("Themes", tabs.getTabAt(0).getText().toString());
        assertEquals("Stickers", tabs.getTabAt(1).getText().toString());
        assertEquals("More", tabs.getTabAt(2).getText().toString());

        // Selecting the More tab only takes effect after the main looper is idled.
        tabs.getTabAt(2).select();
        Host.idle();

        assertNotNull(fragment(main.getSupportFragmentManager(), CategoryListFragment.class, "Sunset"));
    }

    @Test
    public void tappingAThemeNotInstalledOpensItsPlayStorePage() throws Exception {
        MainActivity main = openMainScreen(null);
        ThemesContentFragment trending = fragment(main.getSupportFragmentManager(), ThemesContentFragment.class, null);
        row(trending.getView(), "Ocean Blue").performClick();

        // Without the theme's package installed, the tap starts an ACTION_VIEW of the market
        // details page.
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.theme.oceanblue"), market.getData());
    }

    @Test
    public void tappingAnInstalledThemeOpensItsDetails() throws Exception {
        MainActivity main = openMainScreen(null);
        // Registering a package with the theme's name makes the app treat Ocean Blue as installed.
        android.content.pm.PackageInfo theme = new android.content.pm.PackageInfo();
        theme.packageName = "com.example.theme.oceanblue";
        shadowOf(application.getPackageManager()).installPackage(theme);
        ThemesContentFragment trending = fragment(main.getSupportFragmentManager(), ThemesContentFragment.class, null);
        row(trending.getView(), "Ocean Blue").performClick();

        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivityThemes.class.getName(), details.getComponent().getClassName());
        // The tapped item travels in the "bundle" extra under "extra_item"; Ocean Blue's id is
        // 101.
        StoreItem item = details.getBundleExtra("bundle").getParcelable("extra_item");
        assertEquals(101, item.id);
    }

    @Test
    public void tappingAStickerPackOpensItsDetails() throws Exception {
        // This extra routes the main screen to the online sticker packs.
        MainActivity main = openMainScreen("extra_go_to_trending_stickers");
        StickersFragment stickers = fragment(main.getSupportFragmentManager(), StickersFragment.class, null);
        row(stickers.getView(), "Smiles").performClick();

        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivityStickers.class.getName(), details.getComponent().getClassName());
    }
}
