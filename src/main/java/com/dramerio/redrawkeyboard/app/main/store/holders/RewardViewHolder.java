package com.dramerio.redrawkeyboard.app.main.store.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;

/**
 * View holder for the reward option
 */
public class RewardViewHolder extends RecyclerView.ViewHolder {

    /**
     * the preview image of the reward
     */
    public ImageView imagePreview;

    /**
     * the play image
     */
    public ImageView playImage;

    /**
     * name of reward
     */
    public TextView nameText;

    /**
     * circle loader
     */
    public ProgressWheel progressWheel;

    /**
     * Public constructor
     *
     * @param itemView store item view
     */
    public RewardViewHolder(View itemView) {
        // Resolves the reward views once. pw_load_reward must be a ProgressWheel in the layout, or
        // the cast throws ClassCastException when the holder is created.
        super(itemView);
        imagePreview = (ImageView) itemView.findViewById(R.id.image_preview);
        playImage = (ImageView) itemView.findViewById(R.id.image_play);
        nameText = (TextView) itemView.findViewById(R.id.text_name);
        progressWheel = (ProgressWheel) itemView.findViewById(R.id.pw_load_reward);
    }
}
