/*
 * Holds the child views of one custom theme card, found once in the constructor so that
 * CustomThemesAdapter can switch their visibility, text, images and click listeners on every bind
 * without looking them up again.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.custom;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

public class CustomThemeViewHolder extends RecyclerView.ViewHolder {

    public CardView card;
    public ImageView imagePreview;
    /**
     * textOverlay and imageOverlay cover the preview: the adapter uses the text for an empty slot
     * and the image for the applied mark or the add-slot icon.
     */
    public TextView textOverlay;
    public ImageView imageOverlay;
    /**
     * The adapter makes layoutCost, textName, textPrice and imageCoins visible together on the
     * add-slot card.
     */
    public View layoutCost;
    public TextView textName;
    public TextView textPrice;
    public ImageView imageCoins;
    /**
     * layoutTools is shown with imageEdit for every theme slot and with imageRemove only for
     * filled ones.
     */
    public View layoutTools;
    public ImageView imageEdit;
    public ImageView imageRemove;
    public View cardDivider;

    public CustomThemeViewHolder(View itemView) {
        super(itemView);

        card = (CardView) itemView.findViewById(R.id.card);
        imagePreview = (ImageView) itemView.findViewById(R.id.image_preview);
        textOverlay = (TextView) itemView.findViewById(R.id.text_overlay);
        imageOverlay = (ImageView) itemView.findViewById(R.id.image_overlay);
        layoutCost = itemView.findViewById(R.id.layout_cost);
        textName = (TextView) itemView.findViewById(R.id.text_name);
        textPrice = (TextView) itemView.findViewById(R.id.text_price);
        imageCoins = (ImageView) itemView.findViewById(R.id.image_coins);
        layoutTools = itemView.findViewById(R.id.layout_tools);
        imageEdit = (ImageView) itemView.findViewById(R.id.image_edit);
        imageRemove = (ImageView) itemView.findViewById(R.id.image_remove);
        cardDivider = itemView.findViewById(R.id.card_divider);
    }

}
