/*
 * Opens the emoji palette on a keyboard whose window has a token and is shown, and checks its
 * pages by tapping their tabs. One test types a smiley and then finds it first among the recents.
 * The other opens a sticker pack's store preview and follows it through pre-details and details to
 * a download. It then shows the keyboard again, taps the new pack's first sticker, and expects the
 * share activity with a PNG file. The page helper finds the shown page by position, and until
 * polls a condition with real sleeps while idling the main looper.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.emoji.EmojiManager;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.keyboard.emoji.LayoutEmoji;
import com.android.inputmethod.keyboard.emoji.LayoutSticker;
import com.android.inputmethod.keyboard.emoji.ShareStickerActivity;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.AppTest;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.details.PreDetailsActivity;
import com.dramerio.redrawkeyboard.inputmethod.KeyboardViewController;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.concurrent.Callable;

/** The emoji key opens the palette: recents, emoji categories, sticker packs and store previews. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiPaletteTest extends AppTest {

    /** The keyboard on the screen, its window shown as the system shows it (pagers fill only in a window). */
    private Host.Keyboard shownKeyboard() {
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = application.getPackageName();
        Host.Keyboard keyboard = new Host.Keyboard(Robolectric.setupActivity(Activity.class), editorInfo);
        // The window gets a fresh Binder as its token, set by reflection before it is shown, the
        // way the system would give it one.
        ReflectionHelpers.callInstanceMethod(keyboard.service.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        keyboard.service.getWindow().show();
        Host.idle();
        return keyboard;
    }

    private static EmojiPalettesView openPalette(Host.Keyboard keyboard) {
        keyboard.tap(Keyboard.CODE_EMOJI);
        EmojiPalettesView palette = Host.find(keyboard.inputView, EmojiPalettesView.class);
        assertEquals(View.VISIBLE, palette.getVisibility());
        return palette;
    }

    /** A tap on the palette's tab of this page; returns the page as it shows. */
    private static View page(Host.Keyboard keyboard, EmojiPalettesView palette, int index) {
        ViewPager pager = Host.find(palette, ViewPager.class);
        // Tabs are tagged with their page index: the tests use 0 for the recents and 1 for the
        // first emoji category.
        palette.findViewWithTag(index).performClick();
        Host.idle();
        Host.layout(keyboard.inputView, keyboard.inputView.getWidth());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the child whose left edge equals the pager's horizontal scroll.
            // The relayout above gives the children their positions; if no child matches, an
            // AssertionError names the index.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("page " + index + " not shown");
    }

    @Test
    public void tappedEmojiIsTypedAndKeptInTheRecents() throws Exception {
        AppSettings.getInstance().setDataLibsInit(true);
        restartProcess();
        Host.Keyboard keyboard = shownKeyboard();
        EmojiPalettesView palette = openPalette(keyboard);
        // it hides the letter keys under it
        assertNotNull(palette.getBackground());
        assertEquals(PixelFormat.OPAQUE, palette.getBackground().getOpacity());

        ViewGroup smileys = (ViewGroup) page(keyboard, palette, 1);
        Host.show("emoji-palette", keyboard.inputView);
        // The first cell's text is read before the click, so the typed text can be compared with
        // it exactly.
        String emoji = ((TextView) smileys.getChildAt(0).findViewById(R.id.emoticon_string)).getText().toString();
        smileys.getChildAt(0).performClick();
        Host.idle();
        assertEquals(emoji, keyboard.text());

        LayoutEmoji recents = (LayoutEmoji) page(keyboard, palette, 0);
        assertEquals(emoji, Host.texts(recents).get(0));
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds, idling the looper each round. On
        // timeout it returns quietly, leaving the caller's next check to fail.
        for (int wait = 0; wait < 200 && !done.call(); wait++) {
            Thread.sleep(50);
            Host.idle();
        }
    }

    /** The store's sticker pack, not installed, shows as a preview page; its button opens its details. */
    private Intent openStorePreview(Host.Keyboard keyboard, final EmojiPalettesView palette) throws Exception {
        // The sticker tab sits one past the emoji page count and may appear later, so the test
        // waits for its tag before opening the page.
        final int stickerPage = EmojiManager.getInstance(application).getPageCount() + 1;
        until(() -> palette.findViewWithTag(stickerPage) != null);
        page(keyboard, palette, stickerPage).findViewById(R.id.button_download).performClick();
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void aStorePackDownloadedFromItsPreviewGetsItsPageAndATapSendsTheSticker() throws Exception {
        AppSettings.getInstance().setDataLibsInit(true);
        restartProcess();
        Host.enableKeyboard(application);
        Host.Keyboard keyboard = shownKeyboard();
        EmojiPalettesView palette = openPalette(keyboard);
        Intent detailsOfPack = openStorePreview(keyboard, palette);
        assertEquals(PreDetailsActivity.class.getName(), detailsOfPack.getComponent().getClassName());
        // 201 is the store id the pack's details screen receives.
        assertEquals(201, detailsOfPack.getIntExtra("item-id", 0));
        final Activity preDetails = Host.start(detailsOfPack).get();
        // The pre-details screen goes on to the details screen by itself, so the test waits until
        // that start is queued before following it.
        until(() -> shadowOf(preDetails).peekNextStartedActivity() != null);
        Activity details = Host.follow(preDetails).get();
        details.findViewById(R.id.button_download).performClick();
        // The download counts as done once the sticker manager reports one pack, polled for up to
        // ten seconds.
        until(() -> StickerManager.getInstance().getCount() == 1);

        // the next time the keyboard shows, it opens on the new pack
        keyboard.service.onFinishInputView(true);
        keyboard.service.onStartInputView(keyboard.service.getCurrentInputEditorInfo(), false);
        Host.idle();
        assertEquals(View.VISIBLE, palette.getVisibility());
        View pack = page(keyboard, palette, EmojiManager.getInstance(application).getPageCount() + 1);
        assertTrue(pack instanceof LayoutSticker);
        // The write-storage permission is granted only now, just before the sticker tap that
        // produces the PNG file checked below.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ViewGroup) pack).getChildAt(0).performClick();
        Host.idle();

        Intent sent = shadowOf(application).getNextStartedActivity();
        assertEquals(ShareStickerActivity.class.getName(), sent.getComponent().getClassName());
        // The intent carries the PNG as a file path, and that file must exist on disk.
        assertTrue(new File(sent.getStringExtra("extra_png")).isFile());
        keyboard.service.onFinishInputView(true);
        // stickerMode is a static field and outlives this keyboard, so it is set back to false
        // once the test is done.
        KeyboardViewController.stickerMode = false;
    }
}
