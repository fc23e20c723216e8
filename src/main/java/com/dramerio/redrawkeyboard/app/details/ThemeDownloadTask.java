/*
 * Downloads a theme pack through the inherited download flow, then holds the background thread
 * until the theme manager finishes reloading its installed list. Each task registers itself in a
 * static list from construction until release(), so the running download for a store item can be
 * found by id. beforeInstall() posts a completion notification that reopens the main screen on the
 * theme, unless auto-apply is set, and resetStickers() selects the theme by id.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.RemoteBigPictureNotificationService;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ThemeDownloadTask extends PackDownloadTask {

    public static final String TAG = "com.dramerio.redrawkeyboard.app.details.d";
    /**
     * Shared by every task in the process; an entry stays until release() runs for it, so a task
     * that is never released stays findable.
     */
    public static List<ThemeDownloadTask> INSTANCES = new ArrayList<>();

    public ThemeDownloadTask(DetailsActivity context, StoreItem storeItem) {
        super(context, storeItem);
        INSTANCES.add(this);
    }

    /**
     * Linear scan that returns the first registered task whose item id equals the store item's id,
     * or null when none does; with two tasks for one id, the one constructed first wins because
     * entries are appended in order.
     */
    public static ThemeDownloadTask findByStoreTheme(StoreItem storeItem) {
        for (ThemeDownloadTask task : INSTANCES) {
            if (task.getItemId() == storeItem.id) {
                return task;
            }
        }
        return null;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The parent's download result is kept and returned unchanged; the refresh-and-wait below
        // runs whatever that result is.
        final Boolean ret = super.doInBackground(params);

        final List<ThemeDescription> list = ThemeManager.getInstance().getInstalledThemes();
        // The wait runs on the installed-themes list's own monitor. The loop exits only after
        // isLoading() reports false, so whatever finishes the reload must call notify on this same
        // list. An interrupt ends the wait and the interrupt status is kept.
        synchronized (list) {
            Log.d(TAG, "will reset from " + Thread.currentThread());
            // Force a refresh
            ThemeManager.getInstance().refresh();
            while (ThemeManager.getInstance().isLoading()) {
                try {
                    Log.d(TAG, "waiting from " + Thread.currentThread());
                    list.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        Log.d(TAG, "done waiting from " + Thread.currentThread());
        return ret;
    }

    @Override
    protected void beforeInstall() {
        // Auto-apply skips the whole notification; nothing after this check runs.
        if (autoApply) {
            return;
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_theme", getItem().id);
        intent.putExtra("extra_finish_download", true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this target and
        // replaces its extras, so tapping opens the theme id set most recently.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification id is the constant 101 for every theme, and the item's preview URI
        // serves as both the big picture and the large icon.
        context.startService(new RemoteBigPictureNotificationService.NotificationIntentBuilder(context)
                .setNotificationId(101)
                .setTitle(getItem().name)
                .setBody(context.getString(R.string.theme_download_successful_notification))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setPendingIntent(pendingIntent)
                .setBigPictureUrl(getItem().imagePreviewUri.toString())
                .setBigLargeIconUrl(getItem().imagePreviewUri.toString())
                .setSmallIconRes(R.drawable.ic_setup_done)
                .build()
        );
    }

    @Override
    protected void release() {
        INSTANCES.remove(this);
    }

    @Override
    protected void resetStickers() {
        ThemeManager.getInstance().selectById(getItem().id);
    }

    @Override
    protected String getFolderName() {
        return "themes";
    }
}
