/*
 * Shows one installed sticker pack as a grid of 4 columns. loadPosition takes the pack's
 * description and its Sticker from the same index of two StickerManager lists, then gives the view
 * an adapter with one 80 dp image cell per frame. A tap passes the Sticker and the tapped frame
 * index to the listener set with setListener.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.Sticker;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

/**
 * A grid of the frames of one installed sticker pack; a tapped frame goes to the listener.
 */
public class LayoutSticker extends RecyclerView {
    private static final int COLUMNS = 4;

    private EmojiAdapter.OnStickerListener stickerListener;
    private InstalledStickerDescription description;

    public LayoutSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the pack at this index of the installed packs. */
    public void loadPosition(int position) {
        // The same index is used in both StickerManager lists, so they must stay in the same
        // order.
        description = StickerManager.getInstance().getInstalledStickers().get(position);
        final Sticker sticker = StickerManager.getInstance().getStickers().get(position);
        final int size = (int) (80 * getResources().getDisplayMetrics().density);
        setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        setAdapter(new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView view = new ImageView(parent.getContext());
                // Cell height is fixed at 80 dp, and the width comes from the grid column.
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, size));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return new ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageDrawable(sticker.getDrawable(position));
                // The listener field is read at click time, so setListener still takes effect if
                // it is called after loadPosition.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because the holder may have been
                        // rebound since it was bound. NO_POSITION, reported during a layout
                        // change, is ignored.
                        int frame = holder.getAdapterPosition();
                        if (stickerListener != null && frame != NO_POSITION) {
                            stickerListener.onStickerSelected(sticker, frame);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return sticker.getFrameCount();
            }
        });
    }

    public void setListener(EmojiAdapter.OnStickerListener listener) {
        this.stickerListener = listener;
    }

    public InstalledStickerDescription getDescription() {
        return description;
    }
}
