/*
 * Process-wide singleton that tracks the selected font, loads its Typeface from files in the app's
 * private "font" directory, and notifies listeners when a font takes effect. init must run once
 * before get. The constructor restores the saved font on a background task. apply loads a font
 * synchronously, saves it and its position through AppSettings, and calls the listeners. getFonts
 * builds the font list lazily and caches it until clearFonts or reload.
 */
package com.dramerio.redrawkeyboard.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.dramerio.redrawkeyboard.AppSettings;

import io.a.a.a.a.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontManager {
    private final Context context;
    /**
     * Iterated by apply and by the load task's onPostExecute to deliver onFontApplied; both run on
     * the main thread, not in doInBackground.
     */
    private final c<FontChangeListener> fontListeners =
            new io.a.a.a.a.a_2<FontChangeListener>();

    private static FontManager instance;
    private Typeface typeface = Typeface.DEFAULT;
    private FontItem currentFont;
    private int position;
    private int previousFontId;
    private List<FontItem> fontCache;

    private FontManager(Context context) {
        this.context = context.getApplicationContext();
        currentFont = new FontItem(AppSettings.getInstance().getFontName());
        // The typeface stays DEFAULT until this task finishes. Listeners are then called with
        // position and previousFontId still 0.
        new LoadFontTask(currentFont, true).execute();
    }

    /**
     * Throws on a second call rather than replacing the instance, so listeners already registered
     * stay with the one instance.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new FontManager(context);
    }

    public static FontManager get() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    public void addListener(FontChangeListener l) {
        fontListeners.a(l);
    }

    public void removeListener(FontChangeListener l) {
        fontListeners.b(l);
    }

    /**
     * Checks for the listener before adding it, so repeated calls with the same listener do not
     * cause each onFontApplied to be delivered twice.
     */
    public void registerListener(FontChangeListener l) {
        if (!fontListeners.a().contains(l)) {
            addListener(l);
        }
    }

    public FontItem getCurrentFont() {
        return currentFont;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Returns the cached list itself, so a caller's changes to it last until clearFonts. DEFAULT
     * is at index 0, followed by the directory's files in the order listFiles returns them.
     */
    public List<FontItem> getFonts() {
        if (fontCache == null) {
            fontCache = buildFontList();
        }
        return fontCache;
    }

    public void clearFonts() {
        fontCache = null;
    }

    /**
     * Rebuilds the list now, so the directory is rescanned immediately rather than on the next
     * getFonts call.
     */
    public void reload() {
        clearFonts();
        getFonts();
    }

    public void select(FontItem item, int pos) {
        apply(item, true, pos);
    }

    /**
     * Loads the typeface on the calling thread. If createFromFile throws, the error is swallowed
     * and nothing changes: the current font, the settings and the listeners are left as they were.
     * notifyListeners is passed on only as the listeners' changed flag.
     */
    public void apply(final FontItem font, final boolean notifyListeners, final int pos) {
        Typeface typeface;
        boolean ok;
        if (font.isDefault()) {
            ok = true;
            typeface = Typeface.DEFAULT;
        } else {
            File font_file = new File(getFontDir(), font.getName());
            try {
                typeface = Typeface.createFromFile(font_file);
                ok = true;
            } catch (Throwable e) {
                typeface = null;
                ok = false;
            }
        }
        if (ok) {
            currentFont = font;
            this.typeface = typeface;
            // Read before the new position is stored, so listeners get the previous stored id as
            // previousFontId. For example, with stored id 2 and pos 5, listeners receive (5, 2)
            // and the stored id then becomes 5.
            previousFontId = AppSettings.getInstance().getFontId();
            position = pos;
            AppSettings.getInstance().setFont(currentFont);
            // Listeners run after the font name is saved but before the new id is saved, so during
            // the callback AppSettings still returns the previous id.
            for (FontChangeListener l : fontListeners) {
                l.onFontApplied(notifyListeners, position, previousFontId);
            }
            AppSettings.getInstance().setFontId(position);
        }
    }

    public void selectFile(File file, int pos) {
        // Only the file name is kept. apply resolves it inside the font directory, so it loads
        // only if the file is already there.
        FontItem font = new FontItem(file.getName());
        apply(font, true, pos);
    }

    private List<FontItem> buildFontList() {
        List<FontItem> items = new ArrayList<FontItem>();
        items.add(FontItem.DEFAULT);
        List<FontItem> file_fonts = scanFontFiles();
        items.addAll(file_fonts);
        return items;
    }

    private List<FontItem> scanFontFiles() {
        ArrayList<FontItem> fonts = new ArrayList<FontItem>();
        File dir = getFontDir();
        // listFiles returns null when the directory is missing or unreadable, which gives an empty
        // list. Every entry is taken as a font, with no filtering by type.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                fonts.add(new FontItem(file.getName()));
            }
        }
        return fonts;
    }

    private File getFontDir() {
        return new File(context.getFilesDir(), "font");
    }

    public interface FontChangeListener {
        void onFontApplied(boolean changed, int pos, int previousFontId);
    }

    /**
     * Created only by the constructor. doInBackground builds the typeface off the main thread and
     * onPostExecute installs it on the main thread.
     */
    private class LoadFontTask extends AsyncTask<Void, Void, Boolean> {
        private final FontItem font;
        private boolean notifyListeners;
        private Typeface typeface;

        public LoadFontTask(FontItem font, boolean notifyListeners) {
            this.font = font;
            this.notifyListeners = notifyListeners;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return false;
            }
            boolean ok;
            typeface = null;
            if (font.isDefault()) {
                ok = true;
                typeface = Typeface.DEFAULT;
            } else {
                File font_file = new File(getFontDir(), font.getName());
                try {
                    typeface = Typeface.createFromFile(font_file);
                    ok = true;
                } catch (Throwable e) {
                    typeface = null;
                    ok = false;
                }
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // Compares by identity, so if apply has replaced currentFont since the task started,
            // even with an equal item, the stale result is dropped and cannot overwrite the newer
            // typeface.
            if (!ok || isCancelled() || currentFont != font) {
                return;
            }

            // Unlike apply, this step neither saves settings nor changes currentFont; it only
            // installs the typeface and notifies the listeners.
            FontManager.this.typeface = typeface;
            for (FontChangeListener l : fontListeners) {
                l.onFontApplied(notifyListeners, position, previousFontId);
            }
        }
    }
}
