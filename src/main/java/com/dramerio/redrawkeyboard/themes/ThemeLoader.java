/*
 * Base for theme loaders. Subclasses list, build and delete themes, while this class finds and
 * decodes theme files through a ThemeSource, which maps relative paths to streams, existence
 * checks and URIs. The six supported densities are sorted once at construction for the current
 * screen, and each density lookup tries them in that order, taking the first file that opens.
 * Drawables come either from a color string or from image data decoded at the density of the
 * directory where it was found; JSON comes from whole-file text. Subclasses call notifyListeners
 * when their theme set changes, and loadThemesAsync runs getThemes on the shared executor.
 */
package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;

import com.dramerio.redrawkeyboard.util.PriorityExecutor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public abstract class ThemeLoader {
    private final List<LoadListener> listeners = new ArrayList();
    protected final Context context;
    /**
     * Density order set by DensityComparator for the screen at construction time; every
     * per-density lookup walks it from front to back.
     */
    protected final List<Integer> densities;

    public interface LoadListener {
        void onReady();
    }

    public interface ThemesCallback {
        void onThemesLoaded(List<ThemeDescription> themes);
    }

    /**
     * Root of one theme's files; subclasses resolve the relative paths given to exists, openStream
     * and getUri against getPath().
     */
    public static abstract class ThemeSource {
        private final String path;

        public abstract boolean exists(String path);

        public abstract Uri getUri(String canonicalName);

        public abstract InputStream openStream(String path) throws IOException;

        public ThemeSource(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }
    }

    public static class FileThemeSource extends ThemeSource {
        public FileThemeSource(String path) {
            super(path);
        }

        @Override
        public InputStream openStream(String path) throws IOException {
            return new FileInputStream(new File(getPath(), path));
        }

        @Override
        public boolean exists(String path) {
            return new File(getPath(), path).exists();
        }

        @Override
        public Uri getUri(String path) {
            return Uri.parse("file://").buildUpon().appendEncodedPath(getPath()).appendEncodedPath(path).build();
        }
    }

    // Orders densities: the screen's own first, then the closest ones, preferring higher densities.
    private static class DensityComparator implements Comparator<Integer> {
        private final int screenDensity;

        public DensityComparator(Context context) {
            this.screenDensity = context.getResources().getDisplayMetrics().densityDpi;
        }

        @Override
        public int compare(Integer p, Integer q) {
            if (p.equals(q)) {
                return 0;
            }
            int pDensity = p;
            int qDensity = q;
            int pDiff = pDensity - this.screenDensity;
            int qDiff = qDensity - this.screenDensity;
            // An exact match goes first; the p equals q case returned above, so only one of the
            // two diffs can be zero here.
            if (pDiff == 0) {
                return -1;
            }
            if (qDiff == 0) {
                return 1;
            }
            // On the same side of the screen density, the smaller distance wins. On opposite
            // sides, the one above the screen density wins, so every higher density sorts before
            // every lower one. For a 400 dpi screen the diffs are -280, -240, -160, -80, +80 and
            // +240, which gives the order 480, 640, 320, 240, 160, 120.
            if (Math.signum((float) pDiff) == Math.signum((float) qDiff)) {
                return Math.abs(pDiff) < Math.abs(qDiff) ? -1 : 1;
            } else {
                if (pDiff > qDiff) {
                    return -1;
                }
                return 1;
            }
        }
    }

    public abstract KeyboardThemeResources createResources(ThemeDescription themeDescription);

    public abstract List<ThemeDescription> getThemes();

    public abstract void removeTheme(ThemeDescription themeDescription);

    public ThemeLoader(Context context) {
        // Keeps the application context so the loader does not hold on to whatever component
        // created it; the density order is fixed here from that context's display metrics.
        this.context = context.getApplicationContext();
        this.densities = createDensities();
    }

    public void addListener(LoadListener listener) {
        this.listeners.add(listener);
    }

    public void loadThemesAsync(final ThemesCallback callback) {
        ThemeManager.getExecutor().enqueue(new Runnable() {
            @Override
            public void run() {
                // getThemes runs on a PriorityExecutor worker at default priority, and the
                // callback is invoked on that same worker thread, not on the main thread, so
                // callers must handle threading themselves.
                List<ThemeDescription> themes = ThemeLoader.this.getThemes();
                callback.onThemesLoaded(themes);
            }
        }, PriorityExecutor.DEFAULT_PRIORITY);
    }

    protected void notifyListeners() {
        // Listeners run synchronously on the caller's thread, in registration order.
        for (LoadListener l : this.listeners) {
            l.onReady();
        }
    }

    private List<Integer> createDensities() {
        ArrayList<Integer> densities = new ArrayList(Arrays.asList(new Integer[]{Integer.valueOf(120), Integer.valueOf(160), Integer.valueOf(240), Integer.valueOf(320), Integer.valueOf(480), Integer.valueOf(640)}));
        // Sorted in place, so index 0 is the preferred density for this screen.
        Collections.sort(densities, new DensityComparator(this.context));
        return densities;
    }

    private String getDensityDirectory(int density) {
        switch (density) {
            case 120:
                return "";
            case 160:
                return "";
            case 240:
                return "";
            case 320:
                return "";
            case 480:
                return "";
            case 640:
                return "";
            default:
                throw new IllegalArgumentException();
        }
    }

    protected Uri findResourceUri(ThemeSource themeSource, String name) {
        // Only checks existence without opening the file; the first density directory that holds
        // name gives the URI. When none does, the message uses the URI of the bare name.
        for (Integer intValue : this.densities) {
            String path = new File(getDensityDirectory(intValue.intValue()), name).getPath();
            if (themeSource.exists(path)) {
                return themeSource.getUri(path);
            }
        }
        throw new RuntimeException("Missing " + themeSource.getUri(name));
    }

    protected Drawable loadDrawable(ThemeSource themeSource, String name) throws IOException {
        try {
            // A name that Color.parseColor accepts, such as "#FF0000", becomes a plain
            // ColorDrawable; parseColor throws IllegalArgumentException for anything else, which
            // sends the name on to the density search.
            return new ColorDrawable(Color.parseColor(name));
        } catch (IllegalArgumentException e) {
            return loadDrawableForDensities(themeSource, name);
        }
    }

    protected Drawable loadDefaultDrawable(ThemeSource themeSource, String name) {
        try {
            // Reads name directly under the source root, not under a density directory, and
            // decodes it as 240 dpi; any IOException becomes a RuntimeException.
            return decodeDrawable(themeSource, name, 240);
        } catch (IOException e3) {
            throw new RuntimeException("Missing " + themeSource.getUri(name));
        }
    }

    protected byte[] loadBytes(ThemeSource themeSource, String name) {
        for (Integer intValue : this.densities) {
            try {
                // An IOException, usually from openStream on a missing file, moves on to the next
                // density. A read error after the file opens never reaches here, because
                // readAllBytes prints it and returns what it read.
                return readAllBytes(themeSource, new File(getDensityDirectory(intValue.intValue()), name).getPath());
            } catch (IOException e) {
                // Try the next density.
            }
        }
        throw new RuntimeException("Missing " + themeSource.getUri(name));
    }

    protected Drawable loadDrawableForDensities(ThemeSource themeSource, String name) {
        for (Integer intValue : this.densities) {
            try {
                // The density of the directory being tried goes to the decoder, so the image is
                // scaled from that density to the screen's.
                return decodeDrawable(themeSource, new File(getDensityDirectory(intValue.intValue()), name).getPath(), intValue.intValue());
            } catch (IOException e) {
                // Try the next density.
            }
        }
        throw new RuntimeException("Missing " + themeSource.getUri(name));
    }

    private Drawable decodeDrawable(ThemeSource themeSource, String path, int density) throws IOException {
        InputStream stream = null;
        try {
            stream = themeSource.openStream(path);
            // A null stream counts as a missing file, so loadDrawableForDensities moves on to the
            // next density.
            if (stream == null) {
                throw new IOException();
            }
            Drawable createFromResourceStream;
            TypedValue options = new TypedValue();
            // Drawable.createFromResourceStream treats this value as the image's source density
            // and scales the bitmap from it to the display.
            options.density = density;
            // Any path containing ".gif", in any letter case, is first tried as an animation. Its
            // bytes come from a second openStream of the same path, so the first stream stays
            // unread and can still feed the static decode below if GifDrawable fails with any
            // Throwable.
            if (path.toLowerCase(Locale.ROOT).contains(".gif")) {
                try {
                    createFromResourceStream = new GifDrawable(readAllBytes(themeSource, path));
                    return createFromResourceStream;
                } catch (Throwable th) {
                    // Fall back to a static image.
                }
            }
            createFromResourceStream = Drawable.createFromResourceStream(this.context.getResources(), options, stream, null);
            return createFromResourceStream;
        } finally {
            // Only the first stream is closed here; readAllBytes closes its own.
            if (stream != null) {
                stream.close();
            }
        }
    }

    private byte[] readAllBytes(ThemeSource themeSource, String path) throws IOException {
        InputStream stream = null;
        try {
            stream = themeSource.openStream(path);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                // Reads one byte at a time through the buffer until -1. An IOException while
                // reading is printed and the bytes read so far are returned; one from openStream
                // goes up to the caller.
                while (true) {
                    int read = bufferedInputStream.read();
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(read);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            byte[] toByteArray = byteArrayOutputStream.toByteArray();
            return toByteArray;
        } finally {
            if (stream != null) {
                // Closing the underlying stream is enough; the BufferedInputStream only wraps it.
                stream.close();
            }
        }
    }

    protected JSONArray loadJsonArray(ThemeSource themeSource, String filename) throws JSONException {
        // A null filename or an unreadable file gives null rather than an exception; text that is
        // not valid JSON throws JSONException from the constructor.
        if (filename == null) {
            return null;
        }
        String json = readText(themeSource, filename);
        return json == null ? null : new JSONArray(json);
    }

    protected JSONObject loadJsonObject(ThemeSource themeSource, String filename) throws JSONException {
        if (filename == null) {
            return null;
        }
        String json = readText(themeSource, filename);
        return json == null ? null : new JSONObject(json);
    }

    private String readText(ThemeSource themeSource, String filename) {
        InputStream inputStream = null;
        byte[] buffer = null;
        try {
            inputStream = themeSource.openStream(filename);
            if (inputStream == null) {
                return null;
            }
            // The buffer is sized from available() and filled by a single read call; if that call
            // returns a different count, the result is null. A failing openStream leaves buffer
            // null, so null is returned.
            int size = inputStream.available();
            buffer = new byte[size];
            if (inputStream.read(buffer) != size) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (buffer == null) {
            return null;
        }
        // Decoded with the platform default charset.
        return new String(buffer);
    }
}
