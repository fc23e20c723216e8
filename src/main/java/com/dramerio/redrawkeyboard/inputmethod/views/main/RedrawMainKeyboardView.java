/*
 * Inflates the main input layout into this frame and keeps its menu button so callers can set a
 * click listener on it. Both constructors use the same inflation. setMenuButtonClickListener has
 * no null check, so the layout must contain R.id.menu_button.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

public class RedrawMainKeyboardView extends FrameLayout {

    private View menuButton;

    public RedrawMainKeyboardView(Context context) {
        super(context);

        initView(context);
    }

    public RedrawMainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public void setMenuButtonClickListener(OnClickListener listener) {
        menuButton.setOnClickListener(listener);
    }

    private void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.kbd_main_input_view, this);

        menuButton = findViewById(R.id.menu_button);
    }

}
