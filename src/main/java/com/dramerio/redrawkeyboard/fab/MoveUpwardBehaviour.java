/*
 * Lifts a view by as much of a Snackbar as is on screen, and does so only on API 11 and later.
 */
package com.dramerio.redrawkeyboard.fab;

import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

public class MoveUpwardBehaviour extends CoordinatorLayout.Behavior<View>
{
    private static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= 11;


    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, View child, View depentency)
    {
        return isHoneycombOrLater && depentency instanceof Snackbar.SnackbarLayout;
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View child, View dependency)
    {
        // A 48-pixel Snackbar at translationY 48 (hidden) gives 0, and fully shown at 0 it gives
        // -48. Taking the min with 0 means the child is never moved down.
        child.setTranslationY(Math.min(0.0F, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }
}
