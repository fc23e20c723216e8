/*
 * Loads an animated GIF from a URL on a background thread, shows it in an ImageView and reports
 * success or failure to a callback. The static load and cancel methods keep at most one task per
 * view in an identity map, and cancel the earlier task when a view is given a new URL.
 * doInBackground first tries an LRU cache of raw bytes keyed by URL and downloads only on a miss.
 * The result reaches the view on the UI thread through onPostExecute, or through onCancelled once
 * the task is cancelled. The view and the callback are held only weakly.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.IdentityHashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class GifLoadTask extends AsyncTask<String, Void, GifLoadTask.LoadResult> {

    /**
     * Matched by identity rather than equals, so each view object maps to its latest task. Every
     * read and write synchronizes on the map itself, because load, cancel and deliverResult all
     * change it.
     */
    private static final Map<ImageView, GifLoadTask> viewTasks = new IdentityHashMap<ImageView, GifLoadTask>();
    /**
     * sizeOf is not overridden, so each entry counts as one and the cache holds up to 30 URLs. It
     * stores encoded bytes, so every hit builds a fresh GifDrawable.
     */
    private static final LruCache<String, byte[]> gifCache = new LruCache<String, byte[]>(30);

    private final WeakReference<ImageView> viewRef;
    private final WeakReference<LoadCallback> callbackRef;

    /**
     * Written at the end of doInBackground and read in deliverResult to choose between onLoaded
     * and onFailed.
     */
    private boolean loaded;

    public static void load(String url, ImageView view, LoadCallback callback) {
        if (view != null) {

            synchronized (viewTasks) {
                final GifLoadTask existingTask = viewTasks.get(view);
                if (existingTask != null) {
                    // A cancelled task's onCancelled goes through release, which clears its weak
                    // references, so the old task can no longer touch this view or call back.
                    existingTask.cancel(true);
                }

                final GifLoadTask task = new GifLoadTask(view, callback);
                task.execute(url);
                viewTasks.put(view, task);
            }
        }
    }

    public static void cancel(ImageView view) {
        if (view != null) {

            synchronized (viewTasks) {
                final GifLoadTask existingTask = viewTasks.get(view);
                if (existingTask != null) {

                    existingTask.cancel(true);
                    viewTasks.remove(view);
                }
            }
        }
    }

    private GifLoadTask(ImageView view, LoadCallback callback) {
        viewRef = new WeakReference<ImageView>(view);
        callbackRef = new WeakReference<LoadCallback>(callback);
    }

    @Override
    protected void onPreExecute() {
        loaded = false;
    }

    @Override
    protected LoadResult doInBackground(String... params) {
        final LoadResult result = new LoadResult();

        final String url = params[0];

        // Try reading from cache
        synchronized (gifCache) {
            result.bytes = gifCache.get(url);
            if (result.bytes != null) {
                try {
                    // A cached byte array that fails to decode is evicted, and the code falls
                    // through to a fresh download.
                    result.gif = new GifDrawable(result.bytes);
                } catch (IOException e) {
                    gifCache.remove(url);
                    result.gif = null;
                    result.bytes = null;
                }
            }
        }

        if (result.gif == null || result.bytes == null) {
            // Download
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) (new URL(url)).openConnection();

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4095];
                int byteCount;
                // The loop also stops once the task is cancelled, which can leave a partial byte
                // array; the isCancelled check below keeps such a result out of the cache.
                while((byteCount = connection.getInputStream().read(buffer)) != -1 && !isCancelled()) {
                    bytes.write(buffer, 0, byteCount);
                }

                bytes.flush();
                result.bytes = bytes.toByteArray();

                result.gif = new GifDrawable(result.bytes);

                if (!isCancelled()) {
                    synchronized (gifCache) {
                        gifCache.put(url, result.bytes);
                    }
                }
            } catch (IOException e) {
                // Any I/O or decode failure gives an empty result, so loaded becomes false and the
                // callback gets onFailed.
                result.gif = null;
                result.bytes = null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }

        // Both fields must be set to count as loaded. For example, a cache hit that decodes gives
        // loaded true without any network access.
        loaded = (result.gif != null && result.bytes != null);
        return result;
    }

    @Override
    protected void onCancelled(LoadResult result) {
        release(result);
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        deliverResult(result);
    }

    /**
     * The references are cleared first, so the delivery below finds no view and does nothing to
     * the view or the callback.
     */
    protected void release(LoadResult result) {
        viewRef.clear();
        callbackRef.clear();

        deliverResult(new LoadResult());
    }

    protected void deliverResult(LoadResult result) {
        if (isCancelled()) {
            result.gif = null;
            result.bytes = null;
        }

        ImageView view = viewRef.get();
        if (view != null) {
            view.setImageDrawable(result.gif);
            // The raw bytes go into the view's tag; the tag is null on failure.
            view.setTag(result.bytes);

            synchronized (viewTasks) {
                // Only an entry that still points to this task is removed, so a newer task that
                // load registered for the same view stays tracked.
                if (viewTasks.get(view) == this) {
                    viewTasks.remove(view);
                }
            }

            // Deliver callback only if we are not cancelled
            if (!isCancelled()) {
                LoadCallback callback = callbackRef.get();
                if (callback != null) {
                    if (loaded) {
                        callback.onLoaded();
                    } else {
                        callback.onFailed();
                    }
                }
            }

        }
    }

    public interface LoadCallback {
        void onLoaded();

        void onFailed();
    }

    static class LoadResult {
        public GifDrawable gif;
        public byte[] bytes;
    }
}
