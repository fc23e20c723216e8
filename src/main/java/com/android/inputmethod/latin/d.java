package com.android.inputmethod.latin;

import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.language.LanguageManager;

import java.util.List;

/** The engine's settings: a provider of values (a_2) and the values read from it (b). */
public final class d {
    private d() {
    }

    /**
     * Supplies each setting through a getter; KeyboardConfig.setProvider installs a subclass that
     * reads the app's own settings. The defaults here apply when none is installed.
     */
    public static class a_2 {
        private static a_2 instance;
        private b current;
        static Runnable listener;

        public static synchronized a_2 a() {
            if (instance == null) {
                instance = new a_2();
            }
            return instance;
        }

        public static synchronized void setProvider(a_2 provider) {
            instance = provider;
        }

        public synchronized b b() {
            if (current == null) {
                current = new b(this);
            }
            return current;
        }

        /** Drops the values read so far, so the next b() reads them again, and tells the engine. */
        public void e() {
            synchronized (this) {
                current = null;
            }
            if (listener != null) {
                listener.run();
            }
        }

        /** suggestions */
        public boolean f() { return true; }
        public boolean g() { return false; }
        public boolean h() { return false; }
        /** auto-capitalization */
        public boolean i() { return true; }
        /** auto-correction */
        public boolean j() { return true; }
        /** shortcut key */
        public boolean k() { return true; }
        public boolean l() { return false; }
        /** gesture input */
        public boolean m() { return false; }
        /** gesture trail */
        public boolean n() { return false; }
        /** key preview popup */
        public boolean o() { return true; }
        /** vibrate on key press */
        public boolean p() { return false; }
        /** sound on key press */
        public boolean q() { return false; }
        public boolean r() { return false; }
        public boolean s() { return false; }
        public boolean t() { return false; }
        public boolean u() { return false; }
        /** voice input */
        public boolean v() { return false; }
        public boolean w() { return false; }
        /** double space types a period */
        public boolean x() { return true; }
        public boolean y() { return false; }
        /** vibration duration in ms, -1 for the system default */
        public int z() { return -1; }
        public int A() { return 0; }
        /** key sound volume, -1 for the system default */
        public float B() { return -1f; }
        /** numbers row */
        public boolean C() { return false; }
        /** hint labels on keys */
        public boolean D() { return true; }
        /** a space after a typed comma */
        public boolean E() { return false; }
    }

    /** The values in force, read at once from a provider. */
    public static class b {
        /** shortcut key enabled */
        public final boolean k;
        /** voice input enabled */
        public final boolean z_2;
        /** gesture input, its trail and its floating preview */
        public final boolean t, u, v;
        /** the keyboard languages and the index of the current one */
        public final List<LanguageItem> j;
        public final int E;
        public final boolean suggestions, autoCaps, autoCorrect, keyPreview, doubleSpacePeriod,
                hintLabels, spaceAfterComma;

        b(a_2 provider) {
            k = provider.k();
            z_2 = provider.v();
            t = provider.m();
            u = provider.n();
            v = provider.n();
            suggestions = provider.f();
            autoCaps = provider.i();
            autoCorrect = provider.j() && suggestions;
            keyPreview = provider.o();
            doubleSpacePeriod = provider.x();
            hintLabels = provider.D();
            spaceAfterComma = provider.E();
            LanguageManager languages = LanguageManager.getInstance();
            j = languages.getSavedLanguages();
            E = Math.max(0, j.indexOf(languages.getCurrentLanguage()));
        }
    }
}
