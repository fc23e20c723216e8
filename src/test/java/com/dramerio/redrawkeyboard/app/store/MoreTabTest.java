package com.dramerio.redrawkeyboard.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.personalize.adapter.CategoryListFragment;
import com.dramerio.redrawkeyboard.app.wallpaper.WallpaperActivity;
import com.dramerio.redrawkeyboard.app.wallpaper.WallpaperSetService;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.sounds.SoundManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Wallpapers, fonts and sounds in the More tab; setting a wallpaper. */
@Config(shadows = MoreTabTest.WallpaperShadow.class)
public class MoreTabTest extends StoreScreenTest {

    @Test
    public void tappingAFontDownloadsAndAppliesIt() throws Exception {
        // The extra routes the main screen straight to the font list, and fragment waits until a
        // CategoryListFragment shows "Default", so the list's rows exist before row searches them.
        MainActivity main = openMainScreen("extra_go_to_fonts");
        CategoryListFragment fonts = fragment(main.getSupportFragmentManager(), CategoryListFragment.class, "Default");

        row(fonts.getView(), "Mono Oblique").performClick();

        // The download runs in the background. waitFor idles the main looper until FontManager
        // reports the new font as current, and fails after ten seconds.
        waitFor(() -> "DejaVuSansMono-Oblique.ttf".equals(FontManager.get().getCurrentFont().getName()));
        // Checks that the downloaded file under files/font has content, not only that the current
        // font's name changed.
        assertTrue(new File(application.getFilesDir(), "font/DejaVuSansMono-Oblique.ttf").length() > 0);
    }

    @Test
    public void aSoundOpensItsMenuAndItsDownloadAppliesIt() throws Exception {
        // This also waits for a list showing "Soft Click", so the row lookup below starts on a
        // populated fragment.
        MainActivity main = openMainScreen("extra_go_to_sounds");
        CategoryListFragment sounds = fragment(main.getSupportFragmentManager(), CategoryListFragment.class, "Soft Click");
        View row = row(sounds.getView(), "Soft Click");

        // The first tap on a sound row only opens its menu, which must be visible before its
        // download button can be tapped.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.sound_menu).getVisibility());
        row.findViewById(R.id.fab_download).performClick();

        waitFor(() -> "click.wav".equals(SoundManager.getInstance().getCurrentFile().getFileName()));
    }

    @Test
    public void wallpaperIsCroppedAndSet() throws Exception {
        // The field is static and outlives each test, so it is cleared first; otherwise the wait
        // below could pass on bytes left by an earlier test.
        WallpaperShadow.wallpaper = null;
        MainActivity main = openMainScreen("extra_go_to_wallpapers");
        CategoryListFragment wallpapers = fragment(main.getSupportFragmentManager(), CategoryListFragment.class, "Sunset");
        row(wallpapers.getView(), "Sunset").performClick();
        // Host.follow takes the activity the main screen asked to start; the Sunset tap must have
        // led to WallpaperActivity.
        final Activity wallpaper = Host.follow(main).get();
        assertEquals(WallpaperActivity.class, wallpaper.getClass());

        wallpaper.findViewById(R.id.fab_set_wallpaper).performClick();
        // The crop screen is started asynchronously. peekNextStartedActivity leaves the intent
        // queued, so Host.follow below can still start that activity.
        waitFor(() -> shadowOf(wallpaper).peekNextStartedActivity() != null);
        Intent cropping = shadowOf(wallpaper).peekNextStartedActivity();
        final Activity crop = Host.follow(wallpaper).get();
        // The crop screen finishes itself. Its result code and intent are then handed to the
        // wallpaper screen with receiveResult, paired with the intent that started the crop.
        waitFor(crop::isFinishing);
        shadowOf(wallpaper).receiveResult(cropping,
                shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Handling the crop result starts WallpaperSetService, and the test does not run that
        // service on its own. Its intent is found by class name, and get() throws if no such
        // service was started.
        Intent set = shadowOf(application).getAllStartedServices().stream().filter(service -> service.getComponent() != null
                && service.getComponent().getClassName().equals(WallpaperSetService.class.getName())).findFirst().get();
        // Runs the service on that intent with no flags and start id 1.
        Robolectric.buildService(WallpaperSetService.class, set).create().startCommand(0, 1);

        waitFor(() -> WallpaperShadow.wallpaper != null);
        // The bytes passed to the wallpaper manager must match, in length, the cropped temp.png in
        // the files directory.
        assertEquals(new File(application.getFilesDir(), "temp.png").length(), WallpaperShadow.wallpaper.length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperIsSaved() throws Exception {
        // The permission is granted up front, so saving goes ahead without a permission request.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        MainActivity main = openMainScreen("extra_go_to_wallpapers");
        row(fragment(main.getSupportFragmentManager(), CategoryListFragment.class, "Sunset").getView(), "Sunset").performClick();

        Activity wallpaper = Host.follow(main).get();
        Host.show("wallpaper", wallpaper.getWindow().getDecorView());
        wallpaper.findViewById(R.id.fab_menu).performClick();
        // Lets one second of delayed main-thread work run after the menu opens, before its
        // download button is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.show("wallpaper-menu", wallpaper.getWindow().getDecorView());
        wallpaper.findViewById(R.id.fab_download_wallpaper).performClick();

        waitFor(() -> media.saved != null);
        // The app names the saved file in _data; that path must exist and have content.
        assertTrue(new File(media.saved.getAsString(MediaStore.MediaColumns.DATA)).length() > 0);
    }

    /**
     * The system's media store as Android 10 and later have it: an app targeting SDK 28 or lower
     * may name the saved file (_data), a newer one may not (Robolectric's own fake refuses it to all).
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The values from the most recent insert; null until the app saves something.
         */
        ContentValues saved;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The _data column is rejected only when the app targets an SDK above 28. Targeting
            // 28, the insert is kept; targeting 29, it throws.
            if (values.containsKey(MediaStore.MediaColumns.DATA) && getContext().getApplicationInfo().targetSdkVersion > 28) {
                throw new IllegalArgumentException("Mutation of _data is not allowed");
            }
            saved = values;
            // Returns the given uri with id 1 appended, so every insert reports the same row.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public boolean onCreate() {
            // There is no setup to fail, so creation always reports success.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only insert holds data. Queries get no cursor, and deletes and updates report zero
            // rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The system's wallpaper service, keeping what the app sets (Robolectric's own shadow of it
     * needs a newer Android than SDK 35).
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static because Robolectric creates shadow instances itself and the test cannot reach
         * them. It is shared across tests, which is why wallpaperIsCroppedAndSet clears it.
         */
        static byte[] wallpaper;

        @Implementation
        protected void suggestDesiredDimensions(int width, int height) {
        }

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = data.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            wallpaper = out.toByteArray();
            return 1;
        }
    }
}
