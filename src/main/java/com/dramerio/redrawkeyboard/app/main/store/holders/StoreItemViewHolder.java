package com.dramerio.redrawkeyboard.app.main.store.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * View holder for themes or stickers
 */
public class StoreItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * the theme preview image
     */
    public ImageView imagePreview;

    /**
     * the theme name
     */
    public TextView nameText;

    /**
     * the theme price
     */
    public TextView priceText;

    /**
     * the coin image
     */
    public ImageView coinImage;

    /**
     * the check image
     */
    public ImageView checkImage;

    /**
     * Public constructor
     *
     * @param itemView theme root view
     */
    public StoreItemViewHolder(View itemView) {
        // Resolves the preview, name, price, coin and check views once per holder. Any id missing
        // from the layout leaves its field null.
        super(itemView);
        imagePreview = (ImageView) itemView.findViewById(R.id.image_preview);
        nameText = (TextView) itemView.findViewById(R.id.text_name);
        priceText = (TextView) itemView.findViewById(R.id.text_price);
        coinImage = (ImageView) itemView.findViewById(R.id.image_coin);
        checkImage = (ImageView) itemView.findViewById(R.id.image_check);
    }
}
