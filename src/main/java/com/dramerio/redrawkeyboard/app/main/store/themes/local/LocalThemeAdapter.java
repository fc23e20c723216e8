/*
 * Lists installed themes from ThemeManager; tapping a row applies its theme, and the delete button
 * removes a theme with an undo snackbar. selectedHolder keeps the overlay image on the row of the
 * applied theme. Deletion is deferred: the row leaves the adapter list when the snackbar appears,
 * and ThemeManager removes the theme only when the snackbar is dismissed without undo. Until then
 * removedTheme lets setItems keep that theme out of any list pushed in meanwhile.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.local;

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
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.diff.ThemeDiffCallback;
import com.dramerio.redrawkeyboard.app.main.store.main.BaseStoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.holder.ThemeViewHolder;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalThemeAdapter extends BaseStoreAdapter<ThemeDescription>
{
    /**
     * Holder whose overlay is visible; setSelectedHolder keeps at most one holder in that state.
     */
    private ThemeViewHolder selectedHolder = null;

    // Used to detect undo
    private ThemeDescription removedTheme = null;

    // One and only snack
    private Snackbar snackbar = null;

    public LocalThemeAdapter(BillingActivity activity, List<ThemeDescription> items)
    {
        super(activity, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType)
    {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_local, group, false);
        return new ThemeViewHolder(view);
    }

    /**
     * Hides the old holder's overlay before showing the new one; passing null just clears the
     * selection.
     */
    protected void setSelectedHolder(ThemeViewHolder newSelectedHolder)
    {
        if (selectedHolder != null) // Remove old selected is exists
        {
            // Turn off old overlay
            selectedHolder.overlayImage.setVisibility(View.INVISIBLE);
        }

        // Update selected
        selectedHolder = newSelectedHolder;

        if (selectedHolder != null) // Apply new selected if exists
        {
            // Turn on overlay
            selectedHolder.overlayImage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        // Holders of other types get only the base binding.
        if (!(holder instanceof ThemeViewHolder))
            return;

        final ThemeViewHolder viewHolder = (ThemeViewHolder) holder;

        // Get item
        final ThemeDescription theme = items.get(position);

        // Stored on the holder so the click handlers and setItems read the theme this recycled
        // holder shows now.
        viewHolder.theme = theme;

        if (theme.getUri() != null)
        {
            // Drop cached preview image
            Picasso.with(holder.itemView.getContext())
                    .invalidate(theme.getUri());
        }

        Picasso.with(holder.itemView.getContext())
                .load(theme.getUri())
                .into(viewHolder.previewImage);

        // Turn on overlay image if same theme
        viewHolder.overlayImage.setVisibility(isCurrentTheme(theme) ? View.VISIBLE : View.INVISIBLE);

        // Toggle delete button
        viewHolder.deleteButton.setVisibility(theme.isLocked() ? View.VISIBLE : View.INVISIBLE);

        if (isCurrentTheme(theme)) // Select holder as current
        {
            // Moving the selection here also hides the overlay on a holder that showed the current
            // theme earlier.
            setSelectedHolder(viewHolder);
        }

        viewHolder.nameText.setText(theme.name);

        int backgroundColor = CompatUtils.getColorCompat(activity, R.color.backgroundCard);
        viewHolder.detailLayout.setBackgroundColor(backgroundColor);

        int accentColor = CompatUtils.getColorCompat(activity, R.color.fabAccent);
        viewHolder.deleteButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        viewHolder.overlayImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        // Listeners are set on every bind so each one acts on this holder and the theme it holds
        // at click time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                applyTheme(viewHolder);
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteTheme(viewHolder);
            }
        });

    }

    @Override
    public DiffUtil.Callback calculateDiff(List<ThemeDescription> oldItems, List<ThemeDescription> items)
    {
        return new ThemeDiffCallback(oldItems, items);
    }

    @Override
    public void setItems(List<ThemeDescription> list)
    {
        // A selected holder that no longer shows the current theme loses its overlay before the
        // new list is bound.
        if (selectedHolder != null)
        {
            // Remove selected if not the same theme as current
            if (!isCurrentTheme(selectedHolder.theme))
                setSelectedHolder(null);
        }

        // Find removed index
        int removeIndex = removedTheme == null ? -1 : list.indexOf(removedTheme);

        boolean removeHandled = removeIndex != -1;
        if (!removeHandled) // Call super if not removing
        {
            super.setItems(list);
        } else // Else remove index from list
        {
            // Copied so the caller's list is left as it is; e.g. [A, B, C] with B pending gives
            // [A, C] to the base adapter.
            List<ThemeDescription> newList = new ArrayList<>(list);
            newList.remove(removeIndex);
            super.setItems(newList);
        }
    }

    /******************************************************************************/
    /****************************** Theme Applying ********************************/
    /******************************************************************************/

    private void applyTheme(ThemeViewHolder viewHolder)
    {
        if (isCurrentTheme(viewHolder.theme)) // Do nothing if already applied
        {
            // Let user know
            String message = activity.getString(R.string.themes_snack_already_applied);
            UiUtils.showSnackbar(activity, message);

            return;
        }

        // Notify callbacks
        ThemeManager.getInstance().notifyUpdateCallbacks();

        // Select theme
        boolean selectSuccessful = ThemeManager.getInstance().selectTheme(viewHolder.theme);

        if (!selectSuccessful) // Stop if select failed
            return;

        // Select item
        setSelectedHolder(viewHolder);

        // The reveal starts at the overlay's center, e.g. a 200x300 overlay reveals from (100,
        // 150).
        View overlayImage = viewHolder.overlayImage;

        // Circular reveal overlay image
        UiUtils.circularReveal(overlayImage, null, true,
                overlayImage.getWidth() / 2, overlayImage.getHeight() / 2,
                -1L);

        overlayImage.setVisibility(View.VISIBLE);

        // Update coins
        if (activity instanceof MainActivity)
        {
            ((MainActivity) activity).onRewardChanged();
        }
    }

    /******************************************************************************/
    /******************************** Theme Deleting ******************************/
    /******************************************************************************/

    private void deleteTheme(ThemeViewHolder holder)
    {
        // The current theme is never deleted; only a snackbar is shown.
        if (isCurrentTheme(holder.theme)) // Can't delete the current theme
        {
            String message = activity.getString(R.string.themes_snack_delete_failed);
            UiUtils.showSnackbar(activity, message);
            return;
        }

        // Finish the previous pending delete
        if (snackbar != null)
        {
            // The shared callback is detached from the old snackbar and its commit path run by
            // hand, so the old theme is removed from ThemeManager before removedTheme is replaced
            // and the old snackbar's own dismissal adds nothing.
            snackbar.setCallback((Snackbar.Callback) null);
            undoCallback.onDismissed(snackbar, Snackbar.Callback.DISMISS_EVENT_MANUAL);
        }

        // Update removed holder
        removedTheme = holder.theme;

        // Create snack bar for undo
        String message = activity.getString(R.string.themes_snack_delete_successful);
        snackbar = UiUtils.createSnackbar(activity, message);

        String actionMessage = activity.getString(R.string.themes_snack_action_delete_undo);
        // Snackbar shows the action button only with a listener; the tap dismisses the snackbar
        // with DISMISS_EVENT_ACTION.
        snackbar.setAction(actionMessage, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Intentionally leave blank, undo is handled in callback.
            }
        });

        // Add callback
        snackbar.setCallback(undoCallback);

        // Show snackbar
        snackbar.show();
    }

    /**
     * One callback serves every delete; removedIndex carries the row position from onShown to
     * onDismissed.
     */
    private Snackbar.Callback undoCallback = new Snackbar.Callback()
    {
        // Row index the pending theme had before it was hidden; -1 when no delete is pending.
        private int removedIndex = -1;

        @Override
        public void onDismissed(Snackbar snackbar, int event)
        {
            super.onDismissed(snackbar, event);

            // Undo puts the theme back at its old index, e.g. [A, C] with index 1 becomes [A, B,
            // C].
            if (event == Snackbar.Callback.DISMISS_EVENT_ACTION) // Undo was hit
            {
                // Re-add theme
                items.add(removedIndex, removedTheme);
                removedTheme = null;

                // Alert item inserted
                notifyItemInserted(removedIndex);
            } else // Successfully deleted
            {
                // Remove theme
                ThemeManager.getInstance().removeTheme(removedTheme);
                removedTheme = null;
            }

            // Reset removed index
            removedIndex = -1;
        }

        @Override
        public void onShown(Snackbar snackbar)
        {
            super.onShown(snackbar);

            // Retrieve index
            removedIndex = items.indexOf(removedTheme);

            // Remove item
            items.remove(removedTheme);

            notifyItemRemoved(removedIndex);
        }

    };

    /******************************************************************************/
    /********************************** Helpers ***********************************/
    /******************************************************************************/

    private boolean isCurrentTheme(ThemeDescription viewHolderTheme)
    {
        // False when ThemeManager has no current theme.
        ThemeDescription currentTheme = ThemeManager.getInstance().getCurrentTheme();
        return currentTheme != null && currentTheme.equals(viewHolderTheme);
    }

}
