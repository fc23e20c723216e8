/*
 * Downloads a zipped content pack on a background thread, unpacks it into an app-private folder
 * and reports progress and the outcome to a DetailsActivity. doInBackground calls downloadArchive,
 * which writes the zip under the files directory and records its path in archivePath, then calls
 * unzipArchive, then deletes the zip. onPostExecute and onCancelled both run on the UI thread and
 * hand off to finish or cancelPack. Those two call the subclass hooks (release, beforeInstall,
 * resetStickers) and clean up through deleteFiles when the download fails or is cancelled.
 * Subclasses choose the target folder through getFolderName.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class PackDownloadTask extends AsyncTask<String, String, Boolean> {
    public static final String LOG_TAG = "com.dramerio.redrawkeyboard.app.details.b";
    protected Context context;
    /**
     * Read by subclasses in beforeInstall; starts true and changes only through setAutoApply.
     */
    protected boolean autoApply = true;
    /**
     * Expected archive length, used as the progress denominator; item.size is multiplied by 1024,
     * so a size of 500 gives 512000 bytes.
     */
    private long sizeBytes;
    private DetailsActivity host;
    private StoreItem item;

    /**
     * Set by downloadArchive once the URL parses; doInBackground and deleteFiles delete the file
     * it names.
     */
    private String archivePath;

    public PackDownloadTask(DetailsActivity host, StoreItem item) {
        context = host.getBaseContext();
        this.host = host;
        this.item = item;
        sizeBytes = item.size * 1024L;
    }

    /**
     * Rebinds the task to a new host activity only when no item is held or the new item has the
     * same id; otherwise the call is ignored and the old host stays.
     */
    public void attach(DetailsActivity host, StoreItem item) {
        if (this.item == null || this.item.id == item.id) {
            this.host = host;
            context = host.getBaseContext();
            this.item = item;
        }
    }

    @Override
    protected Boolean doInBackground(String... data) {
        // The archive is named after the second-to-last path segment: for a URL ending in
        // /packs/42/data, split gives [..., "packs", "42", "data"] and the file becomes 42.zip.
        String[] split = data[0].split("/");
        String fileArchieveName = split[split.length - 2] + ".zip";
        if (!downloadArchive(data[0], fileArchieveName)) {
            return false;
        }

        // The text before the first dot, here 42, names the extraction folder files/<folder>/42/;
        // the trailing slash is needed because unzipArchive appends entry names directly.
        String keyboardFolderName = fileArchieveName.split("\\.")[0];
        if (!unzipArchive(archivePath, context.getFilesDir() + "/" + getFolderName() + "/" + keyboardFolderName + "/")) {
            return false;
        }

        // The zip is removed here only after a successful unpack; on failure it stays until finish
        // calls deleteFiles.
        if (archivePath != null) {
            new File(archivePath).delete();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finish(result);
    }

    protected void finish(Boolean result) {
        // A cancelled task is handled by cancelPack instead, so release and cleanup do not run
        // twice.
        if (isCancelled()) {
            return;
        }

        // release runs before the outcome is reported, on both success and failure.
        release();

        if (result) {
            if (host != null) {
                beforeInstall();
                host.onInstallComplete();
            }
            resetStickers();

            // Marks the in-memory item as owned once the pack is on disk.
            item.isPurchased = true;

            host.updateProgress(100);
        } else {
            deleteFiles();
            if (host != null) {
                host.showNetworkError();
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        updateProgress(progress);
    }

    protected void updateProgress(String... progress) {
        // A value of 100 is dropped here; finish sends 100 itself only after a successful install,
        // so the bar cannot show full while unzipping is still ahead.
        if (Integer.parseInt(progress[0]) != 100) {
            host.updateProgress(Integer.parseInt(progress[0]));
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        cancelPack(result);
    }

    /**
     * Releases the subclass hold, restores the host's download button, then removes partial files.
     */
    protected void cancelPack(Boolean result) {
        super.onCancelled(result);
        release();
        if (host != null) {
            host.resetDownloadButton();
        }

        // Cleared first, so deleteFiles reports no network error for a cancel.
        host = null;
        deleteFiles();
        // Cleared only after deleteFiles, which reads item.id to find the folder.
        item = null;
    }

    public boolean downloadArchive(String urlString, String fileArchieveName) {
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e1) {
            Log.w(LOG_TAG, "download archive error", e1);
            return false;
        }

        archivePath = context.getFilesDir() + "/" + fileArchieveName;

        InputStream input = null;
        OutputStream output = null;

        try {
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(archivePath);

            byte data[] = new byte[1024];
            int total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Checked once per 1024-byte chunk, so a cancel stops the transfer within one
                // read; the partial file is left for deleteFiles.
                if (isCancelled()) {
                    return false;
                }

                total += count;
                // The percentage uses long arithmetic: 256000 bytes read of a 512000-byte expected
                // size publishes "50".
                publishProgress(total * 100L / sizeBytes + "");
                output.write(data, 0, count);
                output.flush();
            }
            Log.d("TAG", "total is final " + total);
            output.flush();
        } catch (IOException e) {
            Log.w(LOG_TAG, "download archive error", e);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "output close error", e);
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "input close error", e);
                }
            }
        }
        return true;
    }

    /**
     * location must end with a separator, since entry names are appended to it directly.
     * Cancellation, a failed entry copy or another exception while unzipping returns false.
     */
    public boolean unzipArchive(String zipfile, String location) {
        FileInputStream fin = null;
        ZipInputStream zin = null;
        BufferedInputStream bin = null;

        int size;
        byte[] buffer = new byte[1024];

        // The target folder, with any missing parents, exists before the zip is opened.
        ensureDirectory(location, "");

        try {
            fin = new FileInputStream(zipfile);
            zin = new ZipInputStream(fin);
            // Reads go through bin, which pulls from zin; zin returns -1 at the end of each entry,
            // so the copy loop below stops per entry and getNextEntry moves to the next one.
            bin = new BufferedInputStream(zin);
            // The canonical root plus a separator, so a sibling folder such as 42x does not pass
            // the prefix test for 42.
            String rootPath = new File(location).getCanonicalPath() + File.separator;
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                if (isCancelled()) {
                    return false;
                }

                Log.v(LOG_TAG, "Unzipping " + ze.getName());

                // skip entries that would end up outside the target folder
                if (!new File(location + ze.getName()).getCanonicalPath().startsWith(rootPath)) {
                    Log.w(LOG_TAG, "skipping entry outside target: " + ze.getName());
                    continue;
                }

                if (ze.isDirectory()) {
                    // Directory entries become folders, with any missing parents.
                    ensureDirectory(location, ze.getName());
                } else {

                    BufferedOutputStream fout = null;
                    FileOutputStream fileout = null;
                    try {
                        fileout = new FileOutputStream(location + ze.getName());
                        fout = new BufferedOutputStream(fileout);

                        // read may return 0 without ending; only -1 ends the entry.
                        while ((size = bin.read(buffer, 0, 1024)) >= 0) {
                            if (isCancelled()) {
                                return false;
                            }

                            fout.write(buffer, 0, size);
                        }
                    } catch (IOException e) {
                        // A failed entry stops extraction and returns false.
                        Log.w(LOG_TAG, "file process error", e);
                        return false;

                    } finally {
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException e) {
                                Log.w(LOG_TAG, "output close error", e);
                            }
                        }
                        if (fileout != null) {
                            try {
                                fileout.close();
                            } catch (IOException e) {
                                Log.w(LOG_TAG, "file output close error", e);
                            }
                        }
                    }

                    try {
                        // An error closing an entry is only logged, and extraction continues.
                        zin.closeEntry();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "zip entry close error", e);
                    }
                }
            }

        } catch (Exception e) {
            Log.w(LOG_TAG, "unzip", e);
            return false;
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "bin close error", e);
                }
            }

            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "zin close error", e);
                }
            }

            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "fin close error", e);
                }
            }
        }
        return true;
    }

    private void ensureDirectory(String location, String name) {
        File dir = new File(location + name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /**
     * Removes the downloaded zip and the folder files/<folder>/<item id>, going at most two levels
     * deep; File.delete removes a directory only when it is empty. A host that is still attached
     * hears of a network error only when that folder existed.
     */
    private void deleteFiles() {
        if (archivePath != null) {
            new File(archivePath).delete();
        }
        // remove other files;
        File dir = new File(context.getFilesDir().toString() + "/" + getFolderName() + "/" + item.id);
        // listFiles returns null when the folder does not exist, which leads to the log branch.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    if (children != null) {
                        for (File file2 : children) {
                            file2.delete();
                        }
                    }
                }
                file.delete();
            }
            dir.delete();

            if (host != null) {
                host.showNetworkError();
            }
        } else {
            Log.w("Theme error", "file: There are no files in the item you are trying to delete: " + dir);
        }
    }

    public StoreItem getItem() {
        return item;
    }

    protected int getItemId() {
        return item.id;
    }

    public void setAutoApply(boolean applyImmediately) {
        autoApply = applyImmediately;
    }

    /**
     * Name of the subfolder of the files directory that holds this kind of pack.
     */
    protected abstract String getFolderName();

    /**
     * Called from finish on success, before the host is told of the install, and only when a host
     * is attached.
     */
    protected abstract void beforeInstall();

    /**
     * Called when the task ends, from finish or from cancelPack.
     */
    protected abstract void release();

    /**
     * Called after a successful install, whether or not a host is attached.
     */
    protected abstract void resetStickers();
}
