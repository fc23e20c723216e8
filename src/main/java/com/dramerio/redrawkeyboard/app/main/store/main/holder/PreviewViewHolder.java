/*
 * RecyclerView holder that looks up the shared preview card views once, in its constructor, so
 * bind code can reuse them without further findViewById calls. Item layouts without a name text,
 * delete button or card leave those fields null, so callers must check them before use. The theme
 * and sticker holders extend it with a field for their model.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.holder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * Container for an image only preview.
 */

public class PreviewViewHolder extends RecyclerView.ViewHolder {

    public ImageView previewImage;
    public ImageView overlayImage;
    public View detailLayout;
    public TextView nameText; // may be null
    public ImageView deleteButton; // may be null
    public CardView cardView; // may be null

    public PreviewViewHolder(View v) {
        super(v);
        previewImage = (ImageView) v.findViewById(R.id.image_preview);
        overlayImage = (ImageView) v.findViewById(R.id.image_overlay);
        detailLayout = v.findViewById(R.id.layout_detail);
        nameText = (TextView) v.findViewById(R.id.text_name);
        deleteButton = (ImageView) v.findViewById(R.id.image_delete);
        cardView = (CardView) v.findViewById(R.id.card);
    }

}
