/*
 * Supplies DiffUtil with a comparison of two theme lists. A theme keeps its identity through its
 * id and counts as changed only when its updatedAt value differs. A null list is treated as empty.
 */
package com.dramerio.redrawkeyboard.app.main.store.diff;

import android.support.v7.util.DiffUtil;

import com.dramerio.redrawkeyboard.themes.ThemeDescription;

import java.util.List;

public class ThemeDiffCallback extends DiffUtil.Callback {

    private final List<ThemeDescription> oldItems;
    private final List<ThemeDescription> newItems;

    public ThemeDiffCallback(List<ThemeDescription> oldItems,
                             List<ThemeDescription> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems != null ? oldItems.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        final ThemeDescription oldItem = oldItems.get(oldItemPosition);
        final ThemeDescription newItem = newItems.get(newItemPosition);
        return oldItem != null && newItem != null && oldItem.id == newItem.id;
    }

    @Override
    public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
        final ThemeDescription oldItem = oldItems.get(oldItemPosition);
        final ThemeDescription newItem = newItems.get(newItemPosition);
        // For example, an old and a new entry with the same id but updatedAt values 5 and 7 stay
        // in place and are reported as changed, so that row is rebound.
        return oldItem != null && newItem != null
                && oldItem.updatedAt == newItem.updatedAt;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The inherited payload is null, so a changed row is rebound in full rather than
        // partially.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
