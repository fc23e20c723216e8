/*
 * Scans sticker packs from an InstalledStickerSource on a "stickers" worker thread and keeps two
 * parallel lists: the pack descriptions, and their loaded Stickers at the same indexes. init must
 * run once before getInstance, and constructing the singleton starts the first scan. Each reset
 * raises a pending-scan count and posts a scan. Each scan swaps both lists and lowers the count
 * under the installed list's lock, wakes any waiters, and then posts a copy of the pack list to
 * both listener sets on the main thread. Every read of the lists locks on installed.
 */
package com.dramerio.redrawkeyboard.stickers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dramerio.redrawkeyboard.stickers.installed.InstalledStickerSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Singleton holding the installed sticker packs and their loaded stickers, in the same order.
 * Packs are scanned on a worker thread; the installed list is the monitor that is notified when a
 * scan ends, and listeners are then called on the main thread.
 */
public class StickerManager {
    private static StickerManager instance;
    private final StickerSource source;
    private final List<InstalledStickerDescription> installed = new ArrayList<InstalledStickerDescription>();
    private final List<Sticker> stickers = new ArrayList<Sticker>();
    private final Set<StickerChangeListener> listeners = new CopyOnWriteArraySet<StickerChangeListener>();
    private final Set<OnStickersChangedListener> changedListeners = new CopyOnWriteArraySet<OnStickersChangedListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single HandlerThread runs scans one at a time in posting order, so the lists always end up
     * holding the result of the newest reset.
     */
    private final Handler worker;
    /**
     * Guarded by installed. Example: two resets raise it to 2; the first scan lowers it to 1, so
     * isResetting stays true, and the second lowers it to 0.
     */
    private int pendingScans = 0;

    private StickerManager(Context context) {
        source = new InstalledStickerSource(context);
        HandlerThread thread = new HandlerThread("stickers");
        thread.start();
        worker = new Handler(thread.getLooper());
        reset();
    }

    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new StickerManager(context);
    }

    public static StickerManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    public void addListener(StickerChangeListener l) {
        listeners.add(l);
    }

    public void removeListener(StickerChangeListener l) {
        listeners.remove(l);
    }

    public void addListener(OnStickersChangedListener l) {
        changedListeners.add(l);
    }

    /**
     * StickerListener extends StickerChangeListener, so these share one set; because it is a set,
     * a listener added twice is called only once.
     */
    public void addStickerListener(StickerListener l) {
        listeners.add(l);
    }

    public void removeStickerListener(StickerListener l) {
        listeners.remove(l);
    }

    public void registerListener(StickerListener l) {
        listeners.add(l);
    }

    public void unregisterListener(StickerListener l) {
        listeners.remove(l);
    }

    /**
     * Starts a new scan of the installed packs. isResetting stays true until every scan started so
     * far has ended.
     */
    public void reset() {
        synchronized (installed) {
            // The count rises before the post, so isResetting is already true when reset returns,
            // even before the worker starts the scan.
            pendingScans++;
        }
        worker.post(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    public void reload() {
        reset();
    }

    public void refresh() {
        reset();
    }

    public void reloadInstalled() {
        reset();
    }

    public boolean isResetting() {
        synchronized (installed) {
            return pendingScans > 0;
        }
    }

    private void scan() {
        // The source is read outside the lock, so readers are not blocked during slow file work;
        // only the swap is locked.
        List<InstalledStickerDescription> packs = new ArrayList<InstalledStickerDescription>();
        List<Sticker> loaded = new ArrayList<Sticker>();
        // A pack whose frames cannot be read is left out, so both lists keep the same order.
        for (InstalledStickerDescription pack : source.getInstalledPacks()) {
            Sticker sticker = source.loadSticker(pack);
            if (sticker != null) {
                packs.add(pack);
                loaded.add(sticker);
            }
        }
        final List<InstalledStickerDescription> snapshot;
        synchronized (installed) {
            installed.clear();
            installed.addAll(packs);
            stickers.clear();
            stickers.addAll(loaded);
            pendingScans--;
            // The copy is taken inside the lock, so a later scan cannot change the list the
            // listeners receive.
            snapshot = new ArrayList<InstalledStickerDescription>(installed);
            // Wakes threads that are waiting on the list returned by getInstalledStickers.
            installed.notifyAll();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This runs after the lock is released, possibly after a newer scan has swapped
                // the lists again; the snapshot still holds this scan's packs.
                for (StickerChangeListener l : listeners) {
                    l.onInstalledStickersChanged(snapshot);
                }
                for (OnStickersChangedListener l : changedListeners) {
                    l.onStickersChanged(snapshot);
                }
            }
        });
    }

    /** A null description (the adapter's removal, already committed) removes nothing. */
    public void uninstallSticker(InstalledStickerDescription description) {
        if (description != null) {
            // This does not rescan; the lists change only when reset runs.
            source.removePack(description);
        }
    }

    /**
     * The returned list is the one the manager updates; callers wait on it for a scan to end.
     */
    public List<InstalledStickerDescription> getInstalledStickers() {
        // This is the live list. Java requires a thread to hold its monitor to wait on it, and
        // that monitor is the same lock the manager uses.
        return installed;
    }

    public int getInstalledCount() {
        synchronized (installed) {
            return installed.size();
        }
    }

    public int getCount() {
        synchronized (installed) {
            return stickers.size();
        }
    }

    public List<Sticker> getStickers() {
        synchronized (installed) {
            return new ArrayList<Sticker>(stickers);
        }
    }

    public Sticker findStickerById(int id) {
        synchronized (installed) {
            // Index i of installed matches index i of stickers because scan adds to both together;
            // with duplicate ids the first match wins, and with no match null is returned.
            for (int i = 0; i < installed.size(); i++) {
                if (installed.get(i).id == id) {
                    return stickers.get(i);
                }
            }
        }
        return null;
    }

    /**
     * The pack's preview image, or null when it cannot be decoded.
     */
    public Drawable getIcon(InstalledStickerDescription description) {
        // A null path throws NullPointerException here.
        return Drawable.createFromPath(description.path.getPath());
    }

    public String getPngPath(Context context, Sticker sticker, int position) {
        // Frame paths are stored relative to the files directory and joined to it here.
        return new File(context.getFilesDir(), sticker.getPngPath(position)).getPath();
    }

    public String getGifPath(Context context, Sticker sticker, int position) {
        return new File(context.getFilesDir(), sticker.getGifPath(position)).getPath();
    }

    public interface StickerChangeListener {
        void onInstalledStickersChanged(List<InstalledStickerDescription> stickers);
    }

    public interface StickerListener extends StickerChangeListener {
        String getType();
    }

    public interface OnStickersChangedListener {
        void onStickersChanged(List<InstalledStickerDescription> stickers);
    }
}
