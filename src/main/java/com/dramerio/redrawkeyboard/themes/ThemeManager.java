/*
 * Singleton that gathers installed themes from three loaders, keeps the current theme and its
 * built KeyboardThemeResources, and sends change notices to listener sets. init must run once
 * before getInstance. loadInstalledThemes asks every loader in parallel on the shared executor;
 * the last answer replaces the themes list, wakes threads waiting on that list in
 * getThemeResources, and posts a listener notice to the main thread. Each theme is tagged with its
 * loader's key, which later routes createResources and removeTheme back to that loader. Selecting
 * a theme also resets the static blurred-background cache that getBlurredBackground and BlurTask
 * fill.
 */
package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.personalize.ThemeDownloadTask;
import com.dramerio.redrawkeyboard.themes.custom.CustomTheme;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeProvider;
import com.dramerio.redrawkeyboard.themes.custom.SavedConfig;
import com.dramerio.redrawkeyboard.themes.go.GoTheme;
import com.dramerio.redrawkeyboard.themes.go.GoThemeLoader;
import com.dramerio.redrawkeyboard.themes.redraw.RedrawThemeLoader;
import com.dramerio.redrawkeyboard.util.BitmapUtils;
import com.dramerio.redrawkeyboard.util.PriorityExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThemeManager implements ThemeLoader.LoadListener {
    private static final String TAG = "";
    private static ThemeManager sInstance;
    /**
     * Keyed by variant (1, 2 and 3); insertion order fixes the order in which loads are enqueued,
     * not the order in which they finish.
     */
    private final Map<Integer, ThemeLoader> loaders = new LinkedHashMap();
    private final io.a.a.a.a.c<ThemeListener> themeListeners = new io.a.a.a.a.a_2<>();
    private final io.a.a.a.a.c<StoreListener> storeListeners = new io.a.a.a.a.a_2<>();
    private final io.a.a.a.a.c<ThemeMarker> markers = new io.a.a.a.a.a_2<>();
    private final io.a.a.a.a.c<UpdateCallback> updateCallbacks = new io.a.a.a.a.a_2<>();
    private ThemeDescription currentTheme = null;
    private Context context;
    /**
     * Replaced as a whole when a load completes; the list object itself is the monitor that load
     * callbacks notify and getThemeResources waits on.
     */
    private final List<ThemeDescription> themes = new ArrayList();
    private KeyboardThemeResources resources;
    private WeakReference<AsyncTask<Void, Void, Void>> blurTask = new WeakReference(null);
    private int pendingId = -1;
    private ThemeDescription candidateTheme = null;
    /**
     * -1 when idle; during a load it counts how many loaders have answered so far.
     */
    private int pendingLoads = -1;

    public interface UpdateCallback {
        void onUpdate();
    }

    private class BlurTask extends AsyncTask<Void, Void, Void> {
        private BlurTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadBlurInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            applyBlur(result);
        }

        protected Void loadBlurInBackground(Void... voids) {
            try {
                // Runs on a background thread: the current background becomes a bitmap, is
                // blurred, and its dominant color is kept. Any failure is logged to Crashlytics
                // with the current theme's name, and the task still completes.
                ThemeManager.sBlurredBitmap = BitmapUtils.toBitmapDefault(ThemeManager.this.getThemeResources().background);
                ThemeManager.sBlurredBitmap = BitmapUtils.blur(ThemeManager.sBlurredBitmap, 0.5f, 25);
                ThemeManager.sBlurColor = BitmapUtils.dominantColor(ThemeManager.this.context, ThemeManager.sBlurredBitmap);
            } catch (Exception e) {
                try {
                    Crashlytics.logException(new Exception("blurr failed on" + ThemeManager.this.currentTheme.name));
                } catch (Throwable th2) {
                    th2.printStackTrace();
                }
            }
            return null;
        }

        protected void applyBlur(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after the background work. Marking ready first stops
            // getBlurredBackground from queuing more views, then each waiting view gets the
            // bitmap. Iterating over a copy lets the set change without breaking the loop.
            ThemeManager.sBlurReady = true;
            for (ImageView view : new ArrayList<ImageView>(ThemeManager.sBlurTargets)) {
                view.setImageBitmap(ThemeManager.sBlurredBitmap);
                view.invalidate();
            }
            ThemeManager.sBlurTargets.clear();
        }
    }

    public interface StoreListener {
        void onStoreThemesChanged(List<StoreItem> list);
    }

    public interface ThemeListener {
        void onThemesUpdated(List<ThemeDescription> list);
    }

    public interface ThemeMarker {
    }

    public boolean isLoading() {
        return this.pendingLoads > -1;
    }

    private boolean hasInstalledThemes() {
        return this.themes.size() > 0;
    }

    private ThemeManager(Context context) {
        this.context = context;
        // GoThemeLoader is a shared instance; registering here makes its onReady trigger refresh.
        GoThemeLoader.init(context);
        GoThemeLoader.getInstance().addListener(this);
        this.loaders.put(Integer.valueOf(2), new RedrawThemeLoader(context));
        this.loaders.put(Integer.valueOf(1), GoThemeLoader.getInstance());
        this.loaders.put(Integer.valueOf(3), new CustomThemeProvider(context));
    }

    public static void init(Context context) {
        // A second init throws; the first one starts loading themes right away.
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new ThemeManager(context);
        sInstance.refresh();
    }

    public static ThemeManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        throw new IllegalStateException();
    }

    static PriorityExecutor getExecutor() {
        return PriorityExecutor.INSTANCE;
    }

    public ThemeDescription getCurrentTheme() {
        if (this.currentTheme == null) {
            // Taken lazily from the saved setting until a selection replaces it.
            this.currentTheme = AppSettings.getInstance().getTheme();
        }
        return this.currentTheme;
    }

    public KeyboardThemeResources getThemeResources() {
        // The saved theme may fail to select, for example when the list is still empty and
        // selectTheme has just started a load. In that case the calling thread blocks on the
        // themes list until pendingLoads returns to -1, then selects with null to get the default
        // theme.
        if (this.resources == null && !selectTheme(AppSettings.getInstance().getTheme())) {
            // This is the same list object the load callback calls notifyAll on;
            // getInstalledThemes also starts a load if the list is empty.
            List installedThemes = getInstance().getInstalledThemes();
            synchronized (installedThemes) {
                while (getInstance().isLoading()) {
                    try {
                        Log.d(TAG, "waiting from " + Thread.currentThread());
                        // An interrupt is ignored; the loop re-checks isLoading and waits again.
                        installedThemes.wait();
                    } catch (InterruptedException e) {
                    }
                }
                selectTheme((ThemeDescription) null);
            }
        }
        return this.resources;
    }

    public void refresh() {
        loadInstalledThemes();
    }

    public List<ThemeDescription> getInstalledThemes() {
        if (!hasInstalledThemes()) {
            loadInstalledThemes();
        }
        return this.themes;
    }

    public void loadInstalledThemes() {
        // A load already in progress is not restarted; its results are published when it
        // completes.
        if (!isLoading()) {
            this.pendingLoads = 0;
            final List<ThemeDescription> loaded = new ArrayList();
            for (final Map.Entry<Integer, ThemeLoader> entry : this.loaders.entrySet()) {
                entry.getValue().loadThemesAsync(new ThemeLoader.ThemesCallback() {
                    @Override
                    public void onThemesLoaded(List<ThemeDescription> allThemes) {
                        boolean notifyListeners = false;
                        // Callbacks arrive on executor threads, so the counter, the shared
                        // collecting list and the publish step are all guarded by the themes list
                        // monitor.
                        synchronized (ThemeManager.this.themes) {
                            Log.d("getInstalledThemesAsync", "onResponse (#" + entry.getKey() + ") " + Thread.currentThread());
                            ThemeManager.this.pendingLoads = ThemeManager.this.pendingLoads + 1;
                            for (ThemeDescription description : allThemes) {
                                // The variant tag is written into the loader's own
                                // ThemeDescription objects.
                                description.variant = entry.getKey().intValue();
                                loaded.add(description);
                            }
                            Log.d("getInstalledThemesAsync", "mInstalledThemesAsync is " + ThemeManager.this.pendingLoads + "; mThemeLoaders.size() is " + ThemeManager.this.loaders.size());
                            // The last loader to answer publishes the collected themes.
                            if (ThemeManager.this.pendingLoads == ThemeManager.this.loaders.size()) {
                                // With three loaders the counter goes 1, 2, 3. The third answer,
                                // from whichever loader, replaces the list, resets the counter to
                                // idle and wakes waiting threads.
                                ThemeManager.this.themes.clear();
                                ThemeManager.this.themes.addAll(loaded);
                                Log.d("getInstalledThemesAsync", "will notify from " + Thread.currentThread());
                                ThemeManager.this.pendingLoads = -1;
                                ThemeManager.this.themes.notifyAll();
                                notifyListeners = true;
                            }
                        }
                        if (notifyListeners) {
                            // Listeners are told on the main thread, after the lock has been
                            // released.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("getInstalledThemesAsync", "notifyUpdated from " + Thread.currentThread());
                                    ThemeManager.this.notifyThemeListeners();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public List<ThemeDescription> getSelectableThemes() {
        return new ArrayList(Collections2.filter(getInstalledThemes(), new Predicate<ThemeDescription>() {
            @Override
            public boolean apply(ThemeDescription first) {
                // Leaves out null entries, every variant-3 theme and the entry with id 999999999;
                // the result is a new list, so changing it does not touch the installed list.
                return (first == null || first.variant == 3 || first.id == 999999999) ? false : true;
            }
        }));
    }

    public boolean selectById(int id) {
        ThemeDescription selectedTheme = findThemeById(id);
        // For id 999999999 the list entry is rebuilt before it is selected.
        if (id == 999999999) {
            boolean haslisted = false;
            List<ThemeDescription> list;
            // If no entry has that id, the first theme from the variant-3 loader is tagged and
            // added as it is.
            if (selectedTheme == null && !(list = this.loaders.get(Integer.valueOf(3)).getThemes()).isEmpty()) {
                selectedTheme = list.get(0);
                selectedTheme.variant = 3;
                this.themes.add(selectedTheme);
                haslisted = true;
            }
            SavedConfig config;
            // The removal is part of the condition and runs only after the checks before it pass.
            // When the current custom slot holds a theme whose URI differs from the one found, the
            // found entry is dropped and a new CustomTheme with the slot's URI and name and id
            // 999999999 takes its place.
            if (!(selectedTheme == null || (config = CustomThemeManager.getInstance().getCurrentSlot()) == null || config.getTheme() == null || selectedTheme.getUri().equals(config.getTheme().getUri()) || !this.themes.remove(selectedTheme))) {
                ThemeDescription currentTheme = CustomThemeManager.getInstance().getCurrentSlot().getTheme();
                selectedTheme = new CustomTheme(currentTheme.uri, currentTheme.name, 999999999);
                selectedTheme.variant = 3;
                this.themes.add(selectedTheme);
                haslisted = true;
            }
            // Otherwise an entry found in the list is swapped for a fresh CustomTheme copy of its
            // URI and name under the same id.
            if (!(haslisted || selectedTheme == null || !this.themes.remove(selectedTheme))) {
                selectedTheme = new CustomTheme(selectedTheme.uri, selectedTheme.name, 999999999);
                selectedTheme.variant = 3;
                this.themes.add(selectedTheme);
            }
        }
        boolean result = false;
        if (selectedTheme != null) {
            result = selectTheme(selectedTheme);
        }
        if (id == 999999999) {
            // The list may have changed above, so theme listeners are told on the main thread even
            // when selection fails.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ThemeManager.this.notifyThemeListeners();
                }
            });
        }
        return result;
    }

    public boolean selectByName(String packageName, StoreItem redrawCustomTheme, StoreItem customTheme) {
        boolean selected = false;
        ThemeDescription candidate = null;
        // With an empty package name, nothing is matched or downloaded and false is returned.
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < this.themes.size(); i++) {
                ThemeDescription theme = this.themes.get(i);
                // Only variant-1 themes are compared, and the cast assumes each such entry is a
                // GoTheme; the match ignores case and the first match wins.
                if (theme.variant == 1) {
                    GoTheme goTheme = (GoTheme) theme;
                    String p_pkg = goTheme.packageName;
                    if (p_pkg == null) {
                        // A missing package name is reported, not thrown, and that theme is
                        // skipped.
                        Crashlytics.logException(new NullPointerException(goTheme.name));
                    }
                    if (p_pkg != null && p_pkg.equalsIgnoreCase(packageName)) {
                        candidate = theme;
                        break;
                    }
                }
            }
            Context context;
            // Each given store item is passed to ThemeDownloadTask.download whether or not a theme
            // matched.
            if (redrawCustomTheme != null) {
                context = this.context;
                ThemeDownloadTask.download(context, redrawCustomTheme, false);
            }
            if (customTheme != null) {
                context = this.context;
                ThemeDownloadTask.download(context, customTheme, false);
            }
            if (candidate != null) {
                selected = selectTheme(candidate);
            }
        }
        return selected;
    }

    private ThemeDescription findThemeById(int id) {
        for (int i = 0; i < this.themes.size(); i++) {
            if (this.themes.get(i).id == id) {
                return this.themes.get(i);
            }
        }
        return null;
    }

    private KeyboardThemeResources createResources(ThemeDescription theme) {
        // Routes to the loader the theme was tagged with at load time; an unknown variant throws.
        ThemeLoader loader = this.loaders.get(Integer.valueOf(theme.variant));
        if (loader != null) {
            return loader.createResources(theme);
        }
        throw new RuntimeException();
    }

    public void removeThemeListener(ThemeListener listener) {
        // Compares by identity and removes every occurrence of the listener.
        Iterator<ThemeListener> itr = this.themeListeners.iterator();
        while (itr.hasNext()) {
            if (listener == itr.next()) {
                itr.remove();
            }
        }
    }

    public void removeStoreListener(StoreListener listener) {
        Iterator<StoreListener> itr = this.storeListeners.iterator();
        while (itr.hasNext()) {
            if (listener == itr.next()) {
                try {
                    itr.remove();
                } catch (IllegalStateException illegalState) {
                    // An IllegalStateException from remove is printed and the scan continues.
                    illegalState.printStackTrace();
                }
            }
        }
    }

    public void removeMarker(ThemeMarker marker) {
        Iterator<ThemeMarker> itr = this.markers.iterator();
        while (itr.hasNext()) {
            if (marker == itr.next()) {
                try {
                    itr.remove();
                } catch (IllegalStateException illegalState) {
                    illegalState.printStackTrace();
                }
            }
        }
    }

    public void removeCallback(UpdateCallback callback) {
        Iterator<UpdateCallback> itr = this.updateCallbacks.iterator();
        while (itr.hasNext()) {
            if (callback == itr.next()) {
                try {
                    itr.remove();
                } catch (IllegalStateException illegalState) {
                    illegalState.printStackTrace();
                }
            }
        }
    }

    public void addStoreListener(StoreListener l) {
        this.storeListeners.a(l);
    }

    public void addThemeListener(ThemeListener listener) {
        this.themeListeners.a(listener);
    }

    public void addMarker(ThemeMarker marker) {
        this.markers.a(marker);
    }

    public void addCallback(UpdateCallback callback) {
        this.updateCallbacks.a(callback);
    }

    public boolean selectTheme(ThemeDescription theme) {
        // Before any themes have loaded, nothing is selected: a load starts and false is returned,
        // so callers such as getThemeResources must wait or retry.
        if (hasInstalledThemes()) {
            // Membership uses equals. A theme not in the list is refused, while null asks for the
            // default theme below.
            if (this.themes.indexOf(theme) == -1) {
                if (theme != null) {
                    return false;
                }
                // No theme given: fall back to the flavor's default theme.
                for (int j = 0; j < this.themes.size(); j++) {
                    if ("default".equals("redraw")) {
                        if (this.themes.get(j).name.equals("Solid Black")) {
                            theme = this.themes.get(j);
                            break;
                        }
                    } else if (this.context != null && this.themes.get(j).name.equals(this.context.getString(R.string.displayName))) {
                        theme = this.themes.get(j);
                        break;
                    }
                }
            }
            KeyboardThemeResources newResources = null;
            try {
                // Any exception from the loader leaves the current theme and resources unchanged.
                newResources = createResources(theme);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (newResources == null) {
                return false;
            }
            // The blur cache belongs to the old background, so it is dropped and the next
            // getBlurredBackground starts over.
            sBlurReady = false;
            sBlurTargets.clear();
            sBlurredBitmap = null;
            this.resources = newResources;
            this.currentTheme = theme;
            // The selection is saved so that getThemeResources can restore it later.
            AppSettings.getInstance().setCurrentTheme(this.currentTheme);
            return true;
        }
        loadInstalledThemes();
        return false;
    }

    public void removeThemeById(int id) {
        // An unknown id gives null, which removeTheme ignores.
        removeTheme(findThemeById(id));
    }

    public void removeTheme(ThemeDescription theme) {
        if (theme != null) {
            ThemeLoader loader = this.loaders.get(Integer.valueOf(theme.variant));
            if (loader != null) {
                // The loader deletes the theme first; then the entry leaves the list and listeners
                // are told synchronously on the calling thread.
                loader.removeTheme(theme);
                getInstalledThemes().remove(theme);
                notifyThemeListeners();
                return;
            }
            throw new RuntimeException();
        }
    }

    private void notifyThemeListeners() {
        for (ThemeListener listener : this.themeListeners) {
            // Listeners receive the live list, not a copy.
            listener.onThemesUpdated(this.themes);
        }
    }

    public void notifyStoreListeners(List<StoreItem> items) {
        for (StoreListener listener : this.storeListeners) {
            listener.onStoreThemesChanged(items);
        }
    }

    public void notifyUpdateCallbacks() {
        for (UpdateCallback callback : this.updateCallbacks) {
            callback.onUpdate();
        }
    }

    /**
     * Static cache shared by every instance and by BlurTask; sBlurTargets holds views waiting for
     * the blurred bitmap.
     */
    private static boolean sBlurReady = false;
    private static Set<ImageView> sBlurTargets = new HashSet();
    private static Bitmap sBlurredBitmap;
    private static int sBlurColor;

    public Bitmap getBlurredBackground(ImageView target) {
        // A view is queued only while the blur is pending; after that, the caller uses the
        // returned bitmap directly.
        if (!(sBlurReady || target == null)) {
            sBlurTargets.add(target);
        }
        if (sBlurredBitmap == null) {
            // The task starts only when no bitmap is cached. The unblurred background is stored
            // right away, so the call returns at once, and later calls start no second task until
            // a new selection clears the cache. BlurTask replaces it when done and pushes the
            // blurred version to queued views.
            new BlurTask().execute(new Void[0]);
            sBlurredBitmap = BitmapUtils.toBitmapDefault(getThemeResources().background);
            sBlurColor = BitmapUtils.dominantColor(this.context, sBlurredBitmap);
        }
        return sBlurredBitmap;
    }

    @Override
    public void onReady() {
        // Called when GoThemeLoader reports a change; it does nothing while a load is already
        // running.
        refresh();
    }
}
