/*
 * Shows one emoji category as a grid and reports taps to an OnEmojiListener. loadCategory fetches
 * the category's emoji strings from EmojiManager and sets up the grid's spacing, layout manager
 * and an adapter over that list. Only the recents category (-1) registers for EmojiManager data
 * changes, which arrive through onDataChanged and refresh the grid. setListener may run before or
 * after loadCategory, because the click handler reads emojiListener at tap time.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.api.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LayoutEmoji extends RecyclerView implements EmojiManager.DataListener {
    /**
     * The adapter's backing list, set by loadCategory, which must run before the grid binds any
     * item.
     */
    private List<String> emojis;
    private EmojiAdapter.OnEmojiListener emojiListener;

    public LayoutEmoji(Context context) {
        super(context);
    }

    public LayoutEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutEmoji(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadCategory(int category) {
        //Recents categories is the only category that when the database has change apply for refresh the recyclerView
        if (category == -1) {
            EmojiManager.getInstance(getContext()).addListener(this);
        }

        emojis = EmojiManager.getInstance(getContext()).getEmojis(category);

        // A null result becomes an empty list, so getItemCount returns 0 instead of failing.
        if (emojis == null) {
            emojis = new ArrayList<>();
        }

        // Column count, spacing and the tablet flag come from resources, so the grid follows the
        // device configuration.
        int numEmojiCount = getContext().getResources().getInteger(R.integer.num_emoji);
        int emojiSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.emoji_spacing);
        boolean tabletDevice = getContext().getResources().getBoolean(R.bool.is_tablet_device);

        addItemDecoration(new SpacingItemDecoration(numEmojiCount, emojiSpacing, true, tabletDevice));
        // The grid uses the same column count as the spacing decoration, so gaps line up with
        // columns.
        setLayoutManager(new GridLayoutManager(getContext(), numEmojiCount));

        setAdapter(new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindHolder((EmojiViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public EmojiViewHolder createHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_emoticon_string, parent, false);

                EmojiViewHolder holder = new EmojiViewHolder(itemView);

                return holder;
            }

            public void bindHolder(final EmojiViewHolder holder, int position) {
                holder.label.setTextColor(Color.BLACK);
                holder.label.setText(emojis.get(position));
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (emojiListener != null) {
                            // Reads the holder's current adapter position at tap time rather than
                            // the position it was bound at, so taps after list changes pick the
                            // right emoji. NO_POSITION means the holder is no longer bound, and
                            // the tap is ignored.
                            int position = holder.getAdapterPosition();
                            if (position != NO_POSITION) {
                                emojiListener.onEmojiSelected(emojis.get(position));
                            }
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return emojis.size();
            }
        });

        // Tells RecyclerView that content changes never resize the view itself, so it can skip a
        // full relayout on updates.
        setHasFixedSize(true);
    }

    private static class EmojiViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        EmojiViewHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.emoticon_string);
        }
    }

    public void setListener(EmojiAdapter.OnEmojiListener listener) {
        this.emojiListener = listener;
    }

    @Override
    public void onDataChanged() {
        // Rebinds every item from the emojis list; the list reference itself is not reloaded here.
        getAdapter().notifyDataSetChanged();
        invalidate();
        requestLayout();
    }
}
