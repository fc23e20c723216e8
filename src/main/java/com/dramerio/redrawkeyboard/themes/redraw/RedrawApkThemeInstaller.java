/*
 * Installs a theme shipped as a separate Android package. It takes the package name from the
 * intent, reads that package's integer redraw_theme_id string resource, copies its
 * redraw_theme_resources.zip asset to cache as <id>.zip and unzips it into files/themes/<id>/. It
 * then deletes the cached zip, refreshes ThemeManager, waits until loading finishes and posts
 * selection of the new theme to the main thread. Optional font and sound items are downloaded
 * last. Any exception along this path is logged, and every later step is skipped.
 */
package com.dramerio.redrawkeyboard.themes.redraw;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dramerio.redrawkeyboard.util.ResourceUtils;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.personalize.ThemeDownloadTask;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A service that will install APK themes
 */

public class RedrawApkThemeInstaller extends IntentService {

    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public RedrawApkThemeInstaller() {
        super(RedrawApkThemeInstaller.class.getSimpleName());
    }

    /**
     * Runs on the IntentService worker thread. The font and sound extras are read up front but
     * used only after the theme itself installed without throwing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String packageName = intent.getStringExtra("package-name");

        // extract fonts
        StoreItem selectedFont = intent.getParcelableExtra("selected-font");

        // extract sound
        StoreItem selectedSound = intent.getParcelableExtra("selected-sound");

        // Packages without the theme prefix, or a missing extra, end the call before any package
        // lookup.
        if (!isThemePackage(packageName)) {
            return;
        }

        try {
            Resources installedThemeResources = getPackageManager().getResourcesForApplication(packageName);
            int resourceId = installedThemeResources.getIdentifier("redraw_theme_id", "string", packageName);
            // getIdentifier returns 0 when the package has no such string resource.
            if (resourceId == 0) {
                throw new RuntimeException("Could not find resource redraw_theme_id in package " + packageName);
            }
            // The resource must hold decimal digits, e.g. "42" gives 42. Other text makes parseInt
            // throw NumberFormatException, which the catch below logs.
            int id = Integer.parseInt(installedThemeResources.getString(resourceId));
            File cachedThemeArchive = copyThemeArchive(installedThemeResources, id);
            // Keeps the text before the first dot, so "42.zip" becomes "42" and the theme lands in
            // files/themes/42/, the folder RedrawThemeLoader scans.
            String dirName = cachedThemeArchive.getName().split("\\.")[0];
            // unzip to data dir
            unzip(cachedThemeArchive.getAbsolutePath(), getFilesDir() + "/themes/" + dirName + "/");
            // Runs only after unzip succeeds. If an earlier step throws, the zip stays in cache
            // until the next copy for the same id deletes it.
            ResourceUtils.deleteRecursively(cachedThemeArchive);
            // Themes are reloaded before the downloads start, and the call blocks until loading
            // ends.
            reloadThemes(id);
            if (selectedFont != null)
                ThemeDownloadTask.download(this, selectedFont, false);
            if (selectedSound != null)
                ThemeDownloadTask.download(this, selectedSound, false);
        } catch (Exception e) {
            Log.e("ApkInstaller", "Could not install theme " + packageName, e);
        }
    }

    /**
     * Null or empty names give false. A name such as "com.redraw.keyboard.theme.x" gives true.
     */
    public static boolean isThemePackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.startsWith("com.redraw.keyboard.theme.");
    }

    /**
     * Streams the asset out of the theme package's AssetManager into cache/<id>.zip. Any stale
     * file or folder of that name is removed first.
     */
    private File copyThemeArchive(Resources installedThemeResources, int id) throws Exception {
        File cachedThemeArchive = new File(getCacheDir(), id + ".zip");
        if (cachedThemeArchive.exists()) {
            ResourceUtils.deleteRecursively(cachedThemeArchive);
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = installedThemeResources.getAssets().open("redraw_theme_resources.zip");
            outputStream = new FileOutputStream(cachedThemeArchive);

            byte[] buffer = new byte[1024];
            int read = 0;
            // Copies in 1024-byte chunks and writes only the count read each time.
            while((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when open or copy throws, and the exception still
            // propagates to the caller.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return cachedThemeArchive;
    }

    /**
     * unzipPath must end with a separator, because entry names are appended by string
     * concatenation, e.g. ".../themes/42/" + "img/a.png". Only directory entries create
     * subfolders. A file entry is opened with FileOutputStream directly.
     */
    public void unzip(String zipFilePath, String unzipPath) throws IOException {

        BufferedOutputStream fw = null;
        BufferedInputStream bufin = null;
        FileInputStream fin = null;
        ZipInputStream zin = null;
        ensureDirectory(unzipPath, "");
        try {
            fin = new FileInputStream(zipFilePath);
            zin = new ZipInputStream(fin);
            bufin = new BufferedInputStream(zin);
            ZipEntry zentry = null;
            while ((zentry = zin.getNextEntry()) != null) {
                Log.v("ApkInstaller", "Unzipping " + zentry.getName());

                // Resolved before the directory check, so directory entries are also held inside
                // the target. A rejected entry throws out of unzip and aborts the whole install.
                File entryFile = resolveEntry(unzipPath, zentry.getName());
                if (zentry.isDirectory()) {
                    ensureDirectory(unzipPath, zentry.getName());
                    continue;
                }
                int size;
                byte[] buffer = new byte[1024];

                try {
                    fw = new BufferedOutputStream(new FileOutputStream(entryFile));
                    // ZipInputStream reports end of data at the end of each entry, so this loop
                    // copies exactly one entry's bytes.
                    while ((size = bufin.read(buffer)) >= 0) {
                        fw.write(buffer, 0, size);
                    }
                } finally {
                    // fw is reused across entries, so it is closed after each one.
                    closeQuietly(fw);
                }
                // close current entry
                try {
                    zin.closeEntry();
                } catch (IOException ignored) {
                }
            }
        } finally {
            // Closes the wrappers outermost first. Close failures are ignored.
            closeQuietly(bufin);
            closeQuietly(zin);
            closeQuietly(fin);
        }
    }

    /**
     * Compares canonical paths. With base /x/themes/42, the entry "../a" resolves to /x/themes/a
     * and throws. Appending the separator stops /x/themes/42b from passing as a child of
     * /x/themes/42. The equals test admits an entry that resolves to the base itself.
     */
    private File resolveEntry(String unzipPath, String entryName) throws IOException {
        String basePath = new File(unzipPath).getCanonicalPath();
        File target = new File(unzipPath + entryName).getCanonicalFile();
        String targetPath = target.getPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    private void ensureDirectory(String unzipPath, String dirname) {
        File dir = new File(unzipPath + dirname);
        // mkdirs also creates missing parents. Its result is ignored, and an existing directory is
        // left alone.
        if (!dir.isDirectory()){
            dir.mkdirs();
        }
    }

    /**
     * Blocks the calling worker thread while holding the installed-theme list's monitor, until
     * ThemeManager stops reporting loading.
     */
    protected void reloadThemes(final int id) {
        List<ThemeDescription> list = ThemeManager.getInstance().getInstalledThemes();
        synchronized(list) {
            Log.d("ApkInstaller", "will reset from " + Thread.currentThread());
            ThemeManager.getInstance().refresh();
            while(ThemeManager.getInstance().isLoading()) {
                try {
                    Log.d("ApkInstaller", "waiting from " + Thread.currentThread());
                    // wait releases the list's monitor and returns only after a notify on that
                    // same list object, or spuriously, so the loop rechecks isLoading each time.
                    list.wait();
                } catch (InterruptedException e) {
                }
            }
        } // synchronized

        // Selection is posted to the main looper so it runs on the main thread after the refresh
        // has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ThemeManager.getInstance().selectById(id);
            }
        });
    }

    /**
     * Returns false only when close throws. A null argument counts as success. The callers here
     * ignore the result.
     */
    private boolean closeQuietly(Closeable closeable) {
        if (closeable == null)
            return true;
        try {
            closeable.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

}
