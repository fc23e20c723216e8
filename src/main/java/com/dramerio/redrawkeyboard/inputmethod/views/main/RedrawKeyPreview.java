/*
 * Shows a popup with a key's label, themed from KeyboardThemeResources, with animated or instant
 * show and hide. PreviewAnimator owns the current show and hide animators, and the two inner
 * listener classes forward each animator's start and end to the optional PreviewAnimationListener.
 * A hide requested during a running show is chained to start when the show ends. A new show
 * cancels both animators, including any pending hide.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.util.CompatUtils;

public class RedrawKeyPreview extends FrameLayout {

    /**
     * Receives start and end callbacks for show and hide, both from the animators and, in the same
     * start-then-end order, from the non-animated paths.
     */
    public interface PreviewAnimationListener {
        void onPreviewShowStart(RedrawKeyPreview preview);
        void onPreviewShowEnd(RedrawKeyPreview preview);
        void onPreviewHideStart(RedrawKeyPreview preview);
        void onPreviewHideEnd(RedrawKeyPreview preview);
    }

    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();

    private final PreviewAnimator animationController;
    private PreviewAnimationListener animationListener;

    private TextView labelView;
    private Key key;

    public RedrawKeyPreview(Context c, AttributeSet attrs) {
        super(c, attrs);
        animationController = new PreviewAnimator();
    }

    public static RedrawKeyPreview create(Context context, ViewGroup parent) {
        // attachToRoot is false, so the caller must add the returned view to a parent itself.
        return (RedrawKeyPreview) LayoutInflater.from(context).inflate(R.layout.kbd_key_preview, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        labelView = (TextView) findViewById(R.id.label);
        // The layout must contain a TextView with id label; every method that sets text, size or
        // typeface relies on it.
        if (labelView == null) {
            throw new RuntimeException();
        }
    }

    public void setAnimationListener(PreviewAnimationListener listener) {
        animationListener = listener;
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        if (theme.tinted.background != null) {
            // A new Drawable is built from the theme's constant state, so this view has its own
            // instance, bounds and callback instead of sharing the theme's. The text color changes
            // only when a tinted background exists.
            CompatUtils.setBackground(this, theme.tinted.background.getConstantState().newDrawable());
            labelView.setTextColor(theme.tinted.textColor);
        }

        invalidate();
    }

    public void setLabelTextSize(float size) {
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTypeface(Typeface typeface) {
        labelView.setTypeface(typeface);
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
        labelView.setText(key.c());
    }

    /**
     * With animate false, the listener gets start and then end at once; with no listener set,
     * nothing happens, not even cancelling a running animation.
     */
    public void showPreview(boolean animate) {
        if (animate) {
            animationController.show();
            return;
        }

        if (animationListener != null) {
            animationController.cancelAnimations();
            animationListener.onPreviewShowStart(this);
            animationListener.onPreviewShowEnd(this);
        }
    }

    public void dismissPreview(boolean animate) {
        if (animate) {
            animationController.hide();
            return;
        }

        if (animationListener != null) {
            animationController.cancelAnimations();
            animationListener.onPreviewHideStart(this);
            animationListener.onPreviewHideEnd(this);
        }
    }

    /**
     * Holds the current show and hide animators and also acts as the listener that chains a
     * pending hide after a running show.
     */
    private class PreviewAnimator extends AnimatorListenerAdapter {

        private final Animator.AnimatorListener showListener = new ShowAnimationListener();
        private final Animator.AnimatorListener hideListener = new HideAnimationListener();
        private Animator showAnimator;
        private Animator hideAnimator;

        public void show() {
            // Cancelling both first also drops a hide waiting on the old show animator, because
            // cancel removes every listener, this one included.
            cancelAnimations();

            showAnimator = createShowAnimator();
            showAnimator.start();
        }

        public void hide() {
            cancel(hideAnimator);
            hideAnimator = createHideAnimator();

            // Wait for a running show animation to end before hiding
            if (showAnimator != null && showAnimator.isRunning()) {
                // Removing before adding keeps this listener registered once when hide is called
                // repeatedly during one show; the hide that finally runs is the latest one
                // created.
                showAnimator.removeListener(this);
                showAnimator.addListener(this);
            } else {
                hideAnimator.start();
            }
        }

        public void cancelAnimations() {
            cancel(showAnimator);
            cancel(hideAnimator);
        }

        private void cancel(Animator animator) {
            if (animator != null) {
                // Listeners are removed before cancel because Animator.cancel() would otherwise
                // call onAnimationEnd and fire the show or hide end callback; clearing the target
                // releases this view.
                animator.removeAllListeners();
                animator.setTarget(null);
                animator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // hide registers this listener only on a running showAnimator, so any other animation
            // reaching here is treated as an illegal state.
            if (animation == showAnimator) {
                hideAnimator.start();
            } else {
                throw new IllegalStateException();
            }
        }

        /**
         * Each show builds a fresh animator from kbd_key_preview_show with deceleration, and
         * showListener forwards its start and end.
         */
        private Animator createShowAnimator() {
            Animator animator = AnimatorInflater.loadAnimator(getContext(),
                    R.animator.kbd_key_preview_show);
            animator.setTarget(RedrawKeyPreview.this);
            animator.setInterpolator(decelerateInterpolator);
            animator.addListener(showListener);
            return animator;
        }

        /**
         * The hide counterpart loads kbd_key_preview_hide with acceleration, and hideListener
         * forwards its start and end.
         */
        private Animator createHideAnimator() {
            Animator animator = AnimatorInflater.loadAnimator(getContext(),
                    R.animator.kbd_key_preview_hide);
            animator.setTarget(RedrawKeyPreview.this);
            animator.setInterpolator(accelerateInterpolator);
            animator.addListener(hideListener);
            return animator;
        }
    }

    private class ShowAnimationListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationStart(Animator animation) {
            if (animationListener != null)
                animationListener.onPreviewShowStart(RedrawKeyPreview.this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (animationListener != null)
                animationListener.onPreviewShowEnd(RedrawKeyPreview.this);
        }
    }

    private class HideAnimationListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationStart(Animator animation) {
            if (animationListener != null)
                animationListener.onPreviewHideStart(RedrawKeyPreview.this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (animationListener != null)
                animationListener.onPreviewHideEnd(RedrawKeyPreview.this);
        }
    }
}
