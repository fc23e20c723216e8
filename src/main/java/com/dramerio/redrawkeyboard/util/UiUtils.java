/*
 * UI helpers for the app's activities. They cover snackbars styled with app colours, and
 * dp-to-pixel rounding. A circular reveal or hide uses the platform animator on Lollipop and later
 * and the io.codetail animator below that. MaterialDialog helpers build confirm, network-error,
 * purchase and info dialogs, and fragment dialogs report a missing video or too few coins. A
 * screen-size check and floating action button tinting complete the set. All methods are static
 * and stateless; overloads fill in defaults and delegate to the fullest form, and the dialog
 * helpers run Runnable callbacks from button or dismiss listeners.
 */
package com.dramerio.redrawkeyboard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.dialogs.NoVideoAvailableDialog;
import com.dramerio.redrawkeyboard.app.dialogs.NotEnoughCoinsDialog;

public class UiUtils {
    public static void showSnackbar(final Activity activity, final CharSequence message) {
        showSnackbar(activity, message, null, null);
    }

    /**
     * The action is attached only when a listener is given, and a null label becomes empty text.
     * Nothing is shown when createSnackbar returns null.
     */
    public static void showSnackbar(final Activity activity,
                                    final CharSequence message,
                                    final String actionLabel,
                                    final View.OnClickListener listener) {
        Snackbar snackbar = createSnackbar(activity, message);
        if(snackbar == null){
            return;
        }
        if (listener != null) {
            snackbar.setAction(actionLabel == null ? "" : actionLabel, listener);
        }
        snackbar.show();
    }

