/*
 * Supplies DiffUtil with a comparison of two installed-sticker lists so that a list adapter
 * updates only the rows that changed. Stickers are matched by id and count as unchanged when their
 * names are equal. Either list may be null and is then treated as empty.
 */
package com.dramerio.redrawkeyboard.app.main.store.diff;

import android.support.v7.util.DiffUtil;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;

import java.util.List;

public class StickerDiffCallback extends DiffUtil.Callback {

    private final List<InstalledStickerDescription> oldItems;
    private final List<InstalledStickerDescription> newItems;

    public StickerDiffCallback(List<InstalledStickerDescription> oldItems,
                               List<InstalledStickerDescription> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        // A null list reports size 0, so DiffUtil never asks for a position in it, and the get
        // calls below stay in range.
        return oldItems != null ? oldItems.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        final InstalledStickerDescription oldItem = oldItems.get(oldItemPosition);
        final InstalledStickerDescription newItem = newItems.get(newItemPosition);
        // A null entry never matches anything, so it shows up as a removal plus an insertion
        // rather than a move.
        return oldItem != null && newItem != null && oldItem.id == newItem.id;
    }

    @Override
    public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
        final InstalledStickerDescription oldItem = oldItems.get(oldItemPosition);
        final InstalledStickerDescription newItem = newItems.get(newItemPosition);
        return oldItem != null && newItem != null
                && oldItem.name.equals(newItem.name);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
