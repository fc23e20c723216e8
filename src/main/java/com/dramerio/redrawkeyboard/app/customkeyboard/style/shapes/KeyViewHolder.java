/*
 * Holds one key option row and looks up its preview image and check mark image once at creation,
 * so KeySelectAdapter can set the image and toggle the check on each bind.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.style.shapes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

public class KeyViewHolder extends RecyclerView.ViewHolder {

    public ImageView keyImage;
    public ImageView checkImage;


    public KeyViewHolder(View itemView) {
        super(itemView);

        keyImage = (ImageView) itemView.findViewById(R.id.image_key);
        checkImage = (ImageView) itemView.findViewById(R.id.image_check);
    }
}
