/*
 * Shows a row of color circles in which one item at a time carries a check mark. Subclasses supply
 * the item type, and through getKeyColor and getTextColor they supply each circle's fill and the
 * tint of its check. A click moves selectedIndex and asks RecyclerView to rebind the old row and
 * the new row. It then reports the new position to the OnColorSelectListener, if one is set.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

import java.util.List;

/**
 * Adapter binding selectable color circles
 * to the corresponding data set
 * @param <T>
 */
public abstract class ColorAdapter<T> extends RecyclerView.Adapter {

    /**
     * The context
     */
    protected Context context;

    /**
     * The currently selected index
     */
    protected int selectedIndex;

    /**
     * The listener attached to this adapter
     */
    protected OnColorSelectListener selectionListener;

    /**
     * The list of args which we will pass
     * to each individual viewholder to display
     */
    protected List<T> items;

    /**
     * The list is kept by reference and no selection is passed in, so selectedIndex starts at the
     * int default of 0. The first item shows the check until the user picks another.
     */
    public ColorAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          return createColorViewHolder(parent, viewType);
     }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches because onCreateViewHolder hands out holders from
        // createColorViewHolder, unless a subclass changes that pairing.
        bindColorViewHolder((ColorViewHolder)holder, position);
    }

    public ColorViewHolder createColorViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(view);
    }

    /**
     * Base implementation for binding common color view holder
     */
    public void bindColorViewHolder(final ColorViewHolder holder, int position) {

        final T item = items.get(position);

        // A white oval is loaded on every bind and then tinted with the item's key color using the
        // SRC mode filter.
        Drawable baseDrawable = context.getResources().getDrawable(R.drawable.oval_white);
        holder.baseImage.setImageDrawable(baseDrawable);
        holder.baseImage.setColorFilter(getKeyColor(item), PorterDuff.Mode.SRC);

        // Both branches set visibility because recycled holders keep whatever state their previous
        // item left. INVISIBLE keeps the check's space in the layout.
        if (selectedIndex == position) {

            holder.checkImage.setVisibility(View.VISIBLE);
            holder.checkImage.setColorFilter(getTextColor(item));

        } else {

            holder.checkImage.setVisibility(View.INVISIBLE);

        }

        // Only position 0 gets the outline, whatever the selection is. GONE takes the outline out
        // of the layout for every other row.
        if (position == 0) {
            holder.outlineImage.setVisibility(View.VISIBLE);
        } else {
            holder.outlineImage.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time,
                // because the bound position can be stale after items move.
                selectPosition(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Performs internal selection change and call back to listener if available
     * @param position The position which is to be selected
     */
    private void selectPosition(int position) {
        // Both rows are notified so the old check is hidden and the new one drawn. Reselecting the
        // current row notifies the same index twice, and the listener still fires.
        final int previousIndex = selectedIndex;
        selectedIndex = position;

        notifyItemChanged(previousIndex);
        notifyItemChanged(position);

        if (selectionListener != null) {
            selectionListener.onColorSelected(position);
        }
    }

    protected abstract int getKeyColor(T item);
    protected abstract int getTextColor(T item);

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    public void setSelectionListener(OnColorSelectListener listener) {
        this.selectionListener = listener;
    }

    public interface OnColorSelectListener {
        void onColorSelected(int position);
    }
}
