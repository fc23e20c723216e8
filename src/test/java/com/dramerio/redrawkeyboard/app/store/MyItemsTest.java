/*
 * Tests the "Your themes" and "Your stickers" lists. Tapping an installed theme makes it
 * ThemeManager's current theme, and a deleted item disappears once the undo time has run out.
 * Items come from buyAndDownload, which installs theme 102 or sticker pack 201 from the server
 * catalog. After a delete tap, five seconds of main-looper time are idled to run out the undo
 * delay. Removal is then checked both in the managers and in the item's folder under the files
 * directory.
 */
package com.dramerio.redrawkeyboard.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.stickers.local.LocalStickersFragment;
import com.dramerio.redrawkeyboard.app.main.store.themes.local.LocalThemeFragment;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** "Your themes" and "Your stickers": installed items, applied by a tap, deleted with undo. */
public class MyItemsTest extends StoreScreenTest {

    /**
     * Null until some theme has been applied, so callers check for null before reading the name.
     */
    private static ThemeDescription current() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    /** Taps the first theme in the list that is not the current one; returns its name. */
    private static String applyAnotherTheme(View list) throws Exception {
        // At least two rows must be laid out, so that one of them is not the current theme.
        RecyclerView themes = Host.find(list, RecyclerView.class);
        waitFor(() -> themes.getChildCount() > 1);
        for (int i = 0; i < themes.getChildCount(); i++) {
            String name = Host.texts(themes.getChildAt(i)).get(0);
            // Each row is named by its first text. When no theme is current, the first row is
            // taken.
            if (current() == null || !name.equals(current().name)) {
                themes.getChildAt(i).performClick();
                return name;
            }
        }
        // Reached only when every laid-out row names the current theme.
        throw new AssertionError("no other theme");
    }

    /** The main screen on "Your themes", where a finished download leads. */
    private LocalThemeFragment yourThemes() throws Exception {
        // This extra routes the main screen to the list a finished download leads to.
        MainActivity main = openMainScreen("extra_finish_download");
        return fragment(main.getSupportFragmentManager(), LocalThemeFragment.class, null);
    }

    @Test
    public void tappingAnInstalledThemeAppliesIt() throws Exception {
        LocalThemeFragment mine = yourThemes();

        String name = applyAnotherTheme(mine.getView());

        // No wait is needed: the tap makes the theme current before it returns.
        assertEquals(name, current().name);
    }

    @Test
    public void aDeletedDownloadedThemeGoesWhenTheUndoTimeEnds() throws Exception {
        // Type 0 is a theme. Its download applies it, so the wait checks that id 102 has become
        // current.
        buyAndDownload(0, 102);
        waitFor(() -> current() != null && current().id == 102);
        LocalThemeFragment mine = yourThemes();
        // Applies some other theme first, so Forest Green, id 102, is no longer the one in use
        // when it is deleted.
        applyAnotherTheme(mine.getView());

        row(mine.getView(), "Forest Green").findViewById(R.id.image_delete).performClick();
        // Runs five seconds of main-looper time, which lets the undo delay expire and the deletion
        // go ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        for (ThemeDescription theme : ThemeManager.getInstance().getInstalledThemes()) {
            assertFalse(theme.id == 102);
        }
        // The theme's folder under files/themes must be gone as well as its entry.
        assertFalse(new File(application.getFilesDir(), "themes/102").exists());
    }

    @Test
    public void aDeletedStickerPackGoesWhenTheUndoTimeEnds() throws Exception {
        // Type 1 is a sticker pack. Pack 201 is "Smiles", the first installed pack.
        buyAndDownload(1, 201);
        waitFor(() -> StickerManager.getInstance().getInstalledCount() == 1);
        MainActivity main = openMainScreen("extra_go_to_trending_stickers");
        LocalStickersFragment mine = fragment(main.getSupportFragmentManager(), LocalStickersFragment.class, null);

        row(mine.getView(), "Smiles").findViewById(R.id.image_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Removing the pack can finish in the background, so the count is polled rather than
        // asserted at once.
        waitFor(() -> StickerManager.getInstance().getInstalledCount() == 0);
        assertFalse(new File(application.getFilesDir(), "stickers/201").exists());
    }

    @Test
    public void twoStickerPacksAreDeletedOneAfterTheOther() throws Exception {
        buyAndDownload(1, 201);
        waitFor(() -> StickerManager.getInstance().getInstalledCount() == 1);
        Path first = new File(application.getFilesDir(), "stickers/201").toPath();
        Path second = first.resolveSibling("202");
        // Clones pack 201 into a sibling folder 202. Files.walk yields the root first, and
        // relativize on the root gives an empty path, so folder 202 is created before the files
        // are copied into it.
        for (Path file : (Iterable<Path>) Files.walk(first)::iterator) {
            Files.copy(file, second.resolve(first.relativize(file).toString()));
        }
        // Overwrites the copied description so the manager sees a separate pack with id 202, named
        // "Smiles 2".
        Files.write(second.resolve("description.json"), "{\"id\": 202, \"name\": \"Smiles 2\"}".getBytes());
        // The manager only sees the new folder after a rescan.
        StickerManager.getInstance().reload();
        waitFor(() -> StickerManager.getInstance().getInstalledCount() == 2);
        MainActivity main = openMainScreen("extra_go_to_trending_stickers");
        // Lets delayed main-thread work run before the sticker fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LocalStickersFragment mine = fragment(main.getSupportFragmentManager(), LocalStickersFragment.class, null);

        // Deletes each pack and waits out its undo time before deleting the next, so the second
        // delete starts after the first has finished.
        for (String name : new String[] {"Smiles", "Smiles 2"}) {
            row(mine.getView(), name).findViewById(R.id.image_delete).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }

        waitFor(() -> StickerManager.getInstance().getInstalledCount() == 0);
    }
}
