/*
 * Opens a store item by tab and id through openDetails or buyAndDownload from StoreScreenTest,
 * then checks what the screen shows and what the purchase or like changed. Theme 102 costs 50
 * coins and starts with no likes, and sticker pack 201 installs as Smiles. A like updates the
 * local favorites and also the server count, which is read back from the local store endpoint.
 */
package com.dramerio.redrawkeyboard.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.likes.ThemeLikesManager;
import com.dramerio.redrawkeyboard.reward.Reward;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Details, pack install, like. */
public class DetailsTest extends StoreScreenTest {

    /**
     * Native graphics mode makes Robolectric draw with real graphics for the Host.show output
     * instead of no-op drawing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailsShowTheThemeWithPriceAndLikes() throws Exception {
        // Tab 0 lists themes, and id 102 is Forest Green.
        Activity details = openDetails(0, 102);
        Host.show("details", details.getWindow().getDecorView());

        assertEquals(DetailsActivityThemes.class, details.getClass());
        View root = details.getWindow().getDecorView();
        assertTrue(Host.texts(root).contains("Forest Green"));
        // The 50-coin price must appear as a text of its own.
        assertTrue(Host.texts(root).contains("50"));
        assertTrue(Host.texts(root).contains("0 likes"));
    }

    @Test
    public void buyingAThemeWithCoinsDownloadsAndAppliesIt() throws Exception {
        buyAndDownload(0, 102);

        // Only the 50-coin price is taken off the starting coins given by getRewardValue(3).
        assertEquals(Reward.getRewardValue(3, application) - 50, AppSettings.getInstance().getAvailableCoins());
        // Applying the theme follows the download, so waitFor polls; the null check comes first
        // because no theme may be current yet.
        waitFor(() -> ThemeManager.getInstance().getCurrentTheme() != null
                && ThemeManager.getInstance().getCurrentTheme().id == 102);
    }

    @Test
    public void downloadingAStickerPackInstallsIt() throws Exception {
        // Tab 1 lists sticker packs.
        buyAndDownload(1, 201);

        waitFor(() -> StickerManager.getInstance().getInstalledCount() == 1);
        assertEquals("Smiles", StickerManager.getInstance().getInstalledStickers().get(0).name);
    }

    @Test
    public void likingAThemeKeepsItInFavoritesAndCountsOnTheServer() throws Exception {
        Activity details = openDetails(0, 102);

        details.findViewById(R.id.layout_likes_button).performClick();

        // The on-screen count goes from 0 to 1 right after the click.
        assertTrue(Host.texts(details.getWindow().getDecorView()).contains("1 likes"));
        assertEquals(102, ThemeLikesManager.get().loadLikedThemes().get(0).id);
        // The (?s) flag lets the dot cross lines; the pattern needs id 102 followed, before any
        // closing brace, by a likes field equal to 1.
        waitFor(() -> storeJson().matches("(?s).*\"id\":102,[^}]*\"likes\":1,.*"));
    }

    private static String storeJson() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8321/store").openStream()) {
            // The \A delimiter makes next() return the whole stream as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