    /**
     * Returns null for a null activity or a missing content view, so callers must check the
     * result. Otherwise it returns an unshown LENGTH_LONG snackbar with orange action text on the
     * primary-dark background.
     */
    public static Snackbar createSnackbar(final Activity activity,
                                    final CharSequence message) {
        if(activity == null){
            return null;
        }
        View rootView = activity.findViewById(android.R.id.content);
        if(rootView == null) {
            return null;
        }


        final Snackbar snackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(ContextCompat.getColor(activity.getBaseContext(), R.color.redraw_color_orange));
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity.getBaseContext(), R.color.colorPrimaryDark));
        return snackbar;
    }

    /**
     * Adding 0.5 before truncation rounds positive values to the nearest pixel. For example, 3 dp
     * at density 1.5 is 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Reveals in over 270 ms. Passing cx = cy = 0 places the circle's origin at the top-left
     * corner, because only negative values default to the centre.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean circularReveal(View view, AnimatorListenerAdapter listener) {
        return circularReveal(view, listener, true, 270);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean circularReveal(View view, AnimatorListenerAdapter listener, boolean in, int duration) {
        return circularReveal(view, listener, in, 0, 0, duration);
    }

    /**
     * Returns false without animating when CompatUtils.isAttached reports that the view is not
     * attached. Otherwise it returns true, including when the animation falls back to setting
     * visibility directly.
     */
    public static boolean circularReveal(final View view, final AnimatorListenerAdapter listener, final boolean in, int cx, int cy, long duration) {
        if (!CompatUtils.isAttached(view)) {
            return false;
        }
        int w = view.getWidth()/2;
        int h = view.getHeight()/2;
        // r is half the view's diagonal, so the end radius r * 2 is the full diagonal and covers
        // the view from any origin inside it. For example, a 200x100 view gives r ≈ 111.8 and a
        // radius of ≈ 223.6.
        float r = (float) Math.hypot(w,h);

        // if cx or cy are < 0 then let's default them to the center
        if (cx < 0) {
            cx = w;
        }
        if (cy < 0) {
            cy = h;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Animator anim;
            // Revealing grows from 0 with acceleration. Hiding shrinks to 0 with deceleration and
            // sets the view to INVISIBLE when the animation ends.
            if (in){
                anim = android.view.ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, r*2);
                anim.setInterpolator(new AccelerateInterpolator());
            } else {
                anim = android.view.ViewAnimationUtils.createCircularReveal(view, cx, cy, r*2, 0);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.addListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
            }
            if (listener != null) {
                anim.addListener(listener);
            }
            // A duration of zero or less keeps the animator's default duration.
            if(duration > 0){
                anim.setDuration(duration);
            }
            // The view is made visible before the animation starts, even for a hide, so that the
            // shrinking circle can be drawn.
            view.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            try {
                io.codetail.animation.SupportAnimator anim;
                if (in){
                    anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, r*2);
                    anim.setInterpolator(new AccelerateInterpolator());
                } else {
                    anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(view, cx, cy, r*2, 0);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.addListener(new io.codetail.animation.SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {
                            view.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel() {
                        }

                        @Override
                        public void onAnimationRepeat() {
                        }
                    });
                }

                if (listener != null) {
                    // Forwards the codetail callbacks to the caller's AnimatorListenerAdapter and
                    // passes null as the Animator, so that listener must not rely on its argument.
                    anim.addListener(new io.codetail.animation.SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {
                            listener.onAnimationStart(null);
                        }

                        @Override
                        public void onAnimationEnd() {
                            listener.onAnimationEnd(null);
                        }

                        @Override
                        public void onAnimationCancel() {
                            listener.onAnimationCancel(null);
                        }

                        @Override
                        public void onAnimationRepeat() {
                            listener.onAnimationRepeat(null);
                        }
                    });
                }
                if(duration > 0){
                    // The codetail animator takes an int, so the long duration is cast.
                    anim.setDuration((int) duration);
                }
                view.setVisibility(View.VISIBLE);
                anim.start();
            } catch (Exception e){
                // If the codetail animation throws, the view jumps to its final visibility. When
                // there is a listener, it gets a start callback at once and an end callback 200 ms
                // later, through a Handler bound to the calling thread's Looper.
                if(!in) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    // just reveal it
                    view.setVisibility(View.VISIBLE);
                }
                if (listener != null){
                    listener.onAnimationStart(null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAnimationEnd(null);
                        }
                    }, 200);
                }
            }
        }
        return true;
    }

    public static void showConfirmDialog(final Activity activity, final String title, final String content) {
        showConfirmDialog(activity, title, content, null, null);
    }

    /**
     * Neither the back button nor a tap outside closes the dialog, so the user must pick a button.
     * Confirm dismisses the dialog, finishes the activity and then runs onConfirm, while cancel
     * dismisses it and runs onCancel.
     */
    public static void showConfirmDialog(final Activity activity, final String title, final String content, final Runnable onConfirm, final Runnable onCancel) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(activity.getString(R.string.generic_confirm))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The activity is finished before onConfirm runs, so onConfirm executes
                        // while the activity is finishing.
                        activity.finish();
                        if(onConfirm != null){
                            onConfirm.run();
                        }
                    }
                })
                .negativeText(activity.getString(R.string.generic_cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if(onCancel != null){
                            onCancel.run();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * The dialog has a single OK button, and pressing it dismisses the dialog.
     */
    public static void showNetworkErrorDialog(final Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.network_error_dialog_title)
                .content(context.getString(R.string.network_error_dialog_content))
                .positiveText(context.getString(R.string.generic_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    public static void showNoVideoDialog(Activity activity) {
        // Any exception raised while showing the dialog is swallowed, so the call can end with
        // nothing shown. showNotEnoughCoinsDialog lets such exceptions propagate instead.
        try {
            new NoVideoAvailableDialog().show(activity.getFragmentManager(), "no_video_available");
        } catch (Exception e){}
    }

    public static void showNotEnoughCoinsDialog(Activity activity) {
        new NotEnoughCoinsDialog().show(activity.getFragmentManager(), "not_enough_coins");
    }

    /**
     * Large means the default display is at least 1000 px wide and 1700 px tall, so orientation
     * matters. For example, 1080x1920 in portrait passes, but 1920x1080 in landscape fails on
     * height. A null WindowManager gives false.
     */
    public static boolean isLargeScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels >= 1000 && metrics.heightPixels >= 1700;
    }

    /**
     * When purchases > 0, it shows a confirmation whose confirm button runs onConfirm and whose
     * cancel button only dismisses. Otherwise onConfirm runs immediately with no dialog, so
     * onConfirm must be non-null in both cases.
     */
    public static void showPurchaseDialog(Context context, int contentLayout, int purchases, String text, final Runnable onConfirm) {
        if(purchases > 0) {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .customView(contentLayout, false)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .positiveText(context.getString(R.string.generic_confirm))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            onConfirm.run();
                        }
                    })
                    .negativeText(context.getString(R.string.generic_cancel))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction who) {
                            dialog.dismiss();
                        }
                    }).build();

            // contentLayout must contain the text_purchases_value and text_purchases_start
            // TextViews. The first shows the purchase count and the second shows the given text.
            TextView purchaseView = (TextView)dialog.findViewById(R.id.text_purchases_value);
            purchaseView.setText(String.valueOf(purchases));

            TextView purchaseMsg = (TextView)dialog.findViewById(R.id.text_purchases_start);
            purchaseMsg.setText(text);

            dialog.show();
        } else {
            onConfirm.run();
        }
    }

    /**
     * onConfirm runs from the dismiss listener alone, so OK (which dismisses the dialog),
     * cancelling and tapping outside each trigger it once.
     */
    public static void showCustomDialog(Context context, int contentLayout, String title, final Runnable onConfirm) {
        // onConfirm must be non-null because the dismiss listener calls it unconditionally.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .customView(contentLayout, false)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .positiveText(context.getString(R.string.generic_ok))
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onConfirm.run();
                    }
                })
                .build();

        ImageView imgAnim = (ImageView) dialog.getCustomView().findViewById(R.id.enable_animation_view);
        // Starts the frame animation when the layout contains enable_animation_view. Its drawable
        // must be an AnimationDrawable, or the cast fails.
        if(imgAnim != null) {
            ((AnimationDrawable) imgAnim.getDrawable()).start();
        }
        dialog.show();
    }

    /**
     * Applies the colour from R.color.fabAccent as the button's background tint.
     */
    public static void applyAccentTint(final FloatingActionButton fab) {
        int color = ContextCompat.getColor(fab.getContext(), R.color.fabAccent);
        setFabBackgroundTint(fab, color);
    }

    public static void setFabBackgroundTint(final FloatingActionButton fab, int color) {
        // ColorStateList.valueOf applies one colour to every view state, so pressed and disabled
        // states get the same tint.
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
