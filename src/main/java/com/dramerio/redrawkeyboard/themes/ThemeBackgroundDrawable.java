/*
 * A background drawable that holds a portrait image and an optional landscape one and draws
 * whichever fits the current state. Every setBounds call lays out both images, each by the chosen
 * ScaleMode, so switching between them needs no new layout. In FILL_HEIGHT_STRETCH_WIDTH mode draw
 * picks by device orientation; in STRETCH mode it picks the image closest to the aspect ratio of
 * the bounds. Intrinsic size always follows orientation. Alpha and color filter are forwarded to
 * both images. portraitDrawable must not be null. landscapeDrawable may be null, and then the
 * portrait image is used everywhere.
 */
package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;

import pl.droidsonroids.gif.GifDrawable;

public class ThemeBackgroundDrawable extends Drawable {
  private final Context context;
  private final Drawable portraitDrawable;
  private final Drawable landscapeDrawable;

  public ThemeBackgroundDrawable(Context context, Drawable portraitDrawable, Drawable landscapeDrawable, ScaleMode scaleMode) {
    this.context = context;
    this.portraitDrawable = portraitDrawable;
    this.landscapeDrawable = landscapeDrawable;
    this.scaleMode = scaleMode;
  }

  public ThemeBackgroundDrawable(Context context, Drawable portraitDrawable, Drawable landscapeDrawable) {
    // STRETCH is the default scale mode.
    this(context, portraitDrawable, landscapeDrawable, ScaleMode.STRETCH);
  }

  @Override
  public int getIntrinsicWidth() {
    return (isPortrait() ? portraitDrawable : landscapeDrawable).getIntrinsicWidth();
  }

  @Override
  public int getIntrinsicHeight() {
    return (isPortrait() ? portraitDrawable : landscapeDrawable).getIntrinsicHeight();
  }

  @Override
  public void draw(Canvas canvas) {
    Drawable drawable = getCurrentDrawable();
    if (drawable != null)
      drawable.draw(canvas);
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // super keeps getBounds current, and getCurrentDrawable reads it to compare aspects.
    super.setBounds(left, top, right, bottom);
    setScaledBounds(portraitDrawable, left, top, right, bottom);
    setScaledBounds(landscapeDrawable, left, top, right, bottom);
  }

  @Override
  public void setAlpha(int i) {
    portraitDrawable.setAlpha(i);
    if (landscapeDrawable != null)
      landscapeDrawable.setAlpha(i);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    portraitDrawable.setColorFilter(colorFilter);
    if (landscapeDrawable != null)
      landscapeDrawable.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    // resolveOpacity combines both values into one that holds whichever image is drawn.
    return landscapeDrawable != null ?
        resolveOpacity(portraitDrawable.getOpacity(), landscapeDrawable.getOpacity()) :
        portraitDrawable.getOpacity();
  }

  private boolean isPortrait() {
    // Without a landscape image the drawable counts as portrait in every orientation.
    return landscapeDrawable == null || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }

  public enum ScaleMode {
    STRETCH,
    FILL_HEIGHT_STRETCH_WIDTH,
  }

  private final ScaleMode scaleMode;

