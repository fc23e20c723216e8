/*
 * Shows and hides the soft keyboard from a floating action button, sliding a demo text field in
 * from above while the keyboard is up. Keyboard state is read from RedrawInputMethodService, which
 * calls onSessionStart and onSessionEnd on registered listeners; those callbacks raise or lower
 * the button by the keyboard height and show or hide the overlay. initKeyboardToggle runs in
 * onStart and must bind the views before any show or hide call. The fields keyboardShown,
 * overlayShown, toggleActive and fabOriginalY carry state between the button animations, the
 * service callbacks and the listeners.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppState;
import com.dramerio.redrawkeyboard.api.CustomEditText;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.dialogs.NotEnoughCoinsDialog;
import com.dramerio.redrawkeyboard.inputmethod.KeyboardViewController;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;

/**
 * - hide and show the keyboard with a FAB button
 * - animated visibility
 * - keyboard show/hide is reported by the {@link com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService}
 */
public abstract class KeyboardToggleActivity extends BillingActivity
        implements RedrawInputMethodService.SessionListener {
    /**
     * Set to true by the button visibility callbacks when input is active, and cleared when it is
     * inactive or the session ends.
     */
    protected boolean toggleActive = false;
    /**
     * Tells whether button mode is wanted; if a show or hide animation finishes in the opposite
     * state, the visibility listener corrects it.
     */
    boolean keyboardShown;
    /**
     * Stays NaN until the first upward animation captures the button's resting Y; a value below 1
     * is treated as not yet captured and is read again.
     */
    private float fabOriginalY = Float.NaN;
    private CustomEditText editText;
    private FloatingActionButton toggleButton;
    private View overlay;
    private float translationDistance;
    /**
     * Delay and duration are in milliseconds; their sum of 500 is also when the field is set to
     * GONE after sliding out.
     */
    private int animationDelay = 50;
    private int animationDuration = 450;
    /**
     * Keeps onSessionStart and onSessionEnd from acting twice in a row.
     */
    private boolean overlayShown;

    @Override
    protected void onStart() {
        super.onStart();
        initKeyboardToggle();
    }

    /**
     * Finds and wires the FAB, the demo field and the overlay in the current layout.
     */
    public void initKeyboardToggle() {
        // fab button
        toggleButton = (FloatingActionButton) findViewById(getToggleButtonId());
        if (toggleButton != null) {
            toggleButton.setOnClickListener(toggleClickListener);
            toggleButton.setOnTouchListener(toggleTouchListener);
            toggleButton.setOnLongClickListener(toggleLongClickListener);
            CompatUtils.applyFabRippleColor(toggleButton);
            UiUtils.applyAccentTint(toggleButton);
            toggleButton.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.fabPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            Log.d("TAG", "toggle is null");
        }

        // text edit
        editText = (CustomEditText) findViewById(R.id.edit_text);
        if (editText != null) {
            editText.bringToFront();
            // The bundle returned by getInputExtras(true) reaches the input method through
            // EditorInfo extras, which marks this field as demo input.
            editText.getInputExtras(true).putBoolean("com.redrawkeyboard.DEMO_MODE", true);
        }

        // 3. our overlay
        overlay = findViewById(R.id.overlay);
    }

    /**
     * The overlay click listener is attached only here, so taps on the overlay do nothing until
     * this method has run.
     */
    public void hideOverlay() {
        overlayShown = false;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
            overlay.setOnClickListener(overlayClickListener);
            editText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the keyboard from staying open after the activity leaves the foreground.
        hideKeyboard();
    }

    public void showKeyboard() {
        if (isKeyboardShown()) {
            return;
        }
        KeyboardViewController.menuPending = false;
        KeyboardViewController.stickerMode = false;

        // For a field 100 px tall, tablets move it 200 px and phones move it 100 + 100/5 = 120 px;
        // starting at -100, it ends at 100 on a tablet and 20 on a phone.
        if (getResources().getBoolean(R.bool.is_tablet_device)) {
            translationDistance = editText.getHeight() * 2;
        } else {
            translationDistance = editText.getHeight() + editText.getHeight() / 5;
        }

        //request session start
        RedrawInputMethodService.addSessionListener(this);
        // Open soft keyboard
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null) {
            editText.setTranslationY(-editText.getHeight());
            editText.setVisibility(View.VISIBLE);
            editText.getText().clear();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.animate().setStartDelay(animationDelay)
                    .setDuration(animationDuration)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .translationYBy(translationDistance);
            // SHOW_IMPLICIT asks for the keyboard without forcing it open.
            mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        // Does nothing unless the service reports active input, so repeated calls from onPause and
        // the focus loss are harmless.
        if (!isKeyboardShown()) {
            return;
        }
        // close soft keyboard
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null) {
            hideEditTextAnimated();
            editText.clearFocus();
            // Uses the root window token of the decor view, which hides the keyboard for the whole
            // window and not just one field.
            mgr.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getRootView().getWindowToken(), 0);
        }
    }

    private void hideEditTextAnimated() {
        // Recomputed with the phone formula whatever the device; with a 100 px field it moves up
        // 220 px, so from 20 it ends at -200, fully above its start.
        translationDistance = editText.getHeight() + editText.getHeight() / 5;
        editText.animate().setStartDelay(animationDelay)
                .setDuration(animationDuration)
                .setInterpolator(new OvershootInterpolator(1.2f)).translationYBy(-(translationDistance + editText.getHeight()));
        // Setting GONE is delayed until delay plus duration has passed, so the slide-out can be
        // seen before the view disappears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setVisibility(View.GONE);
            }
        }, animationDelay + animationDuration);
    }

    public boolean isKeyboardShown() {
        // Reads the service's static state, not keyboardShown, so the answer holds even if the
        // keyboard was opened or closed elsewhere.
        return RedrawInputMethodService.isInputActive();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // hide the keyboard when the window loses focus
            hideKeyboard();
        }
    }

    public View getOverlay() {
        return overlay;
    }

    /**
     * Returns false on every path; when an overlay exists and is not yet shown, it raises the
     * button and then shows the overlay.
     */
    @Override
    public boolean onSessionStart() {
        if (overlay == null || overlayShown) {
            return false;
        }
        overlayShown = true;
        if (toggleButton != null) {
            animateViewPosition(toggleButton, true);
        }
        overlay.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onSessionEnd() {
        if (overlay == null || !overlayShown) {
            return true;
        }
        overlayShown = false;
        if (toggleButton != null) {
            animateViewPosition(toggleButton, false);
            toggleButton.setImageResource(R.drawable.ic_keyboard);
        }
        overlay.setVisibility(View.GONE);
        hideEditTextAnimated();
        toggleActive = false;
        return true;
    }

    public void activateFab() {
        enterFabMode();
    }

    /**
     * Any exception from hiding the button or the keyboard is caught and printed, so this call
     * never throws.
     */
    public void deactivateFab() {
        try {
            exitFabMode();
            hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enterFabMode() {
        if (toggleButton != null) {
            // Set before show() so that onShown does not hide the button again.
            keyboardShown = true;
            toggleButton.show(fabAnimationListener);
            attachFabBehavior();
        }
    }

    private void exitFabMode() {
        if (toggleButton != null) {
            keyboardShown = false;
            toggleButton.hide(fabAnimationListener);
            removeFabBehavior();
        }
    }

    public void removeFabBehavior() {
        if (toggleButton != null) {
            CoordinatorLayout.LayoutParams params =
                    (CoordinatorLayout.LayoutParams) toggleButton.getLayoutParams();

            // With no behavior left, nested scrolling no longer hides or shows the button.
            params.setBehavior(null);
            toggleButton.setLayoutParams(params);
        }
    }

    /**
     * Does nothing for a view that isn't visible. Going up, the button rises by the keyboard
     * height plus its own height, or half of it when the screen's smallest width is 320 dp or
     * less; for example, with a 600 px keyboard and a 160 px button, the target is 760 px above
     * the original Y, or 680 px on a small screen. Going down, it returns to the stored original
     * Y.
     */
    private void animateViewPosition(View view, boolean visible) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        if (visible && (Float.isNaN(fabOriginalY) || fabOriginalY < 1)) {
            fabOriginalY = view.getY();
        }

        float animationTranslation = AppState.getInstance().getKeyboardHeight();

        float toolbarHeight = animationTranslation;
        if (AppUtils.getScreenSmallestDp(this) <= 320) {
            toolbarHeight = animationTranslation + view.getHeight() / 2;
        } else {
            toolbarHeight = animationTranslation + view.getHeight();
        }

        if (visible) {
            view.animate().setStartDelay(animationDelay)
                    .setDuration(animationDuration)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .y(fabOriginalY - toolbarHeight);
        } else {
            view.animate().setStartDelay(animationDelay)
                    .setDuration(animationDuration)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .y(fabOriginalY);
        }
    }

    public void attachFabBehavior() {
        if (toggleButton != null) {
            CoordinatorLayout.LayoutParams params =
                    ((CoordinatorLayout.LayoutParams) toggleButton.getLayoutParams());

            // A new behavior instance is made on each attach; the two null arguments are ignored
            // by its constructor.
            params.setBehavior(new ScrollAwareFABBehavior(this, null));
            toggleButton.setLayoutParams(params);
        }
    }

    private int getToggleButtonId() {
        return R.id.button_toggle_keyboard;
    }


    /**
     * Callbacks run after the button's show or hide animation ends, when keyboardShown and the
     * service state may have changed since the animation started.
     */
    FloatingActionButton.OnVisibilityChangedListener fabAnimationListener = new FloatingActionButton.OnVisibilityChangedListener() {

        @Override
        public void onShown(FloatingActionButton fab) {
            super.onShown(fab);
            // hide the fab again when it was shown without the keyboard
            if (!keyboardShown) {
                fab.hide();
            }
            updateToggleState(fab);
        }

        @Override
        public void onHidden(FloatingActionButton fab) {
            super.onHidden(fab);
            if (keyboardShown) {
                fab.show();
            }
            updateToggleState(fab);
        }

        // When input is inactive, snaps the button back to its captured resting Y, so it is not
        // left raised if the keyboard closed during an animation.
        void updateToggleState(FloatingActionButton fab) {
            if (isKeyboardShown()) {
                // keyboard is currently being shown but animation may still be in progress
                toggleActive = true;
                fab.setImageResource(R.drawable.ic_keyboard_hide);
            } else {
                // keyboard is currently being hidden but animation may still be in progress
                if (!Float.isNaN(fabOriginalY)) {
                    fab.setY(fabOriginalY);
                }
                toggleActive = false;
                fab.setImageResource(R.drawable.ic_keyboard);
            }

        }

    };


    /**
     * Hides the button while content scrolls down and shows it again when content scrolls up.
     */
    public static class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

        public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
            super();
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type) {
            // Accepting every vertical nested scroll is what lets onNestedScroll receive the
            // scroll amounts.
            return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                                   FloatingActionButton child,
                                   View target,
                                   int dxConsumed,
                                   int dyConsumed,
                                   int dxUnconsumed,
                                   int dyUnconsumed,
                                   int type) {

            super.onNestedScroll(coordinatorLayout, child, target,
                    dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed, type);

            // A positive dyConsumed means the content scrolled toward its end; the visibility
            // checks skip show or hide calls that would change nothing.
            if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
                child.hide();
            } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        }
    }

    /**
     * Closes the keyboard, then, only on the themes details screen, shows a pending
     * not-enough-coins dialog that has not been suppressed.
     */
    private View.OnClickListener overlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            if (AppState.getInstance().isCoinsDialogPending() && !AppState.getInstance().isCoinsDialogSuppressed() && (KeyboardToggleActivity.this instanceof DetailsActivityThemes)) {
                // Waits 450 ms, the length of the keyboard animation; the pending flag is cleared
                // first, so one pending request leads to one dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppState.getInstance().setCoinsDialogPending(false);
                        new NotEnoughCoinsDialog().show(getFragmentManager(), "not_enough_coins");
                    }
                }, 450);
            }
        }
    };

    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks that arrive while the button is GONE, for example during a hide.
            if (toggleButton.getVisibility() == View.GONE) {
                return;
            }
            if (isKeyboardShown()) {
                hideKeyboard();
            } else {
                showKeyboard();
            }
        }
    };

    /**
     * Set by a long click and cleared on the next ACTION_UP, when the touch listener also releases
     * the button's pressed state.
     */
    private boolean longPressed = false;
    private View.OnLongClickListener toggleLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            longPressed = true;
            return true;
        }
    };

    private View.OnTouchListener toggleTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The event is passed to the view first, so click and long-click detection still run
            // even though this listener returns true.
            v.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //simulate finishing the click up event on button
                    toggleButton.setPressed(false);
                }
                longPressed = false;
            }
            // The view has already processed the event above, so it is consumed here.
            return true;
        }
    };

}
