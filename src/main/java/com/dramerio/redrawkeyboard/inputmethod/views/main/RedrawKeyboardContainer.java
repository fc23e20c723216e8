/*
 * A LinearLayout that paints the theme's background behind its children on every draw. It keeps
 * redrawing each frame while that background is an animated ThemeBackgroundDrawable or a
 * GifDrawable.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;

import pl.droidsonroids.gif.GifDrawable;

public class RedrawKeyboardContainer extends LinearLayout {

    private KeyboardThemeResources theme;

    public RedrawKeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs, R.style.KeyboardContainer);
    }

    public RedrawKeyboardContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        this.theme = theme;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Edit mode fills a solid color and returns because no theme exists there. Otherwise
        // setKeyboardTheme must be called before the first draw, since theme.background is used
        // directly.
        if (isInEditMode()) {
            canvas.drawColor(0xFFE55525);
            return;
        }

        // The background is drawn first so the children paint over it in super.dispatchDraw.
        // Calling invalidate from inside the draw schedules the next frame, which keeps animated
        // backgrounds moving.
        drawBackground(canvas);

        // Keep redrawing while the background is animated
        if((theme.background instanceof ThemeBackgroundDrawable && ((ThemeBackgroundDrawable)theme.background).isAnimated()) ||
                theme.background instanceof GifDrawable)
            invalidate();

        super.dispatchDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // Bounds are reset to the current size on every draw, so the background follows layout
        // changes.
        theme.background.setBounds(0,0, getWidth(), getHeight());
        theme.background.draw(canvas);
    }
}
