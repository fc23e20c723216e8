/*
 * Finds sticker packs stored under the app's files directory, turns each one's description.json
 * into an InstalledStickerPack, and loads a pack's frames from its resources.json.
 * getInstalledPacks scans the stickers folder. loadSticker and removePack accept only
 * InstalledStickerPack instances; any other description throws IllegalArgumentException. A pack
 * whose description cannot be parsed is deleted from disk, the user sees a toast, and the
 * StickerManager is asked to reload. removePack also reloads the manager after deleting, so
 * callers see the updated list.
 */
package com.dramerio.redrawkeyboard.stickers.installed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.Sticker;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickerSource;
import com.dramerio.redrawkeyboard.util.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledStickerSource extends StickerSource {
    private final Context context;

    public InstalledStickerSource(Context context) {
        // The application context outlives any activity, and it serves the file lookups and toasts
        // here.
        this.context = context.getApplicationContext();
    }

    @Override
    public List<InstalledStickerDescription> getInstalledPacks() {
        List<InstalledStickerDescription> results = new ArrayList<InstalledStickerDescription>();
        addInstalledPacks(results);
        Log.d("TAG", "stickers installed packs " + (results.isEmpty() ? "none" : "" + results.size()));
        return results;
    }

    @Override
    public Sticker loadSticker(InstalledStickerDescription item) {
        InstalledStickerPack pack = toPack(item);
        // folder looks like "stickers/abc", so path becomes "stickers/abc/" with the platform
        // separator.
        String path = pack.folder + File.separatorChar;
        return loadResources(new ResourceUtils.StickerFileSource(), path);
    }

    @Override
    public void removePack(InstalledStickerDescription description) {
        InstalledStickerPack pack = toPack(description);
        // Deletes the whole pack folder under the files directory, then reloads so the manager no
        // longer lists the pack.
        ResourceUtils.deleteRecursively(new File(context.getFilesDir().toString() + "/" + pack.folder));
        StickerManager.getInstance().reload();
    }

    private void addInstalledPacks(List<InstalledStickerDescription> descriptions) {
        // listFiles returns null when the folder does not exist or cannot be read, and the list
        // then stays empty.
        File[] files = new File(context.getFilesDir().toString() + "/stickers/").listFiles();
        if (files == null)
            return;

        for (File file : files) {
            // Plain files in the stickers folder are skipped. Each subfolder is one pack, and a
            // subfolder that fails to load comes back null and is left out.
            if (file.isDirectory()) {
                InstalledStickerPack item = loadPack(file);
                if (item != null)
                    descriptions.add(item);
            }
        }
    }

    private InstalledStickerPack loadPack(File pack) {
        String descriptionFile = ResourceUtils.StickerFileSource.stickerPath(pack.getName(), "description.json");
        try {
            // A JSONException here, or from getString("name") below when the name is missing,
            // sends the pack to the delete path. A missing id only falls back to 0.
            JSONObject json = ResourceUtils.loadJsonObject(context, new ResourceUtils.StickerFileSource(), descriptionFile);
            File previewFile = new File(context.getFilesDir().toString() + "/" + ResourceUtils.StickerFileSource.stickerPath(pack.getName(), "xxxhdpi/preview.jpg"));
            Uri previewUrl;
            // The jpg preview wins when it exists. Otherwise the png URI is built without checking
            // that the file exists.
            if (previewFile.exists()) {
                previewUrl = Uri.fromFile(previewFile);
            } else {
                previewUrl = Uri.fromFile(new File(context.getFilesDir().toString() + "/" + ResourceUtils.StickerFileSource.stickerPath(pack.getName(), "xxxhdpi/preview.png")));
            }

            return new InstalledStickerPack(
                    previewUrl,
                    json.getString("name"),
                    json.optInt("id", 0),
                    1,
                    "stickers/" + pack.getName()
            );
        } catch (JSONException e) {
            // The broken pack folder is removed so the next scan does not hit it again.
            ResourceUtils.deleteRecursively(pack);
            Toast.makeText(context, "Failed to load a pack due to an unexpected error. Please try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();

            try {
                // If reload throws IllegalStateException it is ignored, and the null return still
                // leaves this pack out of the list.
                StickerManager.getInstance().reload();
            } catch (IllegalStateException ignored) {
            }
            return null;
        }
    }

    private InstalledStickerPack toPack(InstalledStickerDescription description) {
        // Only InstalledStickerPack carries the folder that loadSticker and removePack need.
        if (!(description instanceof InstalledStickerPack))
            throw new IllegalArgumentException();

        return (InstalledStickerPack) description;
    }

    private Sticker loadResources(ResourceUtils.StreamSource source, String stickerFolder) {
        // new File drops the trailing separator, so pack.getName() is the pack folder's own name,
        // for example "abc".
        File pack = new File(context.getFilesDir().toString() + "/" + stickerFolder);

        Sticker sticker = new Sticker(stickerFolder);

        String resourcesFile = ResourceUtils.StickerFileSource.stickerPath(pack.getName(), "resources.json");
        try {
            JSONObject json = ResourceUtils.loadJsonObject(context, new ResourceUtils.StickerFileSource(), resourcesFile);
            JSONArray frames = json.getJSONArray("gif");

            for (int i = 0; i < frames.length(); ++i) {
                JSONObject frame = frames.getJSONObject(i);
                // optString gives "" for missing keys. With base "s1_" and png "a.png" the png
                // name is "stickers/abc/xxxhdpi/s1_a.png". A gif value of the text "null" reuses
                // that png name.
                String base = frame.optString("base");
                String png = frame.optString("png");
                String gif = frame.optString("gif");

                String pngResourceName = "stickers/" + pack.getName() + "/xxxhdpi/" + base + png;
                String gifResourceName = gif.equals("null") ? pngResourceName : "stickers/" + pack.getName() + "/xxxhdpi/" + base + gif;

                Drawable resource = ResourceUtils.loadDrawable(context, new ResourceUtils.StickerFileSource(), pngResourceName);

                // The same drawable is passed for both drawable arguments of the frame.
                sticker.addFrame(pngResourceName, gifResourceName, resource, resource);
            }

            return sticker;

        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        // Returns null when resources.json has no "gif" array, a frame is not an object, or
        // reading throws IOException. The partly filled sticker is dropped.
        return null;
    }

}