  private void setScaledBounds(Drawable drawable, int left, int top, int right, int bottom) {
    if (drawable == null)
      return;

    float intrinsicWidth = drawable.getIntrinsicWidth();
    float intrinsicHeight = drawable.getIntrinsicHeight();

    // Nine-patches and images without an intrinsic size (-1) simply fill the bounds.
    if (drawable instanceof NinePatchDrawable || intrinsicWidth == -1 || intrinsicHeight == -1) {
      drawable.setBounds(left, top, right, bottom);
    } else {
      switch (scaleMode) {
        case STRETCH:
          drawable.setBounds(left, top, right, bottom);
          break;
        case FILL_HEIGHT_STRETCH_WIDTH:
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Scales to cover, centered in the bounds. Bounds 1080x600 with a 1000x500 image:
            // factors 1.08 and 1.2, so 1.2 gives 1200x600, dx -60, dy 0, centered and cropped 60
            // px per side.
            float scaleFactor = Math.max((right - left) / intrinsicWidth, (bottom - top) / intrinsicHeight);
            int scaledWidth = (int) (intrinsicWidth * scaleFactor);
            int scaledHeight = (int) (intrinsicHeight * scaleFactor);
            int dx = left + (right - left - scaledWidth) / 2;
            int dy = top + (bottom - top - scaledHeight) / 2;
            drawable.setBounds(
                dx, dy,
                dx + scaledWidth,
                dy + scaledHeight);
          } else {
            // Before Lollipop the image fits the height and is widened to at least the bounds'
            // width, centered horizontally. With bounds 1080x600 and a 1000x500 image, width is
            // max(1200, 1080) = 1200 and dx is 60, so the image spans left-60 to right+60. A
            // 1000x800 image gives width max(750, 1080) = 1080 and is stretched.
            float scaledHeight = bottom - top;
            float scaledWidth = Math.max(intrinsicWidth * (scaledHeight / intrinsicHeight), right - left);
            float dx = (scaledWidth - (right - left)) / 2;
            drawable.setBounds(
                (int) (left - dx),
                top,
                (int) (right + dx),
                bottom);
          }
          break;
      }
    }
  }

  public boolean isAnimated() {
    // Only the portrait image is checked for animation.
    return portraitDrawable instanceof GifDrawable;
  }

  private Drawable getCurrentDrawable() {
    if (landscapeDrawable == null)
      return portraitDrawable;

    if (scaleMode == ScaleMode.FILL_HEIGHT_STRETCH_WIDTH)
      return isPortrait() ? portraitDrawable : landscapeDrawable;

    if (scaleMode != ScaleMode.STRETCH)
      throw new IllegalStateException();

    // Picks the image whose aspect ratio is closest to that of the bounds. Each size is divided by
    // its smaller side, so 600x1000 becomes (1, 1.67), 1000x600 becomes (1.67, 1) and bounds of
    // 1080x600 become (1.8, 1). The squared distances are 1.08 to portrait and 0.018 to landscape,
    // so landscape is drawn.
    float portraitWidth = portraitDrawable.getIntrinsicWidth();
    float portraitHeight = portraitDrawable.getIntrinsicHeight();
    float landscapeWidth = landscapeDrawable.getIntrinsicWidth();
    float landscapeHeight = landscapeDrawable.getIntrinsicHeight();

    float currentWidth = getBounds().width();
    float currentHeight = getBounds().height();

    // Normalize the aspects.
    float portraitMinAspect = Math.min(portraitWidth, portraitHeight);
    float landscapeMinAspect = Math.min(landscapeWidth, landscapeHeight);
    float currentMinAspect = Math.min(currentWidth, currentHeight);

    float normalizedCurrentWidth = currentWidth / currentMinAspect;
    float normalizedCurrentHeight = currentHeight / currentMinAspect;

    float portraitWeight = portraitWidth / portraitMinAspect;
    float portraitHeightWeight = portraitHeight / portraitMinAspect;

    float landscapeWeight = landscapeWidth / landscapeMinAspect;
    float landscapeHeightWeight = landscapeHeight / landscapeMinAspect;

    float portraitDx = normalizedCurrentWidth - portraitWeight;
    float portraitDy = normalizedCurrentHeight - portraitHeightWeight;
    float portraitDistance = portraitDx * portraitDx + portraitDy * portraitDy;

    float landscapeDx = normalizedCurrentWidth - landscapeWeight;
    float landscapeDy = normalizedCurrentHeight - landscapeHeightWeight;
    float landscapeDistance = landscapeDx * landscapeDx + landscapeDy * landscapeDy;

    // Ties go to portrait. With empty bounds the normalized sizes are NaN, so both distances are
    // NaN, the comparison is false and portrait is returned.
    return landscapeDistance < portraitDistance ? landscapeDrawable : portraitDrawable;
  }
}
