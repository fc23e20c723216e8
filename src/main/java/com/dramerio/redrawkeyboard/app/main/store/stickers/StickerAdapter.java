/*
 * Shows the online sticker store as a grid of sticker cards, with Facebook native ads placed among
 * them. A ListItem holds either a sticker or an ad, and its view type (0 or 1) picks both the
 * holder created and the bind path. setItems rebuilds the list, putting in fresh ads for the
 * online source, and the base adapter diffs old and new lists with StickerDiffCallback. A click on
 * a card opens the details screen with shared-element transitions and records clickedPosition for
 * the owning fragment. onSyncFinished and the ad-load listener both refresh the list when outside
 * state changes.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityStickers;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.holders.AdViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.holders.StoreItemViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.main.BaseStoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.LollipopUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerAdapter extends BaseStoreAdapter<StickerAdapter.ListItem> {

    /**
     * Adapter position of the last card that opened details, or -1 before any click; the fragment
     * reads it on resume to rebind that card.
     */
    protected int clickedPosition = -1;

    private final String sourceType;

    public StickerAdapter(@NonNull String sourceType,
                          @NonNull MainActivity mainActivity, @Nullable List<ListItem> items) {
        super(mainActivity, items);
        // Only the online source listens for ad loads. Field initializers run after super()
        // returns, so adListener is already set at this point.
        if ("timmy".equals("timmy") && "STICKER_ONLINE".equals(sourceType)) {
            mainActivity.addAdListener(adListener);
        }

        this.sourceType = sourceType;
    }

    public StickerAdapter(@NonNull String sourceType, @NonNull MainActivity mainActivity) {
        this(sourceType, mainActivity, null);
    }

    @Override
    public int getItemViewType(int position) {
        // With no items there is nothing to look up, so the sticker type is reported.
        if (items == null || items.isEmpty()) {
            return 0;
        }

        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType)  {
            case 0: // item
                return new StoreItemViewHolder(inflater.inflate(R.layout.sticker_item_view_online,
                        parent, false));
            case 1: // native ad item
                return new AdViewHolder(inflater.inflate(R.layout.view_native_ad,
                        parent, false));
        }
        // Only types 0 and 1 exist, as produced by ListItem.getViewType.
        throw new IllegalArgumentException();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The holder cast below depends on onCreateViewHolder having built the holder for this
        // same view type.
        ListItem listItem = items.get(position);
        if (listItem.getViewType() == 0) {
            bindStickerItem(listItem.getSticker(), (StoreItemViewHolder) holder, position);
        } else if (listItem.getViewType() == 1) {
            bindNativeAd((AdViewHolder)holder, listItem.getNativeAd());
        } else {
            throw new IllegalStateException();
        }
    }

    private void bindStickerItem(StoreItem item, StoreItemViewHolder holder, int position) {
        holder.nameText.setText(item.name);


        // Purchased cards show only the check mark. INVISIBLE keeps the price and coin space so
        // the layout does not shift.
        if (item.isPurchased) {
            holder.priceText.setVisibility(View.INVISIBLE);
            holder.coinImage.setVisibility(View.INVISIBLE);
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.coinImage.setVisibility(View.VISIBLE);
            holder.checkImage.setVisibility(View.INVISIBLE);
            holder.priceText.setVisibility(View.VISIBLE);
            // A positive cost is shown as a number beside the coin. A cost of 0 or less shows the
            // free label and removes the coin with GONE.
            if (item.cost > 0) {
                holder.priceText.setText(String.valueOf(item.cost));
            } else {
                holder.priceText.setText(activity.getString(R.string.price_free));
                holder.coinImage.setVisibility(View.GONE);
            }
        }

        holder.imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(holder.itemView.getContext()).load(item.lowResPreviewUri).into(holder.imagePreview);

        // Names are unique per bound position, e.g. position 3 gives "theme_animation3" and
        // "title_animation3", so the details screen can match the shared views.
        final String themeTransition = "theme_animation" + position;
        final String titleTransition = "title_animation" + position;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details need the network, so offline taps show an error dialog instead. The
                // current adapter position is read at click time, not the position captured at
                // bind.
                if (!AppUtils.isNetworkConnected(activity)) {
                    UiUtils.showNetworkErrorDialog((Context) activity);
                    return;
                }
                openDetails(item, v, holder.getAdapterPosition(), themeTransition, titleTransition);
            }
        });

        LollipopUtils.setTransitionName(holder.imagePreview, themeTransition);
        LollipopUtils.setTransitionName(holder.nameText, titleTransition);
    }

    /**
     * Fills a recycled ad holder from one NativeAd and registers only the cover and call-to-action
     * views as clickable for the ad.
     */
    private void bindNativeAd(AdViewHolder holder, NativeAd ad) {
        holder.title.setText(ad.getAdTitle());
        holder.description.setText(ad.getAdBody());
        holder.cover.setNativeAd(ad);
        holder.callToAction.setText(ad.getAdCallToAction());

        View adOpt = new AdChoicesView(activity, ad);
        // Holders are reused, so the old AdChoices view is removed first; otherwise each bind
        // would add another one.
        holder.adChoicesContainer.removeAllViews();
        holder.adChoicesContainer.addView(adOpt);

        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.icon);

        ad.registerViewForInteraction(holder.itemView, Arrays.<View>asList(holder.cover, holder.callToAction));
    }

    /**
     * Re-checks each sticker's purchase state against DailyRewardManager and updates the StoreItem
     * objects in place. Ads are skipped. The list is refreshed only if at least one flag flipped.
     */
    @Override
    public void onSyncFinished() {
        if (items == null) {
            return;
        }

        boolean anyChanged = false;
        for (ListItem listItem : items) {
            if (listItem.getViewType() != 0) {
                continue;
            }

            StoreItem item = listItem.getSticker();
            boolean isPurchased = DailyRewardManager.getInstance().isPurchased(item.id);
            if (isPurchased != item.isPurchased) {
                anyChanged = true;
                item.isPurchased = isPurchased;
            }
        }

        if (anyChanged) {
            refresh();
        }
    }

    @Override
    public DiffUtil.Callback calculateDiff(List<ListItem> oldList, List<ListItem> newList) {
        return new StickerDiffCallback(oldList, newList);
    }

    /**
     * Does nothing for a null item or view, or when the activity refuses to open details.
     * Otherwise it records the position, hides the tabs and starts the details activity with the
     * item, screen path, position and source tag as extras.
     */
    protected void openDetails(StoreItem storeItem, View view, int position, String themeTransitionName, String titleTransitionName) {
        if (storeItem == null || view == null) {
            return;
        }
        if (!activity.canOpenDetails()) {
            return;
        }

        clickedPosition = position;

        activity.setTabsVisible(false);

        final Bundle bundle = new Bundle();
        bundle.putParcelable("extra_item", storeItem);
        Intent intent = new Intent(activity, DetailsActivityStickers.class);
        intent.putExtra("bundle", bundle);
        intent.putExtra("screen_path", getScreenPath());
        intent.putExtra("current_position_animation", position);
        intent.putExtra("extra_from", "Stickers");

        // Looks up the shared views inside the clicked card so the transition animates from this
        // card's image and title.
        final View themeImage = view.findViewById(R.id.image_preview);
        final View themeName = view.findViewById(R.id.text_name);

        // Transition names exist only from Lollipop on, so older devices start the activity
        // without naming the views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            themeImage.setTransitionName(themeTransitionName);
            themeName.setTransitionName(titleTransitionName);
            LollipopUtils.setTransitionName(themeImage, themeTransitionName);
            LollipopUtils.setTransitionName(themeName, titleTransitionName);
        }

        CompatUtils.startActivityWithSharedElements(activity, intent, 90, themeImage, themeName, themeTransitionName, titleTransitionName);
    }

    private ArrayList<String> getScreenPath() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("stickers");
        return list;
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    /**
     * For the online source, any ad items in the incoming list are dropped. When the ads manager
     * has loaded, new ads are then inserted. Other sources pass the list through unchanged. A null
     * list becomes an empty list for the online source.
     */
    @Override
    public void setItems(List<ListItem> items) {
        if ("STICKER_ONLINE".equals(sourceType)) {
            List<ListItem> newItems = new ArrayList<>();
            if (items != null) {
                for (ListItem item : items) {
                    if (item.getViewType() == 0) {
                        newItems.add(item);
                    }
                }
            }

            MainActivity ma = (MainActivity) activity;
            NativeAdsManager storeNativeAd = ma.getNativeAd();
            int itemCount = newItems.size();

            if (storeNativeAd != null && storeNativeAd.isLoaded()) {
                // itemCount is the sticker count before any insertion. With 20 stickers, ads go in
                // at index 6 and then 17 (i = 28 stops), so ten stickers sit between ads and the
                // list ends with 22 items.
                for (int i = 6; i < itemCount; i += 11) {
                    ListItem ad = ListItem.ofNativeAd(storeNativeAd.nextNativeAd());
                    newItems.add(i, ad);
                }
            }
            items = newItems;
        }

        super.setItems(items);
    }

    /**
     * Rebuilds the list when ads finish loading, so ads can appear after the stickers were already
     * shown. Load errors leave the list without ads.
     */
    private final NativeAdsManager.Listener adListener = new NativeAdsManager.Listener() {
        @Override
        public void onAdsLoaded() {
            refresh();
        }

        @Override
        public void onAdError(AdError error) {

        }
    };

    private static class StickerDiffCallback extends DiffUtil.Callback {

        private final List<ListItem> oldItems;
        private final List<ListItem> newItems;

        public StickerDiffCallback(List<ListItem> oldItems, List<ListItem> newItems) {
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

        /**
         * Stickers match by equal non-null package name. When both package names are null, they
         * match by equal id. Ads match only when they are the same NativeAd instance.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ListItem oldItem = oldItems.get(oldItemPosition);
            ListItem newItem = newItems.get(newItemPosition);

            if (oldItem.getViewType() != newItem.getViewType()) {
                return false;
            }

            if (oldItem.getViewType() == 0) {
                StoreItem oldData = oldItem.getSticker();
                StoreItem newData = newItem.getSticker();

                return (oldData.packageName == null && newData.packageName == null && oldData.id == newData.id)
                        || (oldData.packageName != null && oldData.packageName.equals(newData.packageName));
            } else {
                return oldItem.getNativeAd() == newItem.getNativeAd();
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Content equality is the identity test, so fields such as purchase state or cost are
            // not compared by the diff.
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }
    }

    /**
     * Holds exactly one of a sticker or a native ad, and the factories set only one of them. The
     * getters throw IllegalStateException when asked for the other kind.
     */
    public static class ListItem {

        private final StoreItem sticker;
        private final NativeAd nativeAd;

        public static ListItem ofSticker(StoreItem sticker) {
            return new ListItem(sticker, null);
        }

        public static ListItem ofNativeAd(NativeAd nativeAd) {
            return new ListItem(null, nativeAd);
        }

        private ListItem(StoreItem sticker, NativeAd nativeAd) {
            this.sticker = sticker;
            this.nativeAd = nativeAd;
        }

        /**
         * @return 0 for sticker
         *         1 for native ad
         */
        public int getViewType() {
            // Any item without a sticker counts as an ad, including one built with a null ad.
            return sticker != null ? 0 : 1;
        }

        public StoreItem getSticker() {
            if (getViewType() != 0) {
                throw new IllegalStateException();
            }
            return sticker;
        }

        public NativeAd getNativeAd() {
            if (getViewType() != 1) {
                throw new IllegalStateException();
            }
            return nativeAd;
        }
    }
}
