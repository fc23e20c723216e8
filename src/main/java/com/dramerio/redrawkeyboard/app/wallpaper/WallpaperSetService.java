/*
 * Applies the private temp.png, cropped by WallpaperActivity, as the system wallpaper on
 * IntentService's worker thread. onHandleIntent reads the image's bounds to suggest matching
 * wallpaper dimensions, then streams the file to WallpaperManager and records success in applied.
 * onDestroy runs after the intent is handled, shows a success or failure toast based on that flag
 * and deletes the temp file.
 */
package com.dramerio.redrawkeyboard.app.wallpaper;

import android.app.IntentService;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WallpaperSetService extends IntentService {

    private String tempFilePath = null;
    /**
     * Set only after setStream returns; any exception leaves it false.
     */
    private boolean applied;

    public WallpaperSetService() {
        super("WallpaperSetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Must match the path WallpaperActivity downloads and crops into; onDestroy reuses it.
        tempFilePath = getApplicationContext().getFilesDir().getPath() + "/temp.png";
        InputStream in;

        try {
            in = new URL("file://" + tempFilePath).openStream();

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(WallpaperSetService.this);

            ImageSize imageSize = getImageDimensions();
            wallpaperManager.suggestDesiredDimensions(imageSize.width, imageSize.height);
            wallpaperManager.setStream(in);
            applied = true;
        } catch (final SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Toast.makeText(WallpaperSetService.this, this.getResources().getString(applied ? R.string.apply_wallpaper_success : R.string.apply_wallpaper_failure), Toast.LENGTH_SHORT).show();

        File temp = new File(this.tempFilePath);
        if (temp.delete()) {
            Log.d("wpservice", "Temp file deleted");
        } else {
            Log.d("wpservice", "Failed to delete temp file");
        }

        super.onDestroy();
    }

    private ImageSize getImageDimensions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no bitmap is allocated and only outWidth and outHeight are
        // filled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.tempFilePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // Arguments go in height-then-width order, matching the constructor.
        return new ImageSize(imageHeight, imageWidth);
    }

    private class ImageSize {
        public int height;
        public int width;

        public ImageSize(int height, int width) {
            this.height = height;
            this.width = width;
        }
    }
}
