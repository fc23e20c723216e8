package com.dramerio.redrawkeyboard.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.Host;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.settings.SettingsFragment;
import com.dramerio.redrawkeyboard.fonts.FontItem;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import io.a.a.a.a.c;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Fonts, keyboard languages, settings. */
public class KeyboardPrefsTest extends ThemesAppTest {

    private MainActivity main;

    private View openFromDrawer(int item) throws Exception {
        main = mainScreen(new Intent());
        return select(item);
    }

    /** Picks this item of the main screen's drawer. */
    private View select(int item) {
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
        Host.idle();
        return main.getWindow().getDecorView();
    }

    @Test
    public void pickedFontIsSavedAndRetypesTheKeyboard() throws Exception {
        File font = new File(application.getFilesDir(), "font/DejaVuSansMono-Oblique.ttf");
        font.getParentFile().mkdirs();
        Files.copy(new File("stubs/server-data/items/301-mono-font/DejaVuSansMono-Oblique.ttf").toPath(), font.toPath());
        setUpDone();
        Host.Keyboard keyboard = keyboard();
        List<FontItem> fonts = FontManager.get().getFonts();
        assertEquals(2, fonts.size());

        FontManager.get().select(fonts.get(1), 1);
        Host.idle();

        assertEquals("DejaVuSansMono-Oblique.ttf", AppSettings.getInstance().getFontName());
        Typeface shown = ReflectionHelpers.getField(Host.find(keyboard.inputView, RedrawKeyboardView.class), "typeface");
        assertNotSame(Typeface.DEFAULT, shown);
        assertSame(FontManager.get().getTypeface(), shown);
    }

    @Test
    public void pickingALanguageFromTheServerListInstallsIt() throws Exception {
        setUpDone();
        final View screen = openFromDrawer(R.id.nav_languages);
        waitFor(() -> Host.texts(screen).contains("Deutsch"));

        row(screen, "Deutsch").performClick();

        boolean installed = false;
        for (LanguageItem language : AppSettings.getInstance().getInstalledLanguages()) {
            installed |= "de_DE".equals(language.getLocale());
        }
        assertTrue(installed);
    }

    @Test
    public void settingsSwitchReachesTheKeyboardSettings() throws Exception {
        setUpDone();
        View screen = openFromDrawer(R.id.nav_settings);
        assertFalse(AppSettings.getInstance().getNumbersRow());

        row(screen, "Numbers row").performClick();

        assertTrue(AppSettings.getInstance().getNumbersRow());
        // once the user leaves the settings, they no longer follow AppSettings
        select(R.id.nav_themes);
        for (Object listener : ReflectionHelpers.<c<?>>getField(AppSettings.getInstance(), "listeners").a()) {
            assertFalse(listener instanceof SettingsFragment);
        }
    }
}
