package com.dramerio.redrawkeyboard;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the tests: each runs in the app as a fresh process has it (the app's content providers
 * installed, the stand-in server up), and its singletons are dropped afterwards, since Robolectric
 * keeps one class loader for all tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // The VM name Android reports: Retrofit then hands its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private static final String[] SINGLETONS = {
            "com.android.inputmethod.latin.d", "com.android.inputmethod.latin.LatinIME",
            "com.android.inputmethod.keyboard.emoji.EmojiManager",
            "com.dramerio.redrawkeyboard.AppSettings", "com.dramerio.redrawkeyboard.RemoteConfigManager",
            "com.dramerio.redrawkeyboard.analytics.Analytics", "com.dramerio.redrawkeyboard.app.main.StoreManager",
            "com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper",
            "com.dramerio.redrawkeyboard.fonts.FontManager", "com.dramerio.redrawkeyboard.language.LanguageManager",
            "com.dramerio.redrawkeyboard.likes.ThemeLikesManager", "com.dramerio.redrawkeyboard.reward.DailyRewardManager",
            "com.dramerio.redrawkeyboard.reward.RewardSyncManager", "com.dramerio.redrawkeyboard.sounds.SoundManager",
            "com.dramerio.redrawkeyboard.stickers.StickerManager", "com.dramerio.redrawkeyboard.themes.ThemeManager",
            "com.dramerio.redrawkeyboard.themes.go.GoThemeLoader",
            "com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager",
            "com.dramerio.redrawkeyboard.themes.custom.CustomThemeController",
            "com.dramerio.redrawkeyboard.util.SoundManager", "com.dramerio.tmelib.AdvertisingIdProvider",
    };

    protected Application application;

    @Before
    public void startApp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        Host.installProviders(application);
        Host.startServer();
    }

    @After
    public void endProcess() throws Exception {
        Host.stopServer();
        dropSingletons();
        // FileProvider keeps each authority's roots, which here lie in this test's own folders
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** The app's process starts again: its singletons go, the application is created anew. */
    protected void restartProcess() throws Exception {
        dropSingletons();
        for (Field field : application.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(application, field.getType() == boolean.class ? false : null);
            }
        }
        application.onCreate();
    }

    private static void dropSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && field.getType().getName().startsWith(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Class<?> tmeLib = Class.forName("com.dramerio.tmelib.TmeLib");
        ReflectionHelpers.setStaticField(tmeLib, "config", null);
        ReflectionHelpers.setStaticField(tmeLib, "adsEnabledGlobally", true);
        ReflectionHelpers.setStaticField(Class.forName("com.android.inputmethod.latin.d$a_2"), "listener", null);
        ReflectionHelpers.setStaticField(Class.forName(
                "com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService"), "inputActive", false);
        // Downloads still running when a test ends.
        com.dramerio.redrawkeyboard.app.details.ThemeDownloadTask.INSTANCES.clear();
        com.dramerio.redrawkeyboard.app.details.StickerDownloadTask.active.clear();
    }
}
