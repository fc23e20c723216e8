// Stand-in for CircularReveal's ViewAnimationUtils (ozodrukh CircularReveal, not served): builds
// the reveal with the platform's circular reveal animator.
package io.codetail.animation;

import android.view.View;

public class ViewAnimationUtils {
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(view,
                centerX, centerY, startRadius, endRadius));
    }
}
