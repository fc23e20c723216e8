/*
 * Shows installed stickers and deletes them with an undo window. Tapping delete removes the row at
 * once, keeps the sticker in pendingRemoval and shows a snackbar; the sticker is uninstalled
 * through StickerManager when the snackbar is dismissed with any event other than 1, the action.
 * While a removal is pending, setItems filters that sticker out of refreshed lists so its row does
 * not come back. Starting a second removal first commits the pending one by calling the callback
 * by hand.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers.local;

import android.graphics.PorterDuff;
import android.support.design.widget.Snackbar;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.app.main.store.diff.StickerDiffCallback;
import com.dramerio.redrawkeyboard.app.main.store.main.BaseStoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.holder.InstalledStickerViewHolder;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class InstalledStickerAdapter extends BaseStoreAdapter<InstalledStickerDescription> {

    /**
     * Sticker already removed from items but not yet uninstalled; null when no removal is pending.
     */
    private InstalledStickerDescription pendingRemoval = null;
    private Snackbar undoSnackbar = null;
    private Snackbar.Callback undoCallback = new Snackbar.Callback() {
        // Position of the pending sticker, taken in onShown; -1 sends an undo to a reload of the
        // installed list instead of a reinsert.
        private int pendingIndex = -1;

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
            // Event 1 is the snackbar's action dismissal, the undo.
            if (event == 1) {

                //dismissed through the undo action: keep the sticker
                if (pendingIndex != -1) {
                    // Reinserts at the recorded index: a sticker found at index 2 goes back with
                    // items.add(2, sticker) and notifyItemInserted(2).
                    items.add(pendingIndex, pendingRemoval);
                    pendingRemoval = null;
                    notifyItemInserted(pendingIndex);
                } else {
                    pendingRemoval = null;
                    StickerManager.getInstance().reloadInstalled();
                }
            } else {
                // Every other event, including the event 3 that removeSticker passes by hand,
                // commits the uninstall.
                StickerManager.getInstance().uninstallSticker(pendingRemoval);
                pendingRemoval = null;
            }
            // Reset so the next snackbar starts from "not found".
            pendingIndex = -1;
        }

        @Override
        public void onShown(Snackbar snackbar) {
            super.onShown(snackbar);
            //remember where the pending sticker is in the list

            pendingIndex = items.indexOf(pendingRemoval);
        }
    };

    public InstalledStickerAdapter(BillingActivity activity, List<InstalledStickerDescription> items) {
        super(activity, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_local, viewGroup, false);

        return new InstalledStickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof InstalledStickerViewHolder) {
            InstalledStickerViewHolder viewHolder = (InstalledStickerViewHolder) holder;
            // The sticker is stored on the holder and captured by the click listener, so delete
            // acts on the item bound here.
            InstalledStickerDescription sticker = viewHolder.sticker = items.get(position);
            Picasso.with(holder.itemView.getContext())
                    .load(sticker.path)
                    .placeholder(R.drawable.placeholder)
                    .into(viewHolder.previewImage);
            viewHolder.overlayImage.setVisibility(View.INVISIBLE);
            // Only deletable stickers get a visible delete button.
            viewHolder.deleteButton.setVisibility(viewHolder.sticker.isDeletable() ? View.VISIBLE : View.INVISIBLE);
            viewHolder.nameText.setText(viewHolder.sticker.name);

            int colorInt = CompatUtils.getColorCompat(activity, R.color.backgroundCard);
            viewHolder.detailLayout.setBackgroundColor(colorInt);

            int accentColor = CompatUtils.getColorCompat(activity, R.color.fabAccent);

            viewHolder.deleteButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            viewHolder.overlayImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSticker(sticker);
                }
            });
        }
    }

    @Override
    public DiffUtil.Callback calculateDiff(List<InstalledStickerDescription> oldItems, List<InstalledStickerDescription> newItems) {
        return new StickerDiffCallback(oldItems, newItems);
    }

    @Override
    public void setItems(List<InstalledStickerDescription> result) {
        // indexOf uses equals; e.g. result [A, B, C] with B pending gives super.setItems([A, C]).
        // The caller's list is copied, not changed.
        int idx = pendingRemoval == null ? -1 : result.indexOf(pendingRemoval);
        if (idx != -1) {
            List<InstalledStickerDescription> descriptions = new ArrayList<>(result);
            descriptions.remove(idx);
            super.setItems(descriptions);
        } else {
            super.setItems(result);
        }

    }

    private void removeSticker(InstalledStickerDescription sticker) {
        // Ignores a second tap on the sticker already pending and on a sticker no longer in items.
        if (sticker.equals(pendingRemoval) || items.indexOf(sticker) == -1) {
            return;
        }
        //if removal of the sticker is in pending state.
        if (this.undoSnackbar != null) {
            // Detaching the callback keeps the old snackbar from firing it again; the manual call
            // with event 3 then uninstalls the previous sticker before pendingRemoval is
            // overwritten.
            this.undoSnackbar.setCallback((Snackbar.Callback) null);
            //fire the callback manually
            this.undoCallback.onDismissed(undoSnackbar, 3);
        }
        pendingRemoval = sticker;
        // The index is taken before the removal because notifyItemRemoved needs the old position.
        int idx = items.indexOf(pendingRemoval);
        items.remove(pendingRemoval);
        notifyItemRemoved(idx);
        undoSnackbar = UiUtils.createSnackbar(activity, activity.getString(R.string.stickers_snack_delete_successful));
        undoSnackbar.setAction(activity.getString(R.string.themes_snack_action_delete_undo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //the undo is handled by undoCallback when the snackbar is dismissed.
            }
        })
                .setCallback(undoCallback)
                .show();
    }
}
