/*
 * Registers a chat app that accepts image sends, grants storage permission and places the public
 * folders in external storage. It then installs a sticker pack from stub files and opens the
 * keyboard on that app's field. It opens the sticker page of the emoji palette and taps its first
 * sticker. The test expects an ACTION_SEND to the chat package that carries a picture named
 * smile1.png.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.emoji.EmojiManager;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.keyboard.emoji.LayoutSticker;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** A sticker tapped in the palette goes to the app being typed in, as a picture. */
public class ShareStickerTest extends KeyboardComponentTest {
    private static final String CHAT = "com.example.chat";

    @Test
    public void aTappedStickerIsSentToTheAppInFront() throws Exception {
        ComponentName share = new ComponentName(CHAT, CHAT + ".Share");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(share, filter);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public folders (Pictures) sit in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The editor info names the chat package, which is where the sent intent is expected to
        // go.
        Host.Keyboard keyboard = keyboard(CHAT, InputType.TYPE_CLASS_TEXT);
        installPack();
        showWindow(keyboard);

        keyboard.tap(Keyboard.CODE_EMOJI);
        EmojiPalettesView palette = Host.find(keyboard.inputView, EmojiPalettesView.class);
        // Tabs are tagged by page index; the tag one past the emoji page count opens the sticker
        // pack's page.
        palette.findViewWithTag(EmojiManager.getInstance(application).getPageCount() + 1).performClick();
        Host.idle();
        Host.layout(keyboard.inputView, keyboard.inputView.getWidth());
        ViewPager pager = Host.find(palette, ViewPager.class);
        LayoutSticker pack = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager lays its pages side by side, one width apart. The shown page is therefore
            // the child whose left edge equals the current item times the pager width: item 3 in a
            // 1080-pixel pager sits at 3240.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                pack = (LayoutSticker) page;
            }
        }
        ((ViewGroup) pack).getChildAt(0).performClick();
        Host.idle();

        Intent sent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(CHAT, sent.getPackage());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(picture.getPath(), picture.getPath().endsWith("smile1.png"));
    }

    /** The pack as the store's download leaves it: unpacked under files/stickers, then rescanned. */
    private void installPack() throws Exception {
        // Files.walk yields a directory before its contents, starting with the root itself, whose
        // relative path is empty and so resolves to the target folder. Directories are therefore
        // created before any file is copied into them. Files.copy fails if a target file already
        // exists.
        Path from = Paths.get("stubs/server-data/items/201-smiles/content");
        Path to = new File(application.getFilesDir(), "stickers/201-smiles").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        // The rescan is polled every 50 ms for at most 100 rounds, about five seconds. The main
        // looper is then idled so that work the rescan posted runs.
        StickerManager.getInstance().reset();
        for (int i = 0; i < 100 && StickerManager.getInstance().isResetting(); i++) {
            Thread.sleep(50);
        }
        Host.idle();
    }
}
