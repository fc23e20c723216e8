/*
 * Touches go to per-pointer trackers that find keys with the shared key detector and report to the
 * action listener, while this view presses and releases keys, shows previews and holds at most one
 * long-press panel. Setting a keyboard stops the timers and dismisses the panel before rebinding
 * the detector and trackers, so every tracker works on the new layout. Devices without distinct
 * multitouch route every event through a helper built on the trackers.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.internal.GestureTrailsDrawingPreview;
import com.android.inputmethod.keyboard.internal.SlidingKeyInputDrawingPreview;
import com.android.inputmethod.keyboard.internal.ad;
import com.android.inputmethod.keyboard.internal.ah;
import com.android.inputmethod.keyboard.internal.p;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * The main keyboard: touches go through a pointer tracker per pointer and the key detector to the
 * action listener; keys show previews when pressed and long-press panels when held.
 */
public class MainKeyboardView extends KeyboardView implements g.Controller,
        com.android.inputmethod.keyboard.internal.g {
    /** the timers */
    protected final ah h;
    protected final SlidingKeyInputDrawingPreview j_2 = new SlidingKeyInputDrawingPreview();
    private final GestureTrailsDrawingPreview gestureTrails = new GestureTrailsDrawingPreview();
    /**
     * Shared by all trackers; its offsets turn view coordinates into keyboard coordinates.
     */
    private final a_2 keyDetector;
    private final i trackers;
    private final ad nonDistinctMultitouchHelper;
    private final p keyPreviewParams;
    /**
     * Starts as the listener that ignores everything, so touches before setKeyboardActionListener
     * have no effect.
     */
    private KeyboardActionListener listener = KeyboardActionListener.a;
    private g moreKeysPanel;

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainKeyboardView, defStyle,
                R.style.MainKeyboardView);
        keyDetector = new a_2(a.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistance, 0f),
                a.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistanceForSlidingModifier, 0f));
        h = new ah(this, 0, 0);
        trackers = new i(a, h, this);
        keyPreviewParams = new p(a);
        a.recycle();
        // The helper exists only when the touchscreen cannot tell pointers apart.
        nonDistinctMultitouchHelper = context.getPackageManager().hasSystemFeature(
                android.content.pm.PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
                ? null : new ad(trackers);
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        // Timers and the panel are cleared before the keyboard changes, since both refer to keys
        // of the old layout.
        h.d();
        d_();
        super.setKeyboard(keyboard);
        // The detector adds these offsets to view coordinates: left padding is removed, and top
        // padding is removed while the vertical correction is added, so padding 8 and correction
        // -4 shift y by -12.
        keyDetector.a(keyboard, -getPaddingLeft(), getVerticalCorrection() - getPaddingTop());
        trackers.a(keyDetector);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener;
        trackers.a(listener);
    }

    public KeyboardActionListener getKeyboardActionListener() {
        return listener;
    }

    public GestureTrailsDrawingPreview getGestureTrailsDrawingPreview() {
        return gestureTrails;
    }

    /** gesture input, its trail and floating preview text, as the user set them */
    public void setGestureSettings(boolean gestureEnabled, boolean trailEnabled, boolean floatingPreviewEnabled) {
        trackers.setGestureEnabled(gestureEnabled);
        gestureTrails.enabled = trailEnabled;
    }

    public boolean isInKeyRepeat() {
        return h.b();
    }

    public boolean isMoreKeysPanelShown() {
        return d();
    }

    /** Drops pressed keys, timers and the long-press panel. */
    public void resetKeyboardState() {
        trackers.cancelAll();
        h.d();
        d_();
        a();
    }

    public void refresh() {
        // Re-running setKeyboard with the same keyboard also resets timers and the panel and
        // rebuilds the detector's offsets.
        setKeyboard(getKeyboard());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a keyboard the event is not consumed.
        if (getKeyboard() == null) {
            return false;
        }
        if (nonDistinctMultitouchHelper != null) {
            nonDistinctMultitouchHelper.a(event, keyDetector);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            for (int index = 0; index < event.getPointerCount(); index++) {
                trackers.a(event.getPointerId(index)).a(event, keyDetector);
            }
        } else {
            trackers.a(event.getPointerId(event.getActionIndex())).a(event, keyDetector);
        }
        return true;
    }

    /** key previews on or off */
    public void a(boolean previewEnabled, int delay) {
        keyPreviewParams.a(previewEnabled);
    }

    /** Releases every pressed key. */
    public void a() {
        if (getKeyboard() == null) {
            return;
        }
        // Clears the pressed flag on all keys, then repaints the whole view in one call rather
        // than key by key.
        for (Key key : getKeyboard().b()) {
            key.N();
        }
        invalidate();
    }

    /** shows a key's long-press panel; this view has none of its own */
    @Override
    public g a(Key key, com.android.inputmethod.keyboard.h tracker) {
        return null;
    }

    @Override
    public void a(g panel) {
        // Before the new panel is stored, pressed keys are released, any panel still shown is
        // dismissed and the sliding preview is cleared.
        a();
        d_();
        j_2.d();
        moreKeysPanel = panel;
    }

    /** a long-press panel is showing */
    public boolean d() {
        return moreKeysPanel != null && moreKeysPanel.d();
    }

    @Override
    public void d_() {
        if (d()) {
            moreKeysPanel.c();
        }
        // The reference is dropped even when the panel is no longer attached.
        moreKeysPanel = null;
    }

    /** shows a key's preview */
    protected void b(Key key) {
    }

    /** dismisses a key's preview at once */
    protected void c(Key key) {
    }

    /** dismisses a key's preview after the preview delay */
    protected void d(Key key) {
        // Without an override this dismisses at once, as c(Key) does.
        c(key);
    }

    @Override
    public void a(Key key, boolean withPreview) {
        key.M();
        a(key);
        // A preview needs all three: the caller asks for one, the key allows previews (not space
        // or a non-normal background), and previews are enabled.
        if (withPreview && !key.j() && keyPreviewParams.d()) {
            b(key);
        }
    }

    @Override
    public void b(Key key, boolean withAnimation) {
        key.N();
        a(key);
        // Keys that never get a preview skip the dismissal.
        if (!key.j()) {
            if (withAnimation) {
                d(key);
            } else {
                c(key);
            }
        }
    }

    @Override
    public void a(com.android.inputmethod.keyboard.h tracker) {
        j_2.tracker = tracker;
    }

    @Override
    public void a(com.android.inputmethod.keyboard.h tracker, boolean showsFloatingPreviewText) {
    }

    @Override
    public void a(int delay) {
    }

    @Override
    public void b() {
        j_2.d();
    }
}
