package com.dramerio.redrawkeyboard.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.themes.go.GoApkThemeInstaller;
import com.dramerio.redrawkeyboard.themes.go.GoTheme;
import com.dramerio.redrawkeyboard.themes.redraw.RedrawApkThemeInstaller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Theme library, applying a theme, a theme APK's install, GO import and blur (both off). */
public class ThemeLibraryTest extends ThemesAppTest {

    private Map<String, ThemeDescription> selectable() {
        Map<String, ThemeDescription> byName = new HashMap<>();
        for (ThemeDescription theme : ThemeManager.getInstance().getSelectableThemes()) {
            byName.put(theme.name, theme);
        }
        return byName;
    }

    @Test
    public void libraryListsBuiltInOwnPackageAndDownloadedThemes() throws Exception {
        setUpDone();
        assertEquals(2, selectable().size());
        writeTheme(new File(application.getFilesDir(), "themes/ocean"), 42, "Ocean");

        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.jb.gokeyboard.theme.ocean")));
        waitFor(() -> selectable().size() == 3);

        Map<String, ThemeDescription> themes = selectable();
        assertEquals(3, themes.size());
        assertFalse(themes.get("Redraw Keyboard").isLocked());
        assertTrue(themes.get("Default") instanceof GoTheme);
        assertTrue(themes.get("Ocean").isLocked());
    }

    @Test
    public void pickedThemeReachesTheKeyboardAndStaysAfterRestart() throws Exception {
        setUpDone();
        Host.Keyboard keyboard = keyboard();
        assertEquals("Default", ThemeManager.getInstance().getCurrentTheme().name);

        assertTrue(ThemeManager.getInstance().selectById(1));
        Host.idle();

        KeyboardThemeResources shown = ReflectionHelpers.getField(Host.find(keyboard.inputView, RedrawInputView.class), "keyboardTheme");
        assertSame(ThemeManager.getInstance().getThemeResources(), shown);
        restartProcess();
        themesLoaded();
        assertEquals("Redraw Keyboard", ThemeManager.getInstance().getCurrentTheme().name);
    }

    @Test
    public void themeApkIsUnpackedAndApplied() throws Exception {
        setUpDone();
        String pkg = "com.redraw.keyboard.theme.ocean";
        installThemeApk(pkg, 77, "Ocean");

        StoreItem font = new StoreItem();
        font.id = 301;
        font.type = "font";
        font.path = "http://127.0.0.1:8321/files/301/DejaVuSansMono-Oblique.ttf";

        Intent fromTheApk = new Intent().setClassName(application, RedrawApkThemeInstaller.class.getName())
                .putExtra("package-name", pkg).putExtra("selected-font", font);
        Robolectric.buildService(RedrawApkThemeInstaller.class, fromTheApk).create().startCommand(0, 1);
        waitFor(() -> "DejaVuSansMono-Oblique.ttf".equals(AppSettings.getInstance().getFontName()));

        assertEquals(77, ThemeManager.getInstance().getCurrentTheme().id);
        assertTrue(new File(application.getFilesDir(), "themes/77/resources.json").exists());
        assertFalse(new File(application.getCacheDir(), "77.zip").exists());
        assertEquals("DejaVuSansMono-Oblique.ttf", AppSettings.getInstance().getFontName());
    }

    @Test
    public void goThemeArchiveIsImportedListedAndApplied() throws Exception {
        setUpDone();
        File dir = new File(application.getCacheDir(), "go-src");
        writeTheme(dir, 55, "Go Ocean");
        String[][] images = {{"background", "preview_bg.png"}, {"btn_keyboard_key_normal", "key.png"},
                {"btn_keyboard_key_pressed", "key_pressed.png"}, {"btn_keyboard_key_func_normal", "key_func.png"},
                {"btn_keyboard_key_func_pressed", "key_func_pressed.png"}, {"keyboard_key_feedback_background", "key.png"},
                {"keyboard_popup_panel_background", "key.png"}, {"sym_keyboard_delete", "delete.png"},
                {"sym_keyboard_return", "enter.png"}, {"sym_keyboard_search", "search.png"}, {"sym_keyboard_shift", "shift.png"},
                {"sym_keyboard_shift_locked", "shift_locked.png"}, {"sym_keyboard_space", "space.png"},
                {"keyTextColor", "#FFFFFF"}, {"function_keyTextColor", "#EEEEEE"}, {"key_preview_text_color", "#000000"}};
        StringBuilder resources = new StringBuilder("[");
        for (String[] entry : images) {
            resources.append(resources.length() > 1 ? "," : "").append("{\"id\":\"").append(entry[0])
                    .append("\",\"value\":\"").append(entry[1]).append("\"}");
        }
        Files.write(new File(dir, "resources.json").toPath(), resources.append("]").toString().getBytes("UTF-8"));
        File archive = new File(application.getExternalCacheDir(), "go-theme.zip");
        zip(archive, "", dir.listFiles());

        Intent fromMainScreen = new Intent(application, GoApkThemeInstaller.class).putExtra("package-name", "com.jb.gokeyboard.theme.ocean")
                .putExtra("go_res_zip_path", archive.getPath()).putExtra("go_theme_id", 55);
        Robolectric.buildService(GoApkThemeInstaller.class, fromMainScreen).create().startCommand(0, 1);
        waitFor(() -> ThemeManager.getInstance().getCurrentTheme() != null);

        assertEquals("Go Ocean", ThemeManager.getInstance().getCurrentTheme().name);
        assertTrue(selectable().get("Go Ocean") instanceof GoTheme);
    }

    @Test
    public void blurredBackgroundReachesItsView() throws Exception {
        setUpDone();
        ThemeManager.getInstance().getThemeResources();
        final ImageView view = new ImageView(application);

        Bitmap first = ThemeManager.getInstance().getBlurredBackground(view);
        waitFor(() -> view.getDrawable() != null);

        assertNotSame(first, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /** A theme package as the system has it installed: string redraw_theme_id and the zipped theme. */
    private void installThemeApk(String pkg, final int id, String name) throws Exception {
        File dir = new File(application.getCacheDir(), "apk-src");
        writeTheme(dir, id, name);
        File themeZip = new File(application.getCacheDir(), "theme-src.zip");
        zip(themeZip, "", dir.listFiles());
        File apk = new File(application.getCacheDir(), "theme.apk");
        zip(apk, "assets/redraw_theme_resources.zip", themeZip);

        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(application.getPackageManager()).installPackage(info);
        AssetManager assets = AssetManager.class.newInstance();
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        Resources own = application.getResources();
        ShadowPackageManager.resources.put(pkg, new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String resName, String defType, String defPackage) {
                return "redraw_theme_id".equals(resName) ? 0x7f140001 : 0;
            }

            @Override
            public String getString(int resId) {
                return Integer.toString(id);
            }
        });
    }

    private static void zip(File target, String entryName, File... files) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(entryName.isEmpty() ? file.getName() : entryName));
                try (FileInputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
