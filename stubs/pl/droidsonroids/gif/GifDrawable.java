// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable, whose native decoder
// cannot load under Robolectric. It decodes with Android's own android.graphics.Movie, playing by
// elapsed time; where Movie cannot read the data (as under Robolectric) it shows the first frame
// from BitmapFactory. Data that is not a GIF fails with IOException, as the library's does.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
    private static final long FRAME_INTERVAL = 20L;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final long startTime = SystemClock.uptimeMillis();
    private final Movie movie;
    private final Bitmap frame;
    private final Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public GifDrawable(byte[] bytes) throws IOException {
        if (bytes.length < 6 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        if (movie != null) {
            frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        } else {
            frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        if (frame == null) {
            throw new IOException("Unreadable GIF");
        }
    }

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(readAll(res.openRawResource(id)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (movie != null) {
            int duration = movie.duration();
            // Loops endlessly, timed from construction, and ignores the GIF's loop count, which
            // the library honours.
            movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
            frame.eraseColor(0);
            movie.draw(new Canvas(frame), 0, 0);
            if (duration > 0) {
                // Redraws every 20 ms instead of at each frame's own delay, as the library does.
                scheduleSelf(invalidateTask, SystemClock.uptimeMillis() + FRAME_INTERVAL);
            }
        }
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
