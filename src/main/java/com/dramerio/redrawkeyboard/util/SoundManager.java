/*
 * Keeps a process-wide set of short sounds ready for playback. A background task downloads each
 * URL into the app's files/sounds folder, registers every file it obtained, then asks the manager
 * to load all registered names into a single-stream SoundPool and finally sets the enabled flag
 * from its result. Load-complete callbacks mark each slot loaded, and playSound plays a name only
 * when the manager is enabled and its slot has finished loading. The sounds map is shared across
 * these threads and each access to it locks on it.
 */
package com.dramerio.redrawkeyboard.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundManager {

    /**
     * Keyed by file name; each slot holds the SoundPool sample id and whether that sample loaded.
     */
    private final HashMap<String, SoundSlot> sounds = new HashMap<>();
    private static SoundManager INSTANCE;
    private SoundPool soundPool;
    private List<String> soundFiles;
    private boolean enabled;

    /**
     * Created lazily under the class lock, so concurrent first calls get one instance.
     */
    public static synchronized SoundManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SoundManager();
        }
        return INSTANCE;
    }

    /**
     * Names are appended without checks; a duplicate name later collapses into one map entry.
     */
    public void addSoundFile(String name) {
        if (soundFiles == null) {
            soundFiles = new ArrayList<>();
        }
        soundFiles.add(name);
    }

    /**
     * Runs the download on a background task; the list becomes the varargs array the task expects.
     */
    public void downloadSounds(Context context, List<String> files) {
        //noinspection unchecked
        new SoundDownloadTask(context).execute(files.toArray(new String[files.size()]));
    }

    /**
     * Must follow addSoundFile: an empty list throws, which the download task turns into a false
     * result and so a disabled manager. A new pool is created on each call.
     */
    public void loadSounds(final Context context, final LoadCallback callback) throws Exception {

        Log.d("downloader", "Initializing sound pool manager");
        if (soundFiles == null || soundFiles.size() == 0) {
            throw new Exception("Sounds not set");
        }

        soundPool = createSoundPool();

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // SoundPool reports the sample id that load returned, so it is matched against the
                // stored ids; status 0 means success.
                SoundSlot sound = findSoundByStreamId(sampleId);
                if (sound != null) {
                    sound.setLoaded(status == 0);
                }

                // The callback fires when the reported id equals the largest stored id, whatever
                // its status; with ids 1, 2 and 3 it fires on the report for 3.
                if (sampleId == getMaxStreamId()) {
                    callback.onComplete();
                }
            }
        });

        int max = soundFiles.size();

        synchronized (sounds) {
            for (int i = 0; i < max; i++) {
                // Every name starts with id 0 and unloaded; put replaces any slot of the same name
                // from an earlier call.
                sounds.put(soundFiles.get(i), new SoundSlot(0, false));
            }
            // Iterates the whole map, so names registered by earlier calls are loaded again into
            // the new pool.
            for (Map.Entry<String, SoundSlot> entry : sounds.entrySet()) {
                String filePath = context.getFilesDir().getPath() + "/sounds/" + entry.getKey();
                // Files are read by name from files/sounds, the same folder the download task
                // writes to; the returned id is what later callbacks and playSound use.
                entry.getValue().setStreamId(soundPool.load(filePath, 1));
            }
        }
    }

    /**
     * Returns 0 when the map is empty or no slot has an id yet.
     */
    private int getMaxStreamId() {
        int value = 0;
        synchronized (sounds) {
            for (Map.Entry<String, SoundSlot> entry : sounds.entrySet()) {
                SoundSlot soundSlot = entry.getValue();
                if (soundSlot.getStreamId() > value) {
                    value = soundSlot.getStreamId();
                }
            }
        }
        return value;
    }

    /**
     * Linear scan; returns null when no slot carries that id.
     */
    private SoundSlot findSoundByStreamId(int streamId) {
        synchronized (sounds) {
            for (Map.Entry<String, SoundSlot> entry : sounds.entrySet()) {
                SoundSlot soundSlot = entry.getValue();
                if (soundSlot.getStreamId() == streamId) {
                    return soundSlot;
                }
            }
        }
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Three outcomes: while disabled a "loading" toast appears, an unknown name shows a "not
     * loaded" toast, and a known name plays only once its id is positive and its load succeeded.
     */
    public void playSound(Context context, String name) {
        synchronized (sounds) {

            if (isEnabled()) {
                SoundSlot sound = sounds.get(name);
                if (sound == null) {
                    Toast.makeText(context, context.getString(R.string.sound_manager_not_loaded), Toast.LENGTH_LONG).show();
                } else {
                    if (sound.getStreamId() > 0 && sound.isLoaded()) {
                        // Near-full volume on both channels, priority 1, no looping and normal
                        // playback rate.
                        soundPool.play(
                                sound.getStreamId(),
                                .99f,
                                .99f,
                                1,
                                0,
                                1.0f
                        );
                    }
                }
            } else {
                Toast.makeText(context, context.getString(R.string.sound_manager_loading), Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private SoundPool createSoundPool() {
        // Both branches allow a single stream, so one sound plays at a time; before Lollipop the
        // deprecated constructor on the music stream is used, later the builder tags the audio as
        // sonification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        } else {
            return new SoundPool.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .setMaxStreams(1)
                    .build();
        }
    }

    /**
     * Mutable per-sound state, read and written under the sounds lock.
     */
    private class SoundSlot {
        private boolean loaded;
        private int streamId;

        public SoundSlot(int streamId, boolean loaded) {
            this.loaded = loaded;
            this.streamId = streamId;
        }

        public int getStreamId() {
            return streamId;
        }

        public void setStreamId(int streamId) {
            this.streamId = streamId;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }
    }

    /**
     * Holds the context weakly so the task does not keep it alive; once it is collected, downloads
     * return null and loading fails.
     */
    private static class SoundDownloadTask extends AsyncTask<String, String, Boolean> {

        private WeakReference<Context> contextRef;

        public SoundDownloadTask(Context ctx) {
            contextRef = new WeakReference<>(ctx);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean status = downloadFiles(strings);

            return status;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            notifyProgress(progress);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            handleResult(status);
        }

        /**
         * Downloads the URLs one after another, registers each file it got, then loads; the result
         * is false only when loadSounds throws, as with a collected context or no registered
         * names, so single failed downloads do not make it false.
         */
        protected Boolean downloadFiles(String... soundFiles) {
            Boolean ret = true;

            for (String sound : soundFiles) {

                String soundName = downloadFile(sound);

                if (soundName != null) {
                    Log.d("downloader", "" + soundName);
                    SoundManager.getInstance().addSoundFile(soundName);
                } else {
                    Log.d("downloader", "Can't download this " + sound);
                }
            }

            try {
                // Runs on the background thread; the callback only logs.
                SoundManager.getInstance().loadSounds(contextRef.get(), new LoadCallback() {
                    @Override
                    public void onComplete() {
                        Log.d("Manager", "Successfully initialized sound pool");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        protected void notifyProgress(String... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * The result becomes the enabled flag, set on the main thread once loading has been
         * started and possibly before every sample has finished; the per-slot loaded flag covers
         * that gap.
         */
        protected void handleResult(Boolean result) {
            super.onPostExecute(result);

            SoundManager.getInstance().setEnabled(result);
        }


        /**
         * Get the file belonging to this url
         * create file if not exist
         *
         * @param fileUrl url link to the file
         * @return the local file, or null if it can't be created
         */
        private File getSoundFile(Context context, String fileUrl) {
            // Creates the sounds folder and an empty placeholder file as needed, so an empty file
            // marks a sound still to be fetched. Returns null when the folder or file cannot be
            // created or no file name comes from the URL.
            File file;
            File soundsFolder = new File(context.getFilesDir().getPath() + "/sounds");

            if (!soundsFolder.exists()) {
                if (!soundsFolder.mkdirs()) {
                    return null;
                }
            }

            String fileName = StringUtils2.getFileName(fileUrl);

            if (fileName != null) {
                file = new File(soundsFolder, fileName);
            } else {
                return null;
            }

            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return file;

        }

        /**
         * Get the file belonging to this given url
         *
         * @param fileUrl url link to file
         * @return the local file name, or null on failure
         */
        private String downloadFile(String fileUrl) {
            // Skips the network when a non-empty local copy exists; otherwise streams the HTTP
            // response into the file in 4 KB chunks. Returns the bare file name used as the sound
            // key, or null on any failure.
            int BUFFER_SIZE = 4096;

            File outputFile = null;

            if (contextRef.get() != null) {
                outputFile = getSoundFile(contextRef.get(), fileUrl);
            }

            if (outputFile == null) {
                return null;
            }

            if (!needsDownload(outputFile)) {
                Log.d("downloader", "Already downloaded file");
                return outputFile.getName();
            }

            Log.d("downloader", "File is empty");

            InputStream inputStream = null;
            OutputStream outputStream = null;
            HttpURLConnection httpConn = null;

            // opens input stream from the HTTP connection
            try {

                URL url = new URL(fileUrl);
                httpConn = (HttpURLConnection) url.openConnection();

                httpConn.connect();

                // always check HTTP response code first
                int responseCode = httpConn.getResponseCode();
                // Any status other than 200 returns null and leaves the empty placeholder, so the
                // next run tries again.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    httpConn.getContentLength();

                    // opens input stream from the HTTP connection
                    inputStream = httpConn.getInputStream();

                    // opens an output stream to save into file
                    outputStream = new FileOutputStream(outputFile);

                    int bytesRead = -1;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        // Check if user cancelled the operation
                        if (isCancelled()) {
                            inputStream.close();
                            outputFile.delete();
                            return null;
                        }
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    return outputFile.getName();
                } else {
                    return null;
                }
            } catch (Exception e) {
                // A partly written file is removed so a later run fetches it again.
                e.printStackTrace();
                // outputFile cannot be null here, since the earlier check already returned in that
                // case.
                outputFile.delete();
                return null;
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }

                // This cleanup runs on every exit, including the cancel and success returns.
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
        }

        /**
         * A missing file or a zero-length placeholder counts as not yet downloaded.
         */
        private boolean needsDownload(File outputFile) {
            return !outputFile.isFile() || outputFile.length() == 0;
        }
    }
}
