/*
 * Holds the title TextView of a section header row in the language list, and gives it a medium
 * sans-serif face at 16sp once, when the row is created.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView titleText;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.text_title);
        titleText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

}
