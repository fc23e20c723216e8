/*
 * Fills the custom themes list with one card per slot from CustomThemeManager plus a trailing card
 * for buying another slot. Binding asks CustomThemeController whether a slot is empty or selected
 * and picks the card layout from that. Clicks route to openCustomEditor, applyTheme, deleteTheme
 * or purchaseCustomSlot, which call back into the controller and the hosting BillingActivity.
 * appliedView is shared between binding and applyTheme, so that when a new theme is applied the
 * previous applied mark can be hidden without rebinding the list.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.custom;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.BaseStoreAdapter;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeController;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;
import com.dramerio.tmelib.TmeInterstitialCallback;

import java.util.List;

public class CustomThemesAdapter extends BaseStoreAdapter<ThemeDescription> {

    /**
     * Overlay of the card currently bound to the selected slot, or null when no such card is
     * bound; applyTheme hides it before marking the new one.
     */
    private View appliedView;

    public CustomThemesAdapter(BillingActivity activity, List<ThemeDescription> items) {
        super(activity, items);
    }

    @Override
    public android.support.v7.util.DiffUtil.Callback calculateDiff(List<ThemeDescription> oldItems, List<ThemeDescription> newItems) {
        return null;
    }

    @Override
    public void onSyncFinished() {
        // The list is replaced only when it is missing or its size changed, so a sync that leaves
        // the number of slots the same, e.g. 3 before and 3 after, keeps the current items.
        List<ThemeDescription> themes = CustomThemeManager.getInstance().getThemes();
        if (items == null || themes.size() != items.size()) {
            setItems(themes);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_custom, parent, false);
        return new CustomThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof CustomThemeViewHolder) {
            final CustomThemeViewHolder viewHolder = (CustomThemeViewHolder) holder;

            viewHolder.cardDivider.setVisibility(View.VISIBLE);
            // A recycled holder may still be the one appliedView points to; clearing it here stops
            // applyTheme from hiding a card that now shows another slot, and the selected branch
            // below sets it again if this position is still applied.
            if (appliedView == viewHolder.imageOverlay) {
                appliedView = null;
            }

            // The item after the last theme is the button for buying a new custom slot
            if (position == items.size()) {
                viewHolder.imagePreview.setVisibility(View.INVISIBLE);
                viewHolder.imageOverlay.setVisibility(View.VISIBLE);
                viewHolder.imageOverlay.setImageResource(R.drawable.ic_item_themes_add_custom);
                viewHolder.imageOverlay.setBackgroundColor(Color.WHITE);
                viewHolder.textOverlay.setVisibility(View.INVISIBLE);
                viewHolder.layoutTools.setVisibility(View.INVISIBLE);
                viewHolder.layoutCost.setVisibility(View.VISIBLE);
                viewHolder.textName.setVisibility(View.VISIBLE);
                viewHolder.textPrice.setVisibility(View.VISIBLE);
                viewHolder.imageCoins.setVisibility(View.VISIBLE);

                // textPrice shows the number getNextSlotId returns: 0 shows the free label without
                // the coin icon, while any other value, e.g. 2, is printed as "2" next to the
                // coins.
                if (CustomThemeManager.getInstance().getNextSlotId() == 0) {
                    viewHolder.textPrice.setText(activity.getString(R.string.price_free));
                    viewHolder.imageCoins.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.textPrice.setText(Integer.toString(CustomThemeManager.getInstance().getNextSlotId()));
                    viewHolder.imageCoins.setVisibility(View.VISIBLE);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseCustomSlot();
                    }
                });
            } else {
                // For positions below items.size(), the slot's state comes from the controller by
                // position, not from the item itself.
                final ThemeDescription item = items.get(position);
                if (CustomThemeController.getInstance().isSlotEmpty(position)) {
                    viewHolder.imagePreview.setVisibility(View.INVISIBLE);
                    viewHolder.imageOverlay.setVisibility(View.INVISIBLE);
                    viewHolder.textOverlay.setVisibility(View.VISIBLE);
                    viewHolder.layoutTools.setVisibility(View.VISIBLE);
                    viewHolder.imageEdit.setVisibility(View.VISIBLE);
                    viewHolder.imageRemove.setVisibility(View.INVISIBLE);
                    viewHolder.layoutCost.setVisibility(View.INVISIBLE);
                    viewHolder.textPrice.setVisibility(View.INVISIBLE);
                    viewHolder.imageCoins.setVisibility(View.INVISIBLE);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getAdapterPosition is read at click time instead of capturing
                            // position, so the right slot is used even after items above it shift.
                            openCustomEditor(viewHolder.getAdapterPosition());
                        }
                    });
                } else {
                    viewHolder.imagePreview.setVisibility(View.VISIBLE);
                    if (item != null && item.getUri() != null) {
                        // Invalidating the Picasso cache for this URI first makes an edited theme
                        // that keeps the same URI load its new preview instead of the cached one.
                        Picasso.with(holder.itemView.getContext()).invalidate(item.getUri());
                        Picasso.with(holder.itemView.getContext()).load(item.getUri()).into(viewHolder.imagePreview);
                    }
                    viewHolder.textOverlay.setVisibility(View.INVISIBLE);
                    // Here the overlay is the applied mark, so it is visible only for the selected
                    // slot. Its icon and background are reset because the add-slot card may have
                    // used this holder before.
                    viewHolder.imageOverlay.setVisibility(CustomThemeController.getInstance().isSelected(position) ? View.VISIBLE : View.INVISIBLE);
                    viewHolder.imageOverlay.setImageResource(R.drawable.ic_item_themes_applied);
                    viewHolder.imageOverlay.setBackgroundColor(CompatUtils.getColorCompat(activity, R.color.overlay));

                    if (CustomThemeController.getInstance().isSelected(position)) {
                        appliedView = viewHolder.imageOverlay;
                    }

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyTheme(viewHolder.getAdapterPosition(), viewHolder.imageOverlay);
                        }
                    });
                    viewHolder.layoutCost.setVisibility(View.INVISIBLE);
                    viewHolder.layoutTools.setVisibility(View.VISIBLE);
                    viewHolder.imageEdit.setVisibility(View.VISIBLE);
                    viewHolder.imageRemove.setVisibility(View.VISIBLE);

                    viewHolder.imageEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openCustomEditor(viewHolder.getAdapterPosition());
                        }
                    });

                    viewHolder.imageRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteTheme(viewHolder.getAdapterPosition());
                        }
                    });
                }
            }
        }
    }

    /**
     * Selects the slot first and opens CustomActivity only in the callback, so the editor starts
     * with that slot already chosen; the result comes back to the activity with request code 91.
     */
    private void openCustomEditor(int position) {
        CustomThemeController.getInstance().selectSlotThen(position, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity.getBaseContext(), CustomActivity.class);
                activity.startActivityForResult(intent, 91);
            }
        });
    }

    /**
     * Guarded by canAddSlot. The dialog shows getNextSlotId as the cost. On confirmation,
     * runIfCustom takes either the success path, which refreshes the list and opens the editor
     * once the interstitial closes, or the second runnable, which reports too few coins.
     */
    private void purchaseCustomSlot() {
        if (CustomThemeManager.getInstance().canAddSlot()) {
            UiUtils.showPurchaseDialog(activity, R.layout.purchase_text_view, CustomThemeManager.getInstance().getNextSlotId(), activity.getResources().getString(R.string.store_purchase_custom_slot_confirmation_format_start), new Runnable() {
                @Override
                public void run() {
                    CustomThemeController.getInstance().runIfCustom(new Runnable() {
                        @Override
                        public void run() {
                            activity.showInterstitial("after-custom-theme-purchase", new TmeInterstitialCallback() {
                                @Override
                                public void onClosed() {
                                    Intent intent = new Intent(activity.getBaseContext(), CustomActivity.class);
                                    activity.startActivityForResult(intent, 91);
                                }
                            });
                            // Called in the success path itself rather than in onClosed, so the
                            // refresh does not depend on the interstitial being closed.
                            notifyDataSetChanged();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showNotEnoughCoinsDialog(activity);
                        }
                    });
                }
            });
        } else {
            UiUtils.showNotEnoughCoinsDialog(activity);
        }
    }

    /**
     * Applying an already selected slot only shows a snackbar. Otherwise the controller selects
     * the slot, the old appliedView is hidden, and the tapped card's overlay becomes appliedView,
     * revealed in a circle from its centre, e.g. from (100, 60) on a 200 by 120 overlay.
     */
    private void applyTheme(final int position, View view) {
        if (CustomThemeController.getInstance().isSelected(position)) {
            UiUtils.showSnackbar(activity, activity.getString(R.string.themes_snack_already_applied));
        } else {
            CustomThemeController.getInstance().selectSlot(position);

            // appliedView is null when the selected card is off screen or was recycled, so there
            // is nothing to hide then.
            if (appliedView != null) {
                appliedView.setVisibility(View.INVISIBLE);
            }

            appliedView = view;

            UiUtils.circularReveal(view, null, true, view.getWidth() / 2, view.getHeight() / 2, -1L);
            view.setVisibility(View.VISIBLE);

            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showCoinsToolbar();
            }
        }
    }

    /**
     * The selected slot is refused with a snackbar; this method itself does not refresh the list
     * after deleteSlot.
     */
    private void deleteTheme(final int position) {
        if (CustomThemeController.getInstance().isSelected(position)) {
            UiUtils.showSnackbar(activity, activity.getString(R.string.themes_snack_delete_failed));
        } else {
            CustomThemeController.getInstance().deleteSlot(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the add-slot card, so with 3 themes the count is 4 and position 3
        // binds that card.
        return super.getItemCount() + 1;
    }

    @Override
    public void onRewardChanged() {
        // Unlike onSyncFinished, this always replaces the items, whatever their size.
        setItems(CustomThemeManager.getInstance().getThemes());
    }

}
