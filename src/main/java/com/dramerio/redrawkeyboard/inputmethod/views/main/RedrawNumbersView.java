/*
 * Draws one themed keyboard element, set to KeyboardId.ELEMENT_NUMBERS_ROW, as an Android view and
 * sends touches on it to per-pointer trackers. A KeyboardLayoutParams and a nonzero view size let
 * updateKeyboardLayout build a layout set, take the keyboard for elementId from it, and hand that
 * keyboard to setKeyboard, which refreshes keyboardGeometry and pointerTrackers. Touches reach the
 * trackers through multiTouchDetector or processMotionEvent. Press and release callbacks change
 * key state, redraw the view and show or dismiss key previews in a container attached to the
 * window's content view. onDraw paints each key's background, icon, main label and hint with one
 * shared Paint, using the theme, text sizes and typeface set beforehand.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.c;
import com.android.inputmethod.keyboard.h;
import com.android.inputmethod.keyboard.i;
import com.android.inputmethod.keyboard.internal.ad;
import com.android.inputmethod.keyboard.internal.ah;
import com.android.inputmethod.keyboard.internal.f;
import com.android.inputmethod.keyboard.internal.g;
import com.android.inputmethod.keyboard.internal.p;
import com.android.inputmethod.latin.common.d;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import java.util.List;

public class RedrawNumbersView extends KeyboardView implements g {
    /**
     * Shared by every text draw; each helper sets size, color and alignment again before drawing,
     * so no setting carries over from the previous key.
     */
    private final Paint paint;
    private final Paint.FontMetrics fontMetrics;

    /**
     * Output buffer for getLocationInWindow in showKeyPreview, which needs at least two slots; it
     * is reused so no array is made per preview.
     */
    private final int[] windowLocation;

    private final KeyPreviewController keyPreviewController;
    private final f previewContainer;

    private KeyboardActionListener keyboardActionListener;

    protected final ah keyTimers;

    protected final com.android.inputmethod.keyboard.a_2 keyboardGeometry;

    private final p keyDrawParams;

    protected final ad multiTouchDetector;

    protected i pointerTrackers;

    /**
     * Reset to this value in setKeyboardLayoutParams; updateKeyboardLayout picks this element out
     * of layoutSet.
     */
    private int elementId = KeyboardId.ELEMENT_NUMBERS_ROW;

    private KeyboardLayoutParams keyboardLayoutParams;
    private KeyboardThemeResources themeResources;

    private Typeface typeface;
    /**
     * Built by updateKeyboardLayout and cleared when new layout params arrive;
     * setKeyboardElementId uses it only when it is non-null.
     */
    private c layoutSet;

    private boolean previewEnabled = true;
    /**
     * Used only when hardware acceleration is off; delayKeyPreview then passes it to keyTimers.
     */
    private long previewDelay = 70;
    private KeyboardTextSizes textSizes;

    public RedrawNumbersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedrawNumbersView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        this.fontMetrics = new Paint.FontMetrics();
        this.windowLocation = d.a();

        final TypedArray mainKeyboardViewAttr = context.obtainStyledAttributes(
                attrs, R.styleable.MainKeyboardView, defStyle, R.style.MainKeyboardView);

        this.keyTimers = new ah(this, 0, 0);
        // Both dimensions fall back to 0 when the style does not define them.
        final float keyHysteresisDistance = mainKeyboardViewAttr.getDimension(35, 0);
        final float keyVerticalGap = mainKeyboardViewAttr.getDimension(36, 0);
        this.keyboardGeometry = new com.android.inputmethod.keyboard.a_2(keyHysteresisDistance, keyVerticalGap);
        // The trackers take keyTimers and this view, so keyTimers must exist first.
        this.pointerTrackers = new i(mainKeyboardViewAttr, keyTimers, this);

        // The multi-touch detector is only used when the touch panel can't track pointers distinctly.
        this.multiTouchDetector = context.getPackageManager().hasSystemFeature(
                android.content.pm.PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
                ? null : new ad(pointerTrackers);

        this.previewContainer = new f(context, attrs);
        this.keyPreviewController = new KeyPreviewController(previewContainer);

        paint.setAntiAlias(true);

        keyDrawParams = new p(mainKeyboardViewAttr);

        LayoutInflater.from(getContext());

        // Every reader of the TypedArray (keyboardGeometry, pointerTrackers, keyDrawParams) is
        // built above this line; reading it after recycle would fail.
        mainKeyboardViewAttr.recycle();

        keyboardActionListener = KeyboardActionListener.a;

        // Called last because it uses paint and keyPreviewController, both of which must already
        // be built.
        setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void setKeyboard(Keyboard newKeyboard) {
        // Runs on keyTimers before the old keyboard is replaced.
        keyTimers.d();
        super.setKeyboard(newKeyboard);
        // Geometry is rebuilt for the new keyboard with offsets of minus the left padding and
        // getVerticalCorrection() minus the top padding, then shared with the trackers.
        keyboardGeometry.a(newKeyboard, -getPaddingLeft(), getVerticalCorrection() - getPaddingTop());
        if (pointerTrackers != null)
            pointerTrackers.a(keyboardGeometry);
    }

    public KeyboardActionListener getKeyboardActionListener() {
        return keyboardActionListener;
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
        // The listener is stored even without trackers, so getKeyboardActionListener still returns
        // it.
        if (pointerTrackers != null)
            pointerTrackers.a(keyboardActionListener);
    }

    public void setKeyboardLayoutParams(KeyboardLayoutParams keyboardLayoutParams) {
        this.keyboardLayoutParams = keyboardLayoutParams;
        this.layoutSet = null;
        this.elementId = KeyboardId.ELEMENT_NUMBERS_ROW;

        // Without a measured size the layout would be built for zero space; onSizeChanged builds
        // it once the view has a size.
        if (!hasZeroSize())
            updateKeyboardLayout();
    }

    public void setKeyboardTheme(KeyboardThemeResources resources) {
        this.themeResources = resources;
        keyPreviewController.setKeyboardTheme(resources);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
        keyPreviewController.setTypeface(typeface);
        invalidate();
    }

    public void setKeyboardTextSizes(KeyboardTextSizes textSizes) {
        this.textSizes = textSizes;
        // This must be called before the first draw that reaches a key label or hint, because
        // drawHintLabel and drawCenteredText read textSizes without a null check.
        keyPreviewController.setPreviewTextSize(textSizes.getPreviewTextSize());
        invalidate();
    }

    /**
     * The numbers row draws no language, so a new language list only needs a redraw.
     */
    public void setLanguages(List<LanguageItem> languages, int selectedIndex) {
        invalidate();
    }

    public void setKeyboardElementId(int elementId) {
        if (layoutSet != null)
            this.setKeyboard(this.layoutSet.a(this.elementId));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        if (getKeyboard() == null) {
            return false;

        } else if (multiTouchDetector != null) {
            // With more than one pointer down, keyTimers.a() is called when keyTimers.b() reports
            // true, before the detector sees the event.
            if (event.getPointerCount() > 1 && keyTimers.b()) {
                keyTimers.a();
            }
            multiTouchDetector.a(event, keyboardGeometry);
            // The event is consumed here, so processMotionEvent is never reached while a detector
            // exists.
            return true;
        }
        return processMotionEvent(event);
    }

    public boolean processMotionEvent(final MotionEvent event) {

        // For events such as ACTION_MOVE, getActionIndex returns 0, so the tracker for the first
        // pointer gets the event.
        final int index = event.getActionIndex();
        final int id = event.getPointerId(index);

        if (this.pointerTrackers == null) {
            return false;
        }

        this.pointerTrackers.a(id).a(event, this.keyboardGeometry);
        return true;
    }

    public void setPreviewParams(boolean previewEnabled, int previewDelay) {
        this.previewEnabled = previewEnabled;
        this.previewDelay = previewDelay;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachPreviewContainer();
    }

    @Override
    protected void onDetachedFromWindow() {
        previewContainer.removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!this.isInEditMode()) {
            updateKeyboardLayout();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (this.isInEditMode()) {
            // isInEditMode is true only in layout tools; they get a solid fill because no keyboard
            // or theme is set there.
            canvas.drawColor(0xFFE55525);
            return;
        }
        drawBackground(canvas);
        drawKeys(canvas);
    }

    @Override
    public void a(final Key key) {
        // Redraw whole view.
        invalidate();
    }

    private void drawBackground(final Canvas canvas) {
    }

    /**
     * Each call reads the view's current window position, so previews follow the view even if it
     * moved since the last press.
     */
    protected void showKeyPreview(final Key key) {
        if (!previewEnabled) {
            return;
        }

        this.getLocationInWindow(this.windowLocation);
        // previewContainer gets the window position and view size before the controller shows the
        // preview.
        previewContainer.a(
                this.windowLocation, this.getWidth(), this.getHeight());
        keyPreviewController.showKeyPreview(
                key, this.windowLocation, this.getWidth(), true);
    }

    protected void dismissKeyPreview(final Key key) {
        keyPreviewController.dismissKeyPreview(key, false);
    }

    protected void delayKeyPreview(final Key key) {
        // With hardware acceleration the controller dismisses the preview at once with the delay
        // flag set; otherwise keyTimers is scheduled with previewDelay.
        if (isHardwareAccelerated()) {
            keyPreviewController.dismissKeyPreview(key, true);
        } else {
            keyTimers.a(key, previewDelay);
        }
    }

    private void drawKeys(final Canvas canvas) {

        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) return;

        for (final Key key : keyboard.b()) {

            // Keys for which key.f() is true get no background, icon or text.
            if (key.f()) {
                continue;
            }

            final int k0 = key.I() + getPaddingLeft();
            final int k1 = key.J() + getPaddingTop();
            // Shifts the canvas so every helper draws from the key's own origin. The reverse shift
            // below restores it for the next key. Background, icon, main label and hint are drawn
            // in that order, so later items paint over earlier ones.
            canvas.translate(k0, k1);

            drawKeyBackground(canvas, key);
            drawKeyIcon(canvas, key);
            drawMainLabel(canvas, key);
            drawHintLabel(canvas, key);

            canvas.translate(-k0, -k1);
        }
    }

    private boolean isTextInputType() {
        // With no params or EditorInfo the row is styled as a text field.
        if (keyboardLayoutParams == null || keyboardLayoutParams.getEditorInfo() == null)
            return true;

        final int inputClass = keyboardLayoutParams.getEditorInfo().inputType & EditorInfo.TYPE_MASK_CLASS;

        // inputType is masked to its class; TYPE_CLASS_TEXT and 0 (TYPE_NULL) count as text, so
        // TYPE_CLASS_NUMBER or TYPE_CLASS_PHONE select the non-text key styling.
        return inputClass == EditorInfo.TYPE_CLASS_TEXT || inputClass == 0;
    }

    private boolean isNonTextInputType() {
        return !isTextInputType();
    }

    private void drawKeyBackground(Canvas canvas, Key key) {
        drawDrawable(canvas, key, KeyThemeHelper.getKeyDrawable(key, themeResources, isNonTextInputType()));
    }

    private void drawDrawable(Canvas canvas, Key key, Drawable drawable) {
        final boolean fixedSize = drawable.getCurrent() instanceof NinePatchDrawable;
        // Nine-patches, and drawables reporting -1 (no intrinsic size), take the key's full
        // key.G() by key.H() box; others keep their own size and are centered. With key.G() 100,
        // key.H() 60 and a 40 by 40 icon, x is 30, y is 10 and the bounds are 30,10 to 70,50.
        final int width = fixedSize || drawable.getIntrinsicWidth() == -1 ? key.G() : drawable.getIntrinsicWidth();
        final int height = fixedSize || drawable.getIntrinsicHeight() == -1 ? key.H() : drawable.getIntrinsicHeight();
        final int x = (key.G() - width) / 2;
        final int y = (key.H() - height) / 2;

        drawable.setBounds(x, y, width + x, height + y);
        drawable.draw(canvas);
    }

    private void drawHintLabel(final Canvas canvas, final Key key) {

        if (TextUtils.isEmpty(key.d())) {
            return;
        }

        // With key.G() 100 and key.H() 60, the hint's right edge sits at x 85 and the top margin
        // is 4.8.
        final float rightMargin = key.G() * 0.15f;
        final float topMargin = key.H() * 0.08f;

        paint.setTextSize(textSizes.getHintTextSize());
        paint.getFontMetrics(fontMetrics);
        final float centeredX = key.G() - rightMargin;
        // ascent is negative, so subtracting it puts the top of the glyphs at topMargin below the
        // key top.
        final float baselineY = topMargin - fontMetrics.ascent;

        paint.setColor(KeyThemeHelper.getKeyTextColor(key, themeResources, isNonTextInputType()));
        // Right alignment makes centeredX the right edge of the hint text, not its center.
        paint.setTextAlign(Paint.Align.RIGHT);

        canvas.drawText(key.d(), 0, key.d().length(), centeredX, baselineY, paint);
    }

    private void drawMainLabel(final Canvas canvas, final Key key) {
        if (TextUtils.isEmpty(key.c())) {
            return;
        }

        drawCenteredText(canvas, key, key.c());
    }

    private void drawCenteredText(final Canvas canvas, final Key key, final String text) {
        paint.setTextSize(KeyThemeHelper.getKeyTextSize(key, this.textSizes));
        paint.getFontMetrics(fontMetrics);
        final float centeredX = key.G() * 0.5f;
        // fontMetrics.top is negative. With key.H() 60, top -30 and descent 8, the baseline is (60
        // + 30) / 2 - 8 = 37.
        final float baselineY = (key.H() - fontMetrics.top) * 0.5f - paint.descent();
        paint.setColor(KeyThemeHelper.getKeyLabelColor(key, themeResources, isNonTextInputType()));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 0, text.length(), centeredX, baselineY, paint);
    }

    private void drawKeyIcon(final Canvas canvas, final Key key) {
        Drawable icon = KeyThemeHelper.getKeyIcon(getContext(), getKeyboard(), key, themeResources);

        if (icon != null) {
            // The icon's state comes from the key, so a stateful drawable shows the pressed or
            // normal look.
            icon.setState(KeyThemeHelper.getKeyState(key));
            drawDrawable(canvas, key, icon);
        }
    }

    private void updateKeyboardLayout() {
        // Padding is removed from both sides, so a width of 1080 with 8 padding on each side gives
        // 1064 for the layout.
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Without layout params nothing is built and the current keyboard stays.
        if (keyboardLayoutParams != null) {
            this.layoutSet = new c.a_2(getContext(), keyboardLayoutParams.getEditorInfo())
                    .a(availableWidth, availableHeight)
                    .a(keyboardLayoutParams.getKeyboard())
                    .c(keyboardLayoutParams.isVoiceEnabled())
                    .b(keyboardLayoutParams.isShortcutEnabled())
                    .a(keyboardLayoutParams.isSuggestionsEnabled())
                    .a();

            this.setKeyboard(this.layoutSet.a(this.elementId));
        }
    }

    private void attachPreviewContainer() {
        // Previews are drawn in the window's android.R.id.content view rather than inside this
        // view; the method returns quietly if either view is missing.
        final View rootView = getRootView();
        if (rootView == null) {
            return;
        }
        final ViewGroup contentView = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        if (contentView.indexOfChild(previewContainer) != -1
            ) {
            // Preview container is already attached to the content view.
            return;
        }
        // Detach preview container from current attached parent view.
        final ViewParent previousParent = previewContainer.getParent();
        if (previousParent == contentView) {
            return;
        } else if (previousParent instanceof ViewGroup) {
            ((ViewGroup) previousParent).removeView(previewContainer);
        }
        contentView.addView(previewContainer);
    }

    @Override
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        super.setHardwareAcceleratedDrawingEnabled(enabled);
        // Keeps the preview container on the same drawing mode as the keyboard.
        previewContainer.setHardwareAcceleratedDrawingEnabled(enabled);
    }

    @Override
    public com.android.inputmethod.keyboard.g a(final Key key, final h tracker) {
        // No-op.
        return null;
    }

    @Override
    public void a(final h tracker) {
        // No-op.
    }

    @Override
    public void a(final h tracker,
                          final boolean withSliding) {
        // No-op.
    }

    @Override
    public void a(final Key key,
                             final boolean withSliding) {
        // After key.M() changes the key's state, the view is redrawn; a preview shows only for
        // sliding presses on keys where key.j() is false.
        key.M();
        a(key);

        if (withSliding && !key.j()) {
            showKeyPreview(key);
        }
    }

    @Override
    public void b(final Key key, final boolean withSlide) {
        // After key.N() the view is redrawn. For keys where key.j() is false, a sliding release
        // delays the preview's dismissal and any other release dismisses it at once.
        key.N();
        a(key);


        if (!key.j()) {
            if (withSlide) {
                delayKeyPreview(key);
            } else {
                dismissKeyPreview(key);
            }
        }
    }

    @Override
    public void a(final int elementId) {
        // No-op.
    }

    @Override
    public void b() {

    }

    private boolean hasZeroSize() {
        // Uses the measured size, so a view that has been measured but not yet laid out already
        // counts as sized.
        return getMeasuredWidth() == 0 || getMeasuredHeight() == 0;
    }
}
