/*
 * Fills a suggestion strip from a SuggestedWords list, using word and divider views that the
 * caller creates and passes in. The theme set through the one-argument a decides text colours;
 * while it is null, the word views keep whatever colour they already have. The four-argument a
 * only adds views to the strip and never removes any.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.SuggestedWords;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;

/**
 * Puts the suggested words into a strip: one word view each, a divider between two, every word
 * view tagged with its index so a tap finds its word.
 */
public class SuggestionStripLayoutHelper {
    private final ArrayList<TextView> wordViews;
    private final ArrayList<View> dividerViews;
    private KeyboardThemeResources theme;

    public SuggestionStripLayoutHelper(Context context, AttributeSet attrs, int defStyle,
                                       ArrayList<TextView> wordViews, ArrayList<View> dividerViews,
                                       ArrayList<TextView> infoViews) {
        this.wordViews = wordViews;
        this.dividerViews = dividerViews;
    }

    public void a(KeyboardThemeResources theme) {
        this.theme = theme;
    }

    /** Returns the number of words laid out; the auto-correction gets the accent colour. */
    public int a(Context context, SuggestedWords words, ViewGroup strip, ViewGroup placer) {
        // Shows at most as many words as there are word views, so 7 suggestions and 5 views give
        // 5; a null list shows none and returns 0.
        int count = words == null ? 0 : Math.min(words.c(), wordViews.size());
        // One density-independent pixel, rounded: 1 px at density 1.0, 3 px at 2.75.
        int dividerWidth = Math.round(context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // Dividers go only between words, so n words take n-1 dividers; divider i sits just
            // before word i, which means index 0 of the divider list is never taken.
            if (i > 0) {
                strip.addView(dividerViews.get(i), new LinearLayout.LayoutParams(dividerWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView view = wordViews.get(i);
            view.setText(words.b(i));
            // The tag is the word's index in the SuggestedWords, so a tap handler can map the view
            // back to its word.
            view.setTag(i);
            view.setGravity(Gravity.CENTER);
            if (theme != null) {
                // Index 1 gets the accent colour only when words.c is set; every other word uses
                // the theme's text colour.
                view.setTextColor(words.c && i == 1 ? theme.colorPalette.accentColor : theme.sized.textColor);
            }
            strip.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return count;
    }
}
