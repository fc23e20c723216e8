/*
 * Holds the three image views of one color circle, looked up once when the holder is created.
 * ColorAdapter can then set the fill, the check and the outline on each bind without searching the
 * view tree again.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.R;

public class ColorViewHolder extends RecyclerView.ViewHolder {

    public ImageView baseImage;
    public ImageView checkImage;
    public ImageView outlineImage;

    public ColorViewHolder(View itemView) {
        super(itemView);

        baseImage = (ImageView) itemView.findViewById(R.id.image);
        checkImage = (ImageView) itemView.findViewById(com.redraw.keyboard.theme.lovekeyboard20182.R.id.image_check);
        outlineImage = (ImageView) itemView.findViewById(com.redraw.keyboard.theme.lovekeyboard20182.R.id.view_outline);
    }
}
