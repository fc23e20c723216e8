/*
 * Wraps support library compat calls so that screens read drawables and colours, set backgrounds
 * and check attachment the same way on every API level. It also tints a floating action button's
 * ripple with the fabPrimary colour of this build's resources, and it starts activities for a
 * result with a scene transition. In that transition one or two views carry over under transition
 * names, which the started screen must give to its own matching views.
 */
package com.dramerio.redrawkeyboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * Resource, view and activity helpers that work the same on every API level.
 */
public class CompatUtils {

    public static Drawable getDrawableCompat(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColorCompat(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static void setBackground(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    public static boolean isAttached(View view) {
        // A null view counts as not attached, so callers can pass a view that may already be gone.
        return view != null && ViewCompat.isAttachedToWindow(view);
    }

    public static void applyFabRippleColor(FloatingActionButton fab) {
        // The colour is read from the button's own context, so the button must already be created.
        fab.setRippleColor(ColorStateList.valueOf(getColorCompat(fab.getContext(), R.color.fabPrimary)));
    }

    /**
     * Starts the activity for a result with the view shared into the new screen under the name.
     */
    public static void startActivityWithSharedElement(Activity activity, Intent intent, int requestCode,
                                                      View view, String transitionName) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                view, transitionName);
        // The result comes back to the activity's onActivityResult with this requestCode.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options.toBundle());
    }

    @SuppressWarnings("unchecked")
    public static void startActivityWithSharedElements(Activity activity, Intent intent, int requestCode,
                                                       View first, View second,
                                                       String firstName, String secondName) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                Pair.create(first, firstName), Pair.create(second, secondName));
        // Both views animate into the new screen together, and each is matched there by its own
        // name.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options.toBundle());
    }
}
