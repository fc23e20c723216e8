/*
 * Specialises the pack download for stickers. Packs unpack under the stickers folder. Every
 * constructed task stays in the static active list until release removes it, so a screen can find
 * the running task for an item through findActive. After a successful download, the worker thread
 * asks StickerManager to reset and blocks until it reports it is done.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.util.Log;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

import java.util.ArrayList;
import java.util.List;

public class StickerDownloadTask extends PackDownloadTask {
    public static final String STICKER_TAG = "com.dramerio.redrawkeyboard.app.details.c";
    /**
     * Shared by all tasks; the constructor adds to it and release removes from it, and lookups
     * compare item ids.
     */
    public static List<StickerDownloadTask> active = new ArrayList<>();

    public StickerDownloadTask(DetailsActivity host, StoreItem item) {
        super(host, item);
        active.add(this);
    }

    public static StickerDownloadTask findActive(StoreItem item) {
        // Returns the first task whose item id matches, or null when none does.
        for (StickerDownloadTask active : active) {
            if (active.getItemId() == item.id) {
                return active;
            }
        }
        return null;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The wait below runs only after a successful download and unpack.
        Boolean result = super.doInBackground(strings);
        if (result) {
            List<InstalledStickerDescription> stickers = StickerManager.getInstance().getInstalledStickers();
            // block until the sticker manager has finished resetting
            synchronized (stickers) {
                Log.d(STICKER_TAG, "will reset from " + Thread.currentThread());
                StickerManager.getInstance().reset();
                // The condition is checked again after every wake-up. The wait ends when
                // something notifies on this same list, or when the thread is interrupted.
                while (StickerManager.getInstance().isResetting()) {
                    try {
                        Log.d(STICKER_TAG, "waiting from " + Thread.currentThread());
                        stickers.wait();
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            Log.d(STICKER_TAG, "done waiting from " + Thread.currentThread());
        }
        return result;
    }

    @Override
    protected void beforeInstall() {
        if (autoApply) {
        }
    }

    @Override
    protected void release() {
        // Drops this task from the active list when it finishes or is cancelled.
        active.remove(this);
    }

    @Override
    protected void resetStickers() {
        // A second reset on the UI thread, after the worker has already waited for one.
        StickerManager.getInstance().reset();
    }

    @Override
    protected String getFolderName() {
        return "stickers";
    }

}
