/*
 * Lists key shape options in a RecyclerView; each row previews a top key drawn in that shape and
 * carries a check mark when selected. To render a preview, it briefly swaps the shape and colors
 * in the shared ThemeSelection, points KeyDrawables at it, builds the drawable, then restores the
 * previous values. Clicking a row moves the check mark by rebinding the old and new rows, then
 * reports the new position to the listener if one is set.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.style.shapes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.customkeyboard.ThemeSelection;
import com.dramerio.redrawkeyboard.app.customkeyboard.drawing.KeyDrawables;
import com.dramerio.redrawkeyboard.app.customkeyboard.style.colors.ColorSet;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeController;

import java.util.List;

public class KeySelectAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SelectionState> items;
    private OnItemSelectedListener listener;
    /**
     * Starts from the custom theme controller's icon index and changes only through selectItem.
     */
    private int selectedPosition = CustomThemeController.getInstance().getIconIndex();
    /**
     * Fixed gray palette, so every shape preview is drawn in the same colors whatever colors are
     * currently chosen.
     */
    private static final ColorSet DEFAULT_COLORS = new ColorSet(0xFF757575,0xFF9E9E9E,0xFF616161,0xFFFAFAFA,0xFF212121,0xFFFAFAFA);
    private ThemeSelection state;

    public KeySelectAdapter(Context context, List<SelectionState> items, ThemeSelection state) {
        this.context = context;
        this.items = items;
        this.state = state;
    }

    public KeyViewHolder inflateHolder(ViewGroup parent, int ViewType) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_key, parent, false);
        return new KeyViewHolder(holderView);
    }
    public void bindHolder(final KeyViewHolder holder, int position) {
        SelectionState item = items.get(position);
        SelectionState oldShape = state.shapeSelector;
        ColorSet oldColors = state.colorSelector;

        // preview this shape with the default colors, then restore the current selection
        state.shapeSelector = item;
        state.colorSelector = DEFAULT_COLORS;
        KeyDrawables.setSettings(state);
        // Alpha is static in KeyDrawables, so this also leaves every key drawn later fully opaque
        // until setAlphaPercent is called again.
        KeyDrawables.setAlphaPercent(0);

        Drawable icon = KeyDrawables.createTopKeyDrawable(context);

        holder.keyImage.setImageDrawable(icon);

        // Restoring after the drawable is built keeps the preview intact, because the bitmap is
        // painted when it is created; KeyDrawables still refers to this same state object and sees
        // the restored values from now on.
        state.shapeSelector = oldShape;
        state.colorSelector = oldColors;

        if(selectedPosition == position) {
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkImage.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time rather than the bound position, which
                // may be stale after items move.
                selectItem(holder.getAdapterPosition());
            }
        });
    }
    private void selectItem(int position) {
        int lastPosition = selectedPosition;
        selectedPosition = position;
        // Both the old and the new row are rebound, so the check mark disappears from one and
        // appears on the other.
        notifyItemChanged(lastPosition);
        notifyItemChanged(position);
        if(listener != null) {
            listener.onItemSelected(position);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((KeyViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null? 0 : items.size();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
