/*
 * Fetches a store item's file into app-private storage and then applies it, or applies a copy that
 * is already cached. The static entry points build the cache path from the item type and the last
 * segment of its path. They start a background download only when that file is missing, and
 * otherwise dispatch on the cache folder name. The task streams the URL into the file off the main
 * thread and deletes the file on failure. onPostExecute then treats the file's existence as
 * success before reloading and selecting the font or sound.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.wallpaper.WallpaperActivity;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.sounds.SoundManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Background Async Task to download file
 * */
public class ThemeDownloadTask extends AsyncTask<Void, Void, Void> {

    public final static String TAG = "com.dramerio.redrawkeyboard.app.main.store.b.a";


    private Context context;
    private StoreItem item;
    private File file;
    /**
     * When false, the success toast in onPostExecute is suppressed; openOrDownload always passes
     * true.
     */
    boolean showResultToast;

    public ThemeDownloadTask(Context context, StoreItem item, File file, boolean showResultToast) {
        this.context = context;
        this.item = item;
        this.file = file;
        this.showResultToast = showResultToast;
    }

    public static void openOrDownload(Activity activity, StoreItem item) {
        if (item == null || item.path == null) {
            return;
        }
        // The file name is the text after the last slash. For example, a path ending in
        // files/love.ttf with type font maps to filesDir/font/love.ttf.
        String[] split = item.path.split("/");
        String fileName = split[split.length - 1];

        File cache = new File(activity.getFilesDir() + "/" + item.type + "/"  + fileName);
        if (!cache.exists()) {
            // The type folder is created on first use so that FileOutputStream can create the file
            // inside it.
            if (!cache.getParentFile().exists()) {
                cache.getParentFile().mkdirs();
            }
            new ThemeDownloadTask(activity, item, cache, true).execute();
        } else {
            // The parent folder name is the item type, so this dispatches on type. A cached
            // wallpaper opens WallpaperActivity with the item attached instead of being applied
            // directly.
            if ("font".equals(cache.getParentFile().getName())) {
                FontManager.get().selectFile(cache, item.id);
            } else if ("sound".equals(cache.getParentFile().getName())) {
                SoundManager.getInstance().selectFile(cache, item.id);
            } else if ("wallpaper".equals(cache.getParentFile().getName())) {
                Intent intent = new Intent(activity, WallpaperActivity.class);
                intent.putExtra("wallpaper_item_extra", item);
                activity.startActivity(intent);
            }
        }
    }

    public static void download(Context context, StoreItem item, boolean showResultToast) {
        // Unlike openOrDownload, this has no null guard, so item and item.path must be non-null. A
        // cached wallpaper matches neither branch below, and nothing happens.
        String[] split = item.path.split("/");
        String fileName = split[split.length - 1];

        File cache = new File(context.getFilesDir() + "/" + item.type + "/"  + fileName);
        if (!cache.exists()) {
            if (!cache.getParentFile().exists()) {
                cache.getParentFile().mkdirs();
            }
            new ThemeDownloadTask(context, item, cache, showResultToast).execute();
        } else {
            if ("font".equals(cache.getParentFile().getName())) {
                FontManager.get().selectFile(cache, item.id);
            } else if ("sound".equals(cache.getParentFile().getName())) {
                SoundManager.getInstance().selectFile(cache, item.id);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        URL url ;
        try {
            // A malformed URL returns before the file is created, so onPostExecute finds no file
            // and applies nothing.
            url = new URL(item.path);
        } catch (MalformedURLException e) {
            Log.w(TAG, "download archive error", e);
            return null;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(url.openStream());
            outputStream = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int total = 0;
            while (true) {
                // Data is copied in chunks of up to 1024 bytes. read returns -1 at end of stream,
                // which ends the loop before the cancellation check.
                int count = inputStream.read(data, 0, data.length);
                if (count == -1) {
                    break;
                } else if (isCancelled()) {
                    file.delete();
                    return null;
                }
                Log.d("TAG", "size: " + data.length + " is " + count);
                // total only feeds the debug log and is never compared with an expected size.
                total += count;
                Log.d("TAG", "total is " + total);
                if (count > 0) {
                    outputStream.write(data, 0, count);
                    outputStream.flush();
                }
            }
            Log.d("TAG", "total is final " + total);
            outputStream.flush();
        } catch (IOException e) {
            // I/O errors are logged and the partial file is removed. onPostExecute still runs
            // after this.
            Log.w(TAG, "download archive error", e);
            file.delete();
        } finally {
            // Both streams are closed even after an error. A close failure is only logged, so one
            // failing close does not prevent the other.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "output close error", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "input close error", e);
                }
            }
        }

        return null;
    }

    /**
     * Applies the downloaded font or sound.
     * **/
    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // A missing file means the download failed, was deleted or never started, so nothing is
        // applied.
        if (!file.exists()) {
            return;
        }
        if ("font".equals(file.getParentFile().getName())) {
            // reload runs before selectFile in both branches. This method runs on the main thread,
            // which is why the toast can be shown here.
            FontManager.get().reload();
            FontManager.get().selectFile(file, item.id);
            if (showResultToast) {
                Toast.makeText(context, R.string.personalize_font_applied_successfully,
                        Toast.LENGTH_LONG).show();
            }
        } else if ("sound".equals(file.getParentFile().getName())) {
            SoundManager.getInstance().reload();
            SoundManager.getInstance().selectFile(file, item.id);
            if (showResultToast) {
                Toast.makeText(context, R.string.personalize_sound_applied_successfully,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
