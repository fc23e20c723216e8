/*
 * Caches the views of one language row (name, dictionary status, a separator view and the
 * selection checkbox), which the adapter fills and wires on each bind. Only the name gets the
 * medium sans-serif face and 16sp size here.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

public class LanguageViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public TextView dictionaryText;
    public View separator;
    public CheckBox selectedBox;

    public LanguageViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.text_name);
        selectedBox = (CheckBox) itemView.findViewById(R.id.check_selected);
        separator = itemView.findViewById(R.id.view_separator);
        dictionaryText = (TextView) itemView.findViewById(R.id.lang_dic);
        nameText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

}
