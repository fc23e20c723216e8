package com.dramerio.redrawkeyboard.app.main.store.holders;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * View holder for themes
 */
public class ThemeViewHolder extends RecyclerView.ViewHolder {

    /**
     * the root view
     */
    public View root;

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
     * the overlay image
     */
    public ImageView overlayImage;

    /**
     * the sound menu
     */
    public View soundMenu;

    /**
     * Looked up by fab_play like the other views, so it is null in layouts that have no view with
     * that id.
     */
    public FloatingActionButton playFab;

    public FloatingActionButton downloadFab;

    /**
     * Public constructor
     *
     * @param itemView theme root view
     */
    public ThemeViewHolder(View itemView) {
        // All views are resolved once here so binding never searches the tree again. The fields
        // are not final, so code outside may reassign them.
        super(itemView);
        // root is found by id inside itemView, so it can be a child view rather than itemView
        // itself.
        root = itemView.findViewById(R.id.root);
        imagePreview = (ImageView) itemView.findViewById(R.id.image_preview);
        nameText = (TextView) itemView.findViewById(R.id.text_name);
        priceText = (TextView) itemView.findViewById(R.id.text_price);
        coinImage = (ImageView) itemView.findViewById(R.id.image_coin);
        checkImage = (ImageView) itemView.findViewById(R.id.image_check);
        overlayImage = (ImageView) itemView.findViewById(R.id.image_overlay);
        soundMenu = itemView.findViewById(R.id.sound_menu);
        playFab = (FloatingActionButton) itemView.findViewById(R.id.fab_play);
        downloadFab = (FloatingActionButton) itemView.findViewById(R.id.fab_download);
    }
}
