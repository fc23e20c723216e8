/*
 * Applies the custom_preference layout to a switch preference in every constructor, so each
 * construction path gets the same row. On each bind, it restyles the title as 16sp medium
 * sans-serif with no margins or padding.
 */
package com.dramerio.redrawkeyboard.app.main.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

public class MySwitchPreferenceCompat extends SwitchPreferenceCompat {

    public MySwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.custom_preference);
    }

    public MySwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.custom_preference);
    }

    public MySwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.custom_preference);
     }

    public MySwitchPreferenceCompat(Context context) {
        super(context);
        setLayoutResource(R.layout.custom_preference);
     }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The base class binds first, so the title text is in place before restyling. The restyle
        // repeats on every bind because row views are reused.
        super.onBindViewHolder(holder);

        // The layout must contain a view with android's title id whose parent is a RelativeLayout;
        // otherwise the cast or the margin update fails.
        TextView title = (TextView) holder.itemView.findViewById(android.R.id.title);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        RelativeLayout.LayoutParams relativeParams  = (RelativeLayout.LayoutParams)title.getLayoutParams();
        relativeParams.setMargins(0, 0, 0, 0);
        title.setLayoutParams(relativeParams);
        title.setPadding(0,0,0,0);
     }
}
