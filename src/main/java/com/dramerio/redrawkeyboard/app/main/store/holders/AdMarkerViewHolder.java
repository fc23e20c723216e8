package com.dramerio.redrawkeyboard.app.main.store.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * View holder for themes
 */
public class AdMarkerViewHolder extends RecyclerView.ViewHolder {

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
     * the ads marker image
     */
    public ImageView adsMarker;

    /**
     * Public constructor
     *
     * @param itemView theme root view
     */
    public AdMarkerViewHolder(View itemView) {
        // Same lookups as StoreItemViewHolder plus the ads marker. The layout used with this
        // holder needs all six ids, or the matching field stays null.
        super(itemView);
        imagePreview = (ImageView) itemView.findViewById(R.id.image_preview);
        nameText = (TextView) itemView.findViewById(R.id.text_name);
        priceText = (TextView) itemView.findViewById(R.id.text_price);
        coinImage = (ImageView) itemView.findViewById(R.id.image_coin);
        checkImage = (ImageView) itemView.findViewById(R.id.image_check);
        adsMarker = (ImageView) itemView.findViewById(R.id.ads_marker);
    }
}
