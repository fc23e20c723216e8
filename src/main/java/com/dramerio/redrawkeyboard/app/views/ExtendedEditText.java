/*
 * An AppCompatEditText with the two constructors needed for code and for inflation from XML, and
 * no behaviour of its own.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The search field's EditText, inflated from layouts.
 */
public class ExtendedEditText extends AppCompatEditText {

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
