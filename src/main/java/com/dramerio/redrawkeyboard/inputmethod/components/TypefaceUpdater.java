/*
 * Keeps the input view's typeface in line with FontManager. It is subscribed to font changes from
 * onCreate to onDestroy, and it forces an update at each start of input and on font events that
 * report a change. If a forced update finds no input view, a flag is set so the next call, forced
 * or not, applies the typeface.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.graphics.Typeface;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;

public class TypefaceUpdater extends InputComponent implements FontManager.FontChangeListener
{
    private boolean needsTypefaceUpdate = true;

    public TypefaceUpdater(RedrawInputMethodService service)
    {
        super(service);
    }

    @Override
    public void onCreate()
    {
        FontManager.get().addListener(this);
    }

    @Override
    public void onDestroy()
    {
        FontManager.get().removeListener(this);
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting)
    {
        updateTypeface(true);
    }

    @Override
    public void onFontApplied(boolean changed, int pos, int previousFontId)
    {
        updateTypeface(changed);
    }

    private RedrawInputView getInputView()
    {
        return getService().getKeyboard().getInputView();
    }

    private void updateTypeface(boolean force)
    {
        RedrawInputView inputView = getInputView();

        boolean applied = false;

        if (inputView != null && (needsTypefaceUpdate || force))
        {
            Typeface typeface = FontManager.get().getTypeface();
            inputView.setTypeface(typeface);
            needsTypefaceUpdate = false;
            applied = true;
        }

        // For example, onStartInput with no input view sets the flag, and a later
        // onFontApplied(false, ...) then applies the typeface even though changed is false.
        if (!applied && force) needsTypefaceUpdate = true;
    }
}
