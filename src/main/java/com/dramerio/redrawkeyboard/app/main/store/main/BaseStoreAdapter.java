package com.dramerio.redrawkeyboard.app.main.store.main;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.reward.RewardListener;
import com.dramerio.redrawkeyboard.reward.RewardSyncManager;
import com.dramerio.redrawkeyboard.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for store lists
 */
public abstract class BaseStoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RewardListener, RewardSyncManager.SyncListener {

    /**
     * the items of this adapter
     */
    protected List<T> items;

    /**
     * billing activity handy for getting inventory
     */
    protected BillingActivity activity;

    protected boolean isCompact;

    /**
     * Constructor
     */
    public BaseStoreAdapter() {
        // Registers with both singleton managers, so reward and sync events reach this adapter
        // from construction onward.
        DailyRewardManager.getInstance().addListener(this);
        RewardSyncManager.getInstance().addListener(this);
    }

    /**
     * Public constructor
     *
     * @param activity current active activity
     */
    public BaseStoreAdapter(BillingActivity activity) {
        this();
        this.activity = activity;
        this.isCompact = UiUtils.isLargeScreen(activity);
    }

    /**
     * Constructor
     *
     * @param activity current active activity
     * @param items    the items to show
     */
    public BaseStoreAdapter(BillingActivity activity, List<T> items) {
        this(activity);

        // Copies the caller's list, so later changes to that list do not reach the adapter. A null
        // argument gives an empty list.
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        // items stays null after the first two constructors until setItems runs.
        return items == null ? 0 : items.size();
    }

    /**
     * @return the items of the adapter
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Refresh the list
     */
    public void refresh() {
        setItems(items == null ? null : new ArrayList<>(items));
    }

    /**
     * @param items the items to display
     */
    public void setItems(List<T> items) {
        // The diff is built while this.items still holds the old contents, so it must run before
        // the clear below.
        DiffUtil.Callback diffCallback = calculateDiff(this.items, items);
        if (diffCallback == null) {
            replaceItems(items);
            return;
        }

        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        // With a diff callback and null input, the current items are left unchanged.
        if (items == null) {
            return;
        }

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        this.items.clear();
        this.items.addAll(items);
        // Dispatched only after the list is replaced, so the adapter already reports the new
        // count.
        diffResult.dispatchUpdatesTo(this);
    }

    private void replaceItems(List<T> items) {
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }

        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onRewardChanged() {
        // Rebinds every row on any reward change.
        notifyDataSetChanged();
    }

    @Override
    public void onSyncFinished() {

    }

    /**
     * Calculate diff between old and new items
     *
     * @param oldItems old items of the current store adapter
     * @param newItems new items which will replace old items
     * @return the diff callback, or null to replace all items
     */
    public abstract DiffUtil.Callback calculateDiff(List<T> oldItems, List<T> newItems);
}
