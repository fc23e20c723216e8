/*
 * Holds the views of one native ad row, looking each one up by id once when the holder is built,
 * so an adapter can fill them directly on every bind.
 */
package com.dramerio.redrawkeyboard.app.main.store.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * Ad view holder.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    public final MediaView cover;

    public final ImageView icon;

    public final TextView title;

    public final TextView description;

    public final Button callToAction;

    public final ViewGroup adChoicesContainer;

    public AdViewHolder(View itemView) {
        super(itemView);

        // Each cast assumes the row layout uses that widget type for the id: a mismatch throws
        // ClassCastException here, and an id absent from the layout leaves the field null.
        cover = (MediaView) itemView.findViewById(R.id.cover);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        description = (TextView) itemView.findViewById(R.id.description);
        callToAction = (Button) itemView.findViewById(R.id.call_to_action);
        adChoicesContainer = (ViewGroup) itemView.findViewById(R.id.ad_choices_container);
    }
}
