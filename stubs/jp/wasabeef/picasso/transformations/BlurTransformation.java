// Stand-in for wasabeef picasso-transformations' BlurTransformation (not served): a Picasso
// transformation blurring the image with three box-blur passes of radius 25 (close to a Gaussian).
package jp.wasabeef.picasso.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {
    private static final int RADIUS = 25;

    public BlurTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            blur(pixels, buffer, width, height, 1, width);
            blur(buffer, pixels, height, width, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        source.recycle();
        return blurred;
    }

    /**
     * Averages each line of `in` over a window of 2 * RADIUS + 1 pixels (edges repeated) into `out`.
     * A line has `length` pixels `step` apart; lines start `lineStep` apart.
     */
    private static void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int window = 2 * RADIUS + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int c = in[start + clamp(i, length) * step];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                int add = in[start + clamp(i + RADIUS + 1, length) * step];
                int drop = in[start + clamp(i - RADIUS, length) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public String key() {
        return "BlurTransformation(radius=" + RADIUS + ")";
    }
}
