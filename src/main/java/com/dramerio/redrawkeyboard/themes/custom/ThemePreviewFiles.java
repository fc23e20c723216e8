/*
 * Captures a View as a bitmap and saves it to a file inside the app files directory. getThemeFile
 * turns a path into that file and creates its parent folders before any write.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dramerio.redrawkeyboard.util.BitmapUtils;

import java.io.File;

public class ThemePreviewFiles {
    public static void saveViewPreview(Context context, View view, String previewPath) {
        Bitmap previewBitmap = BitmapUtils.captureView(view);
        File keyboardThemeFile = getThemeFile(context, previewPath);
        BitmapUtils.saveBitmap(keyboardThemeFile, previewBitmap);
    }

    public static File getThemeFile(Context context, String previewPath) {
        // File(parent, child) places a child that starts with a slash, such as
        // /themes/custom/0/preview.jpg, inside getFilesDir().
        File keyboardThemeFile = new File(context.getFilesDir(), previewPath);
        //noinspection ResultOfMethodCallIgnored
        keyboardThemeFile.getParentFile().mkdirs();
        return keyboardThemeFile;
    }
}
