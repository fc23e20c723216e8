/*
 * Builds a vertical card from three child views created in the constructor: a bold name line, a
 * row of rating stars and the review text, stacked in the order they are added. Each setter only
 * passes its value on to the matching child, so the setters can be called in any order after
 * construction.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A store review card: the reviewer's name, their stars and the review text.
 */
public class PlayStoreReviewView extends LinearLayout {
    private final TextView userName;
    private final FiveStarRatingView stars;
    private final TextView reviewText;

    public PlayStoreReviewView(Context context) {
        this(context, null);
    }

    public PlayStoreReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp converted to pixels for the star row's height; at density 2.0 this is 32 px, while
        // the row's width wraps its content.
        int starHeight = (int) (16 * context.getResources().getDisplayMetrics().density);

        userName = new TextView(context);
        userName.setTypeface(Typeface.DEFAULT_BOLD);
        addView(userName);

        stars = new FiveStarRatingView(context);
        stars.setEnabled(false);
        addView(stars, new LayoutParams(LayoutParams.WRAP_CONTENT, starHeight));

        reviewText = new TextView(context);
        addView(reviewText);
    }

    public void setRating(int rating) {
        stars.setRating(rating);
    }

    public void setUserName(String name) {
        userName.setText(name);
    }

    public void setReviewText(String text) {
        reviewText.setText(text);
    }
}
