/*
 * Loads text, JSON and drawables through a pluggable StreamSource, which opens a stream either
 * from app-internal storage or from bundled assets. The same class also deletes file trees and
 * flags featured theme items. loadJsonObject builds on readText, which reads a whole stream into
 * one buffer, and readText and loadDrawable each close the stream they open. The StreamSource
 * implementations differ only in where a relative path is resolved: under getFilesDir() for
 * internal and sticker files, or through the AssetManager for assets.
 */
package com.dramerio.redrawkeyboard.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

import com.dramerio.redrawkeyboard.app.main.store.themes.content.OnlineThemeAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUtils {

    /**
     * A null path returns null instead of throwing. A missing, unreadable or empty file surfaces
     * as a JSONException because readText returns null or empty text. Malformed text throws from
     * the JSONObject constructor.
     */
    public static JSONObject loadJsonObject(Context context, StreamSource source, String path) throws JSONException {
        if (path == null) {
            return null;
        }

        String content = readText(context, source, path);

        if (content == null || content.equals("")) {
            throw new JSONException("File is corrupt or doesn't exist, will not load pack: " + content);
        }
        return new JSONObject(content);
    }

    /**
     * Returns null on any IOException or when the read count differs from the expected size. Bytes
     * are decoded with the platform default charset.
     */
    public static String readText(Context context, StreamSource source, String path) {
        byte [] buffer = null;
        InputStream iStream = null;
        int bytesRead;
        try {
            try {
                iStream = source.openStream(context, path);
                // The buffer size comes from available(), and one read must fill it exactly. For
                // example, available() of 512 followed by a 512-byte read yields the text, while a
                // 300-byte read yields null.
                int size = iStream.available();
                buffer = new byte[size];
                bytesRead = iStream.read(buffer);
                if (bytesRead != size){
                    // something went wrong
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            if (iStream != null){
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (buffer == null){
            // Nothing has been read
            return null;
        }

        return new String(buffer);
    }
    /**
     * Throws IOException when the source cannot open the path, and returns whatever
     * Drawable.createFromResourceStream produces for the stream.
     */
    public static Drawable loadDrawable(Context context, StreamSource source, String path)
            throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = source.openStream(context, path);
            TypedValue value = new TypedValue();
            // DENSITY_NONE tells the resource loader not to rescale the decoded bitmap for the
            // screen density, so the image keeps its stored pixel size.
            value.density = TypedValue.DENSITY_NONE;

            return Drawable.createFromResourceStream(context.getResources(), value, inputStream, null);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Opens a stream for a path relative to the source's root. Callers own the returned stream and
     * must close it.
     */
    public interface StreamSource {
        public InputStream openStream(Context context, String path) throws IOException;
    }

    public static class InternalFileSource implements StreamSource {

        @Override
        public InputStream openStream(Context context, String path) throws FileNotFoundException {
            // The relative path is joined to the app's private files directory with "/".
            return new FileInputStream(context.getFilesDir().toString() + "/" + path);
        }
    }

    public static class AssetSource implements StreamSource {

        @Override
        public InputStream openStream(Context context, String path) throws IOException {
            return context.getAssets().open(path);
        }
    }

    public static class StickerFileSource extends InternalFileSource{
        /**
         * Builds the relative path stickers/<sid>/<fileName> with the platform separator, ready to
         * pass to openStream.
         */
        public static String stickerPath(String sid, String fileName) {
            return "stickers" + File.separatorChar + sid + File.separatorChar + fileName;
        }

        @Override
        public InputStream openStream(Context context, String path) throws FileNotFoundException {
            // Resolves the path exactly like InternalFileSource and additionally writes the full
            // path to the debug log.
            Log.d("TAG", "sticker path " + context.getFilesDir().toString() + "/" + path);
            return new FileInputStream(context.getFilesDir().toString() + "/" + path);
        }
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete fails on
     * a non-empty directory. Return values are ignored, and a null from listFiles skips the
     * children.
     */
    public static void deleteRecursively(File dirOrFile){
        if(!dirOrFile.exists()){
            return;
        }
        if (dirOrFile.isDirectory()){
            File [] files = dirOrFile.listFiles();
            if (files != null){
                for (File f : files){
                    if (f.isDirectory()){
                        deleteRecursively(f);
                    } else{
                        if (f.exists()){
                            f.delete();
                        }
                    }
                }
            }
            dirOrFile.delete();
        } else {
            if (dirOrFile.exists()){
                dirOrFile.delete();
            }
        }
    }

    /**
     * If any item is already featured, the list comes back unchanged. Otherwise one item in each
     * full block of four is marked in place, and the same list is returned.
     */
    public static List<OnlineThemeAdapter.ThemeItem> markFeaturedItems(List<OnlineThemeAdapter.ThemeItem> themes) {
        // if an item is already featured, leave
        // the list as it is
        for(OnlineThemeAdapter.ThemeItem themeItem : themes){
            if(themeItem.getTheme().isFeatured){
                return themes;
            }
        }
        Random r = new Random();
        int size = themes.size();
        int from = 0;
        int to = 3;
        // Each pass picks an index from MathUtils.randomInt(r, from, to) and then moves the window
        // by four. With 10 items the windows 0–3 and 4–7 get one pick each, and the loop stops at
        // to = 11, so items 8 and 9 are never picked. Lists of three or fewer items get no
        // featured item.
        while(to < size){
            int index = MathUtils.randomInt(r, from, to);
            themes.get(index).getTheme().isFeatured = true;
            from+=4;
            to+=4;
        }
        return themes;
    }
}
