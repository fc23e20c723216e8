/*
 * Plays a decoded GIF as the view's background, draws a translucent ring segment that follows
 * touch, and can export the frames with text laid along an arc into a new GIF. setBytes builds a
 * GifDecoder. A worker thread (run) then advances frames, sleeps each frame's delay and posts
 * invalidations to the main-thread handler, while redrawRunnable also invalidates every 16 ms
 * until stopAnimating. onMeasure's layout sizes the ring rectangles and arcLength, and the sweep
 * fitted to the text width depends on them. GifExportTask pauses playback, renders 300×300 frames
 * with the text path, encodes them and restarts playback when done.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dramerio.redrawkeyboard.inputmethod.views.main.creator.GifViewListener;
import com.dramerio.redrawkeyboard.inputmethod.views.main.creator.decoder.GifDecoder;
import com.dramerio.redrawkeyboard.inputmethod.views.main.creator.encoder.GifEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Map;

public class GifView
        extends View
        implements Runnable {
    /**
     * Start of the current one-second window for countFrame; every layout resets it too.
     */
    private long frameCountStart;
    private GifViewListener gifListener;
    private int fileIndex;
    private GifExportTask exportTask;
    private GifDecoder decoder;
    private Bitmap currentFrame;
    /**
     * Read by the worker loop: animating keeps it looping, renderFrame asks for one frame, and
     * shouldClear makes the worker post cleanupRunnable when it exits.
     */
    private boolean animating;
    private boolean renderFrame;
    private boolean shouldClear;
    private Thread animationThread;
    /**
     * Character pairs swapped by replaceCharacters, keys to values, or values back to keys in
     * reverse.
     */
    private Map<Character, Character> charReplacements;
    /**
     * Picks textPaintA when true and textPaintB otherwise during export; toggleFlash flips it
     * every flashInterval counted frames.
     */
    boolean flashState;
    private String text;
    private Path textPath;
    private Paint overlayPaint;
    private Paint textPaintA;
    private Paint textPaintB;
    private Paint bitmapPaint;
    private Rect srcRect;
    private RectF viewRect;
    private RectF arcRect;
    private RectF innerRect;
    private RectF outerRect;
    private int viewHeight;
    private int viewWidth;
    private int centerX;
    private int centerY;
    private int sweepAngle = 90;
    private int currentAngle = 0;
    /**
     * setCurrentSweepAngle keeps these at -sweep/2 and 180 - sweep/2, so the default sweep of 90
     * gives -45 and 135; angles in this range use the reversed text arc.
     */
    private int minAngle = -45;
    private int maxAngle = 135;
    int flashInterval = 8;
    private float textSizeSp = 50.0F;
    private float textSize = 160.0F;
    /**
     * Zero until computeLayout runs; updateSweepForText divides by it.
     */
    private float arcLength = 0.0F;
    /**
     * Multiplied by the text size to give the text's offset from the path, for the normal and
     * flipped arcs.
     */
    float textOffsetNormal = 0.6F;
    float textOffsetFlipped = 0.0F;
    boolean textFlipped = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When positive, the worker sleeps this many ms instead of the frame's own delay; -1 keeps the
     * GIF timing.
     */
    long frameDelayOverride = -1L;
    /**
     * Posted by the worker after each decoded frame; skips the invalidate when the frame is gone
     * or recycled.
     */
    private final Runnable updateResults = new Runnable() {
        @Override
        public void run() {
            if (currentFrame != null && !currentFrame.isRecycled()) {
                invalidate();
            }
        }
    };
    /**
     * Runs on the main thread after the worker exits with shouldClear set. It stops any export
     * loop and drops the frame, decoder and thread, so canStart refuses until setBytes supplies a
     * new decoder.
     */
    private final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            if (exportTask != null) {
                exportTask.running = false;
            }
            currentFrame = null;
            decoder = null;
            animationThread = null;
            shouldClear = false;
        }
    };
    // Re-draws the view every 16 ms as long as it is posted
    Runnable redrawRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            handler.postDelayed(this, 16L);
        }
    };
    private int frameCount = 0;
    private Context context;

    public GifView(
            Context paramContext,
            AttributeSet paramAttributeSet,
            int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.context = paramContext;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as they are, whatever the measure mode, and lays out the ring for
        // them.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        computeLayout(width, height);
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas, currentFrame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only presses and drags move the ring; every other action gets the default handling.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        updateAngleFromTouch(event.getX(), event.getY());
        return true;
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        return super.verifyDrawable(drawable);
    }

    /**
     * Worker loop: each pass advances the decoder, decodes a frame, posts an invalidate, then
     * sleeps the rest of the delay. It ends after one pass when only renderFrame was set, or when
     * the decoder cannot advance.
     */
    @Override
    public void run() {
        while (animating || renderFrame) {
            boolean advanced = decoder.advance();
            long frameDecodeTime = 0L;
            // A frame that throws either of the caught exceptions is skipped, and the previous
            // frame stays on screen.
            try {
                long before = System.nanoTime();
                currentFrame = decoder.getNextFrame();
                frameDecodeTime = (System.nanoTime() - before) / 1000000L;
                handler.post(updateResults);
            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            }
            // A single-frame request is used up by this one decode.
            renderFrame = false;
            if (!animating || !advanced) {
                animating = false;
                break;
            }
            try {
                // Decode time is taken off the frame delay: a 100 ms delay with 30 ms of decoding
                // sleeps 70 ms. When decoding takes as long as the delay or longer, there is no
                // sleep, even with an override set.
                int delay = (int) (decoder.getNextDelay() - frameDecodeTime);
                if (delay > 0) {
                    Thread.sleep(this.frameDelayOverride > 0L ? this.frameDelayOverride : delay);
                }
            } catch (InterruptedException e) {
            }
            // stopAnimating's interrupt cuts the sleep short, and this check ends the loop before
            // another frame is decoded.
            if (!animating) {
                break;
            }
        }
        if (shouldClear) {
            handler.post(cleanupRunnable);
        }
        // Clearing the reference lets canStart allow a new worker later.
        animationThread = null;
    }

    private void startRedraw() {
        if (handler == null) {
            return;
        }
        handler.post(redrawRunnable);
    }

    private void stopRedraw() {
        handler.removeCallbacks(redrawRunnable);
    }

    /**
     * On a read failure the decoder is left null and nothing plays until valid bytes arrive. While
     * animating, a worker starts if none runs; otherwise frame 0 is requested.
     */
    public void setBytes(byte[] bytes) {
        decoder = new GifDecoder();
        try {
            decoder.read(bytes);
        } catch (Exception e) {
            decoder = null;
            return;
        }
        if (animating) {
            startAnimationThread();
        } else {
            gotoFrame(0);
        }
    }

    public void startAnimating() {
        animating = true;
        startAnimationThread();
    }

    /**
     * Blocks the caller until the worker has ended, then stops the 16 ms redraw loop.
     */
    public void stopAnimating() {
        animating = false;
        Thread thread = animationThread;
        if (thread != null) {
            // Interrupting wakes the thread from its sleep. The thread is joined before the
            // reference is cleared, so a later start cannot run beside it.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
            animationThread = null;
        }
        stopRedraw();
    }

    /**
     * Sets the index one below the target because the worker calls advance() before decoding, the
     * same pattern the export uses with -1 for frame 0. Only when not animating is a one-frame
     * render started; a running loop picks up the new index itself.
     */
    public void gotoFrame(int frame) {
        if (decoder.getCurrentFrameIndex() == frame) {
            return;
        }
        if (decoder.setFrameIndex(frame - 1) && !animating) {
            renderFrame = true;
            startAnimationThread();
        }
    }

    public void setCurrentSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        // Integer division truncates, so a sweep of 91 gives -45 and 135.
        minAngle = -sweepAngle / 2;
        maxAngle = 180 - sweepAngle / 2;
    }

    /**
     * Entries are applied one after another with String.replace, so a character produced by one
     * entry can be replaced again by a later entry.
     */
    private String replaceCharacters(String s, boolean reverse) {
        for (Map.Entry<Character, Character> entry : charReplacements.entrySet()) {
            if (reverse) {
                s = s.replace(entry.getValue().charValue(), entry.getKey().charValue());
                continue;
            }
            s = s.replace(entry.getKey().charValue(), entry.getValue().charValue());
        }
        return s;
    }

    public void setGifListener(GifViewListener listener) {
        gifListener = listener;
    }

    /**
     * Before the first layout arcRect is null, so only the angle is stored and the path is built
     * later by computeLayout.
     */
    public void setAngle(float angle) {
        currentAngle = (int) angle;
        if (arcRect == null) {
            return;
        }
        textPath.reset();
        // Within this range the text is laid out on the reversed arc
        if (currentAngle >= minAngle && currentAngle <= maxAngle) {
            textFlipped = true;
            // Starting at angle plus sweep with a negative sweep traces the same arc backwards:
            // angle 0 with sweep 90 runs from 90° back to 0°, so the text along it reads the other
            // way.
            textPath.addArc(arcRect, currentAngle + sweepAngle, -sweepAngle);
        } else {
            textFlipped = false;
            textPath.addArc(arcRect, currentAngle, sweepAngle);
        }
    }

    public void setTextSize(float textSize) {
        setTextSize(textSize, true);
    }

    /**
     * Passing false skips refitting the arc, as init does before any text or layout exists.
     */
    public void setTextSize(float size, boolean updateSweep) {
        textSizeSp = size;
        textSize = size;
        textPaintA.setTextSize(size);
        textPaintB.setTextSize(size);
        if (updateSweep && text != null) {
            updateSweepForText(text);
        }
    }

    public void setTextColor(int color) {
        textPaintA.setColor(color);
        textPaintB.setColor(color);
    }

    /**
     * Scales the sweep so that 90° matches arcLength: text half as wide as arcLength gets 45°.
     * setAngle then rebuilds the path with the new bounds.
     */
    private void updateSweepForText(String s) {
        setCurrentSweepAngle((int) (90.0F * measureTextWidth(s) / arcLength));
        setAngle((float) currentAngle);
    }

    public float getTextSize() {
        return textSize;
    }

    public Paint getPaintTextA() {
        return textPaintA;
    }

    public Paint getPaintTextB() {
        return textPaintB;
    }

    public int getCurrentTextColor() {
        return textPaintA.getColor();
    }

    public float getTextSizeSp() {
        return textSizeSp;
    }

    private void init() {
        textPath = new Path();
        initTextPaints();
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        overlayPaint.setColor(-1);
        overlayPaint.setAlpha(100);
        setCurrentSweepAngle(90);
        // Default text size used when displaying
        setTextSize(50.0F, false);
    }

    private void initTextPaints() {
        textPaintA = new Paint(1);
        textPaintA.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaintA.setColor(-16776961);
        textPaintA.setTextAlign(Paint.Align.CENTER);
        textPaintA.setTextSize(textSize);
        textPaintA.setFlags(1);
        // textPaintB starts as a copy of A, so the two paints match until one is changed on its
        // own.
        textPaintB = new Paint(textPaintA);
    }

    /**
     * arcRect is inset 14 px for the text path. The ring's outer radius is half the width minus 7,
     * and its inner radius is textSize less, so the band is as thick as the text: width 400 with
     * textSize 50 gives radii 193 and 143.
     */
    private void computeLayout(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        int halfWidth = centerX = width / 2;
        centerY = height / 2;
        float right;
        float bottom;
        viewRect = new RectF(0.0F, 0.0F, right = width, bottom = height);
        arcRect = new RectF(14.0F, 14.0F, right - 14.0F, bottom - 14.0F);
        // On the first layout the angle is still 0, so the ring is placed at 225°; this also
        // builds textPath now that arcRect exists.
        if (currentAngle == 0) {
            setAngle(225.0F);
        }
        float outerRadius = halfWidth - 7.0F;
        float innerRadius = outerRadius - textSize;
        outerRect = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        innerRect = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
        frameCountStart = System.currentTimeMillis();
        // For the 400 px example: (286 + 386) × 0.57 × π / 4 ≈ 300.8.
        arcLength = (innerRect.width() + outerRect.width()) * 0.57F * 3.1415927F / 4.0F;
    }

    // Counts drawn frames, restarting the count every second
    private void countFrame() {
        if (System.currentTimeMillis() - frameCountStart > 1000L) {
            frameCount = 1;
            frameCountStart = System.currentTimeMillis();
        }
        frameCount++;
    }

    private void updateAngleFromTouch(float x, float y) {
        // atan2 of the vector from the touch to the center, plus 180, gives the touch's angle
        // around the center in canvas degrees; taking half the sweep off centers the segment on
        // the finger. A touch right of center gives 180 + 180 - 45 = 315 with sweep 90, so the
        // segment spans -45° to 45°.
        setAngle((float) Math.toDegrees(Math.atan2(centerY - y, centerX - x)) + 180.0F - sweepAngle / 2);
    }

    // Refresh view flasher
    private void toggleFlash(Canvas canvas) {
        // With flashInterval 8, the state flips on each frame count that is a multiple of 8.
        if (frameCount % flashInterval == 0) {
            flashState ^= true;
        }
    }

    private void drawGifFrame(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The source rect comes from the bitmap drawn and is rebuilt whenever that size
        // changes.
        if (srcRect == null || srcRect.width() != bitmap.getWidth() || srcRect.height() != bitmap.getHeight()) {
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        // Stretches the whole bitmap over the full view rect without keeping its aspect ratio.
        canvas.drawBitmap(bitmap, srcRect, viewRect, bitmapPaint);
    }

    /**
     * Draws the GIF frame, then the translucent ring segment over it with no outline paint; the
     * view draws no text itself.
     */
    private void drawFrame(Canvas canvas, Bitmap bitmap) {
        drawGifFrame(canvas, bitmap);
        drawRing(canvas, centerX, centerY, innerRect.width() / 2.0F, outerRect.width() / 2.0F, currentAngle, sweepAngle, overlayPaint, null);
        toggleFlash(canvas);
        countFrame();
    }

    /**
     * Builds a closed ring segment: out from the inner edge at startAngle to the outer edge, along
     * the outer arc by sweep, back in at the end angle, then along the inner arc in reverse. The
     * arcs come from outerRect and innerRect, so the radii passed in must match those rects for
     * the straight edges to meet the arcs.
     */
    private void drawRing(Canvas canvas, float cx, float cy, float innerRadius,
                          float outerRadius, float startAngle, float sweep, Paint paint, Paint paint2) {
        Path path = new Path();
        double startRadians = Math.toRadians(startAngle);
        double x = cx;
        double inner = innerRadius;
        float startX = (float) (Math.cos(startRadians) * inner + x);
        double y = cy;
        path.moveTo(startX, (float) (y + Math.sin(startRadians) * inner));
        double outer = outerRadius;
        path.lineTo((float) (x + Math.cos(startRadians) * outer), (float) (outer * Math.sin(startRadians) + y));
        path.arcTo(outerRect, startAngle, sweep);
        float endAngle = startAngle + sweep;
        double endRadians = Math.toRadians(endAngle);
        path.lineTo((float) (x + inner * Math.cos(endRadians)), (float) (y + inner * Math.sin(endRadians)));
        path.arcTo(innerRect, endAngle, -sweep);
        if (paint != null) {
            canvas.drawPath(path, paint);
        }
        if (paint2 != null) {
            canvas.drawPath(path, paint2);
        }
    }

    /**
     * Averages the widths measured by the two paints, since the exported text uses either paint.
     */
    private float measureTextWidth(String s) {
        return (textPaintA.measureText(s, 0, s.length()) + textPaintB.measureText(s, 0, s.length())) / 2.0F;
    }

    // Start writing to canvas for view to render
    private void startAnimationThread() {
        // A new worker starts only when canStart allows it; the redraw loop is posted in either
        // case.
        if (canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
        startRedraw();
    }

    private boolean canStart() {
        // A worker starts only when there is a reason to run, a decoder exists and no other worker
        // is alive, so at most one runs.
        return (animating || renderFrame) && decoder != null && animationThread == null;
    }

    public static String removeAccents(String s) {
        // NFD splits an accented letter into its base letter and combining marks, and the regex
        // drops every non-ASCII character, so é becomes e; characters with no ASCII base are
        // removed entirely.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    // Renders the GIF frames with the text overlay into a file under the app's external files dir
    private class GifExportTask
            extends AsyncTask<String, Integer, Boolean> {
        /**
         * Checked before each frame; once false, the loop stops and onPostExecute deletes the
         * partial output.
         */
        public boolean running;
        File gifFile;
        File previewFile;
        GifView view;
        private int width;
        private int height;
        private int frameToggleInterval;
        private float scaledTextSize;
        private RectF destRect;
        private Rect srcRect;
        private Path textPath;
        private Paint paintA;
        private Paint paintB;
        private Bitmap background;
        private GifDecoder decoder;

        /**
         * Fixes the output at 300×300 and lays the text path on a rect inset 5% (15 px), using the
         * same flipped or normal rule as setAngle. The text size is scaled by output height over
         * view height, so size 50 on a 600 px view becomes 25; this needs viewHeight from an
         * earlier layout.
         */
        private void setup() {
            width = 300;
            this.height = 300;
            frameToggleInterval = view.flashInterval;
            destRect = new RectF(0.0F, 0.0F, width, this.height);
            srcRect = new Rect(0, 0, width, this.height);
            textPath = new Path();
            float inset = width * 5.0F / 100.0F;
            RectF pathRect = new RectF(inset, inset, width - inset, this.height - inset);
            if (view.currentAngle >= view.minAngle && view.currentAngle <= view.maxAngle) {
                view.textFlipped = true;
                textPath.addArc(pathRect, view.currentAngle + view.sweepAngle, -view.sweepAngle);
            } else {
                view.textFlipped = false;
                textPath.addArc(pathRect, view.currentAngle, view.sweepAngle);
            }
            scaledTextSize = view.getTextSize() * this.height / view.viewHeight;
            paintA = new Paint(view.getPaintTextA());
            paintA.setTextSize(scaledTextSize);
            paintB = new Paint(view.getPaintTextB());
            paintB.setTextSize(scaledTextSize);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Playback stays stopped while the export runs; onPostExecute restarts it.
            view.stopAnimating();
            if (view.gifListener != null) {
                view.gifListener.onExportStarted(decoder.getFrameCount());
            }
        }

        // Draw image in background
        @Override
        protected Boolean doInBackground(String... params) {
            setup();
            FileOutputStream stream = null;
            try {
                // params[0] is the base name for both output files.
                if (!createOutputFiles(params[0])) {
                    return false;
                }
                stream = new FileOutputStream(this.gifFile);
                GifEncoder encoder = new GifEncoder();
                if (!encoder.start(stream)) {
                    return false;
                }
                // Index -1, so the first advance() lands on frame 0.
                decoder.setFrameIndex(-1);
                for (int i = 0; running && i < decoder.getFrameCount(); i++) {
                    System.currentTimeMillis();
                    decoder.advance();
                    Bitmap frame = decoder.getNextFrame();
                    // Each frame is composed onto a new bitmap of the output size, which has no
                    // alpha channel.
                    Bitmap output = Bitmap.createBitmap(this.width, height, Bitmap.Config.RGB_565);
                    drawTextOverlay(new Canvas(output), frame);
                    // The first composed frame is also saved as the PNG preview.
                    if (i == 0) {
                        savePreview(output, previewFile);
                    }
                    // Divides the millisecond delay by 10, so 100 ms is passed as 10, matching
                    // GIF's hundredths of a second.
                    encoder.addFrame(output, decoder.getNextDelay() / 10);
                    output.recycle();
                    frame.recycle();
                    // Flips after frames 0, 8, 16 and so on when the interval is 8, so the text
                    // switches paint in the exported GIF in the same way the view's flash does.
                    if (i % frameToggleInterval == 0) {
                        view.flashState = !view.flashState;
                    }
                    publishProgress(i);
                }
                background.recycle();
                encoder.finish();
                // A stopped export still finishes the encoder, then reports failure so
                // onPostExecute deletes both files.
                if (!running) {
                    return false;
                }
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (view.gifListener != null) {
                view.gifListener.onExportProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            view.startAnimating();
            if (view.gifListener != null) {
                view.gifListener.onExportFinished();
            }
            // On failure or cancellation, partial output is deleted; on success both files stay.
            if (!result || !running) {
                if (this.gifFile != null) {
                    this.gifFile.delete();
                }
                if (previewFile != null) {
                    previewFile.delete();
                }
            }
        }

        /**
         * Layers the background, then the frame scaled to 300×300, then the text along the path,
         * offset by size × offset: 0 when flipped, and 0.6 otherwise, which is 15 px at size 25.
         */
        private void drawTextOverlay(Canvas canvas, Bitmap bitmap) {
            canvas.drawBitmap(background, srcRect, destRect, view.bitmapPaint);
            canvas.drawBitmap(bitmap, null, destRect, view.bitmapPaint);
            String str = view.text;
            Path path = this.textPath;
            float size;
            float offset;
            if (view.textFlipped) {
                size = this.scaledTextSize;
                offset = view.textOffsetFlipped;
            } else {
                size = this.scaledTextSize;
                offset = view.textOffsetNormal;
            }
            canvas.drawTextOnPath(str, path, 0.0F, size * offset, view.flashState ? paintA : paintB);
        }

        /**
         * Writes the PNG at quality 100, which a lossless format ignores; errors are swallowed so
         * a failed preview does not stop the export.
         */
        private void savePreview(Bitmap bitmap, File file) {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * Builds a base name by reverse character replacement, accent stripping and spaces turned
         * into underscores, so Café au lait becomes Cafe_au_lait when no replacement entry
         * matches. The files go in an images folder under the app's external files dir, created if
         * missing, named base_index.gif and base_index_preview.png.
         */
        private boolean createOutputFiles(String name) {
            String fileName = GifView.removeAccents(view.replaceCharacters(name, true)).replaceAll(" ", "_");
            File externalFilesDir = view.context.getExternalFilesDir(null);
            File imagesDir = new File(externalFilesDir, "images");
            if (!imagesDir.exists() && !imagesDir.mkdir()) {
                return false;
            }
            gifFile = new File(imagesDir, fileName + "_" + view.fileIndex + ".gif");
            previewFile = new File(imagesDir, fileName + "_" + view.fileIndex + "_preview.png");
            return true;
        }
    }
}
