/*
 * Turns drawables and views into bitmaps, blurs bitmaps, picks a dominant colour and writes PNG
 * files. blur works on a scaled mutable copy: it reads the pixels into an int array and runs
 * boxPass twice, first along rows into a buffer and then down columns back into the array. The two
 * one-dimensional passes together give a square box blur of side 2 × radius + 1.
 */
package com.dramerio.redrawkeyboard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap conversion, blur, colour and file helpers for theme backgrounds and previews.
 */
public class BitmapUtils {

    /**
     * A drawable without an intrinsic size is drawn at its bounds, or 1x1 when it has none.
     */
    public static Bitmap toBitmapDefault(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap object is returned as is, so any change a caller makes to
            // it also shows in the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
        // For example, a colour drawable with no intrinsic size and empty bounds gives a 1x1
        // bitmap, because createBitmap rejects a size of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds stays on the drawable after this call returns, so a drawable that is shared
        // elsewhere keeps these bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap by scale, then blurs it with a horizontal and a vertical box pass of the
     * given radius.
     */
    public static Bitmap blur(Bitmap source, float scale, int radius) {
        // For example, 1080x720 at scale 0.25 gives 270x180; the floor of 1 keeps very small
        // results from reaching size 0.
        int width = Math.max(Math.round(source.getWidth() * scale), 1);
        int height = Math.max(Math.round(source.getHeight() * scale), 1);
        // The copy is mutable, which setPixels needs, and filtering smooths the downscale.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Row pass: each line is one row of width pixels with step 1, and rows start width apart.
        // The column pass swaps these, stepping width down each column, with columns 1 apart.
        boxPass(pixels, buffer, width, height, radius, 1, width);
        boxPass(buffer, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Each output pixel is the per-channel average of the input pixels within radius along its
     * line, truncated by integer division. At the edges the window is clipped and count shrinks,
     * so with radius 2 the pixel at i = 0 averages 3 pixels, and radius 0 copies the line. in and
     * out must be different arrays, because already written averages would otherwise feed the
     * later windows.
     */
    private static void boxPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(i - radius, 0); k <= Math.min(i + radius, length - 1); k++) {
                    int color = in[base + k * step];
                    a += Color.alpha(color);
                    r += Color.red(color);
                    g += Color.green(color);
                    b += Color.blue(color);
                    count++;
                }
                out[base + i * step] = Color.argb(a / count, r / count, g / count, b / count);
            }
        }
    }

    public static int dominantColor(Context context, Bitmap bitmap) {
        // When Palette finds no swatch, black is returned.
        return Palette.from(bitmap).generate().getDominantColor(Color.BLACK);
    }

    public static Bitmap captureView(View view) {
        // A view that has not been laid out yet has size 0, and it then yields a blank 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG; false when the file cannot be written.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; if the directory is still missing, opening the
            // stream throws and the method returns false.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect, and try-with-resources closes
            // the stream on every path.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
