/*
 * Renders keyboard key backgrounds as stretchable nine-patch drawables from a shared theme
 * selection. Each public factory picks a color pair from the stored ThemeSelection's
 * colorSelector. It draws a rounded rectangle into a new ARGB_8888 bitmap through createKeyBitmap
 * or createSpecialBitmap. It then wraps the bitmap with NinePatchBuilder so only a 2-pixel band in
 * the middle of each axis stretches. The settings, the single Paint and the alpha are static and
 * shared by every call. setSettings must run before any factory, and setAlphaPercent affects every
 * key drawn afterward until it is called again.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.customkeyboard.ThemeSelection;

public class KeyDrawables {
    /**
     * Read on every draw rather than copied, so later changes to this ThemeSelection object show
     * up in keys drawn afterward; it is null until setSettings runs, and any factory called before
     * that throws NullPointerException.
     */
    private static ThemeSelection settings;
    /**
     * One Paint is reused by every draw; the style, color, alpha and stroke width set by one layer
     * stay until the next layer overwrites them.
     */
    private static Paint paint = new Paint();
    /**
     * Opacity from 0 to 255 applied to the fill and stroke layers; it starts fully opaque and
     * changes only through setAlphaPercent.
     */
    private static int alpha = 255;
    /**
     * Corner radius far larger than any key bitmap, passed for the fully round shape.
     */
    static int FULL_ROUND_RADIUS = 2000;

    public static void setSettings(ThemeSelection theme) {
        settings = theme;
        paint.setAntiAlias(true);
    }

    /**
     * Left keys use secondary as foreground and accent as background; createRightKeyDrawable swaps
     * the two, and createCenterKeyDrawable uses primary for both.
     */
    public static Drawable createLeftKeyDrawable(Context context) {
        Bitmap keyBitmap = createSquareKeyBitmap(context, settings.colorSelector.secondaryColor, settings.colorSelector.accentColor);
        // Stretching only a 2-pixel band in the middle of each axis lets the drawable scale to any
        // key size while the rounded corners keep their shape.
        return new NinePatchBuilder(context.getResources(), keyBitmap)
                .addXStretch(2)
                .addYStretch(2)
                .buildDrawable();
    }

    public static Drawable createRightKeyDrawable(Context context) {
        Bitmap keyBitmap = createSquareKeyBitmap(context, settings.colorSelector.accentColor, settings.colorSelector.secondaryColor);
        return new NinePatchBuilder(context.getResources(), keyBitmap)
                .addXStretch(2)
                .addYStretch(2)
                .buildDrawable();
    }

    public static Drawable createCenterKeyDrawable(Context context) {
        Bitmap keyBitmap = createSquareKeyBitmap(context, settings.colorSelector.primaryColor, settings.colorSelector.primaryColor);
        return new NinePatchBuilder(context.getResources(), keyBitmap)
                .addXStretch(2)
                .addYStretch(2)
                .buildDrawable();
    }

    /**
     * Square bitmap: both width and height come from custom_keyboard_bitmap.
     */
    private static Bitmap createSquareKeyBitmap(Context context, int foregroundColor, int backgroundColor) {
        return createKeyBitmap(context, foregroundColor, backgroundColor,
                context.getResources().getDimension(R.dimen.custom_keyboard_bitmap),
                context.getResources().getDimension(R.dimen.custom_keyboard_bitmap));
    }

    /**
     * Same colors as the left key, but drawn on a taller bitmap whose height comes from
     * custom_keyboard_bitmap_height.
     */
    public static Drawable createTopKeyDrawable(Context context) {
        Bitmap keyBitmap = createTallKeyBitmap(context, settings.colorSelector.secondaryColor, settings.colorSelector.accentColor);
        return new NinePatchBuilder(context.getResources(), keyBitmap)
                .addXStretch(2)
                .addYStretch(2)
                .buildDrawable();
    }

    private static Bitmap createTallKeyBitmap(Context context, int foregroundColor, int backgroundColor) {
        return createKeyBitmap(context, foregroundColor, backgroundColor,
                context.getResources().getDimension(R.dimen.custom_keyboard_bitmap),
                context.getResources().getDimension(R.dimen.custom_keyboard_bitmap_height));
    }

    /**
     * Builds one key. The shape is inset by keyMargin on all sides and the corner radius follows
     * the shape index. An optional fill and then an optional stroke are drawn, in that order, so
     * the outline sits on top of the fill. The flags of settings.shapeSelector decide which layers
     * appear and which of the two colors each layer takes.
     */
    private static Bitmap createKeyBitmap(Context context, int foregroundColor, int backgroundColor, float bitmapWidth, float bitmapHeight) {
        float keyMargin = context.getResources().getDimension(R.dimen.custom_keyboard_key_margin);
        float smallRadius = context.getResources().getDimension(R.dimen.custom_keyboard_corner_small);
        float strokeWidth = context.getResources().getDimension(R.dimen.custom_keyboard_stroke_width);

        // The bitmap size truncates the float dimensions, while the rectangle keeps them as
        // floats; a width of 48.7 gives a 48-pixel bitmap and a right edge at 48.7 minus the
        // margin.
        Bitmap keyBitmap = createBlankBitmap((int)bitmapWidth, (int)bitmapHeight);
        RectF keyRect = makeInsetRect(keyMargin, bitmapWidth, bitmapHeight);

        Canvas c = new Canvas(keyBitmap);
        int cornerRadius = selectRadius(settings, (int)smallRadius, FULL_ROUND_RADIUS);

        // The fill receives foregroundColor as its first color, so a left key's fill is secondary
        // when selected and accent otherwise.
        drawFillLayer(settings, c, paint, keyRect, foregroundColor, backgroundColor, cornerRadius, alpha);
        drawStrokeLayer(settings, c, paint, keyRect, foregroundColor, backgroundColor, cornerRadius, alpha, strokeWidth);

        return keyBitmap;
    }

    /**
     * Special keys are filled with the base font color at full opacity and get no stroke, whatever
     * the locked, visible and alpha settings are.
     */
    public static Drawable createSpecialDrawable(Context context) {
        Bitmap keyBitmap = createSpecialBitmap(context, settings.colorConstants.baseFontColor);
        return new NinePatchBuilder(context.getResources(), keyBitmap)
                .addXStretch(2)
                .addYStretch(2)
                .buildDrawable();
    }

    private static Bitmap createSpecialBitmap(Context context, int iconColor) {
        float dimen = context.getResources().getDimension(R.dimen.custom_keyboard_bitmap);
        float dimen2 = context.getResources().getDimension(R.dimen.custom_keyboard_bitmap);
        float keyMargin = context.getResources().getDimension(R.dimen.custom_keyboard_key_margin);
        float smallRadius = context.getResources().getDimension(R.dimen.custom_keyboard_corner_small);

        Bitmap keyBitmap = createBlankBitmap((int) dimen, (int)dimen2);
        Canvas c = new Canvas(keyBitmap);
        RectF keyRect = makeInsetRect(keyMargin, dimen, dimen2);

        int cornerRadius = selectRadius(settings, (int)smallRadius, FULL_ROUND_RADIUS);

        drawSpecialFill(paint, iconColor, c, keyRect, cornerRadius);
        return keyBitmap;
    }


    /**
     * Takes a transparency percent, with integer division: 0 gives alpha 255, 100 gives 0, and 40
     * gives (100 − 40) × 255 / 100 = 153.
     */
    public static void setAlphaPercent(int percent) {
        alpha = (100 - percent) * 255 / 100;
    }

    private static Bitmap createBlankBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static RectF makeInsetRect(float margin, float width, float height) {
        // Shrinks the bitmap bounds by margin on every side; with width 100 and margin 4 the
        // rectangle spans 4 to 96.
        return new RectF(margin, margin, width - margin, height - margin);
    }
    // shape index 1 uses the small corner radius, 2 a fully round one, anything else square corners
    private static int selectRadius(ThemeSelection settings, int squareRadius, int circleRadius) {
        if (settings.shapeSelector.index == 1) return squareRadius;
        if (settings.shapeSelector.index == 2) return circleRadius;
        return 0;
    }

    /**
     * The fill is skipped entirely unless locked is set, which leaves the interior transparent;
     * selected picks primaryColor, otherwise secondaryColor.
     */
    private static void drawFillLayer(ThemeSelection settings, Canvas canvas, Paint paint, RectF keyRect, int primaryColor, int secondaryColor, int radius, int alpha) {
        if(settings.shapeSelector.locked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(!settings.shapeSelector.selected? secondaryColor : primaryColor);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(keyRect, radius, radius, paint);
        }

    }

    /**
     * The outline is drawn only when visible is set, and its color choice is the opposite of
     * drawFillLayer: selected takes secondaryColor, otherwise primaryColor. As a result, fill and
     * outline share a color only when both inputs are equal.
     */
    private static void drawStrokeLayer(ThemeSelection settings, Canvas canvas, Paint paint, RectF keyRect, int primaryColor, int secondaryColor, int radius, int alpha, float strokeWidth) {
        if(settings.shapeSelector.visible) {
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(!settings.shapeSelector.selected? primaryColor : secondaryColor);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(keyRect, radius, radius, paint);
        }
    }

    private static void drawSpecialFill(Paint paint, int color, Canvas canvas, RectF inset, int cornerRadius) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Resets alpha to fully opaque rather than using the alpha field, because the shared Paint
        // may still hold a lower value from an earlier key.
        paint.setAlpha(255);
        canvas.drawRoundRect(inset, cornerRadius, cornerRadius, paint);
    }


}
