package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An EditText that tells a listener when Back is pressed while the keyboard is up.
 */
public class CustomEditText extends AppCompatEditText {
    private Runnable backKeyListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null removes the listener.
     */
    public void setBackKeyListener(Runnable backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backKeyListener != null) {
            backKeyListener.run();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
