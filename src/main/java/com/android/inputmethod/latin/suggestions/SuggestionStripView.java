package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.SuggestedWords;

/**
 * The strip above the keys showing the words the engine suggests; a tapped word goes to the
 * listener, the input method.
 */
public abstract class SuggestionStripView extends RelativeLayout {
    private Listener listener;

    public interface Listener {
        /** pick the suggestion manually */
        void a(SuggestedWords.SuggestedWordInfo info);
    }

    public SuggestionStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    /** Shows the words; isRtl lays the strip out right to left. */
    public abstract void a(SuggestedWords suggestedWords, boolean isRtl);
}
