/*
 * Drives the store's RecyclerView list of fonts, sounds or wallpapers, with native ads mixed in
 * between store rows. setItems keeps only store items that have a path, interleaves ads when the
 * activity's ads manager has loaded, and for font or sound lists prepends a blank item that
 * binding draws as the default choice. Each ListEntry carries a StoreItem (view type 0) or a
 * NativeAd (view type 1), and binding picks ThemeViewHolder or AdViewHolder to match. Row taps go
 * through purchaseItem, which applies owned items or buys them through DailyRewardManager before
 * applyItem opens or downloads them. Font, sound, settings and ad callbacks rebind the rows they
 * affect, using the shared lastClickedPosition, appliedPosition and wallpaperPosition fields.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.holders.AdViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.holders.ThemeViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.main.BaseStoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.personalize.ThemeDownloadTask;
import com.dramerio.redrawkeyboard.app.wallpaper.WallpaperActivity;
import com.dramerio.redrawkeyboard.fonts.FontItem;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.sounds.SoundFile;
import com.dramerio.redrawkeyboard.sounds.SoundManager;
import com.dramerio.redrawkeyboard.util.LollipopUtils;
import com.dramerio.redrawkeyboard.util.NetworkUtils;
import com.dramerio.redrawkeyboard.util.StringUtils2;
import com.dramerio.redrawkeyboard.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Which managers the adapter listens to depends on the type of the first entry, so a single class
 * serves font, sound and wallpaper lists.
 */
public class StoreAdapter extends BaseStoreAdapter<StoreAdapter.ListEntry> implements AppSettings.SettingsListener, FontManager.FontChangeListener, SoundManager.SoundListener {

    /**
     * Row whose preview carries the shared-element transition name; -1 means no row.
     */
    protected int selectedPosition = -1;
    /**
     * lastClickedPosition is the last tapped row, -1 before any tap; appliedPosition is the row
     * that matched the current font or sound when it was last bound.
     */
    private int lastClickedPosition = -1, appliedPosition = 0;
    /**
     * Adapter position of the wallpaper row last tapped, so onPreferenceChanged can mark it
     * purchased; reset to -1 whenever the last tap was on any other type.
     */
    private int wallpaperPosition = -1;
    /**
     * One flag per entry, sized at construction; setItems allocates it only while it is still
     * null.
     */
    protected boolean[] itemFlags;

    /**
     * Delegates with a null list.
     */
    public StoreAdapter(MainActivity activity) {
        this(activity, null);
    }

    /**
     * A font list registers with FontManager, a sound list with SoundManager, and every adapter
     * registers with AppSettings.
     */
    public StoreAdapter(MainActivity activity, List<ListEntry> items) {
        super(activity, items);
        this.itemFlags = new boolean[this.items.size()];
        if (this.items != null && this.items.size() > 0 && "font".equals(this.items.get(0).getStoreItem().type)) {
            FontManager.get().addListener(this);
        }
        if (this.items != null && this.items.size() > 0 && "sound".equals(this.items.get(0).getStoreItem().type)) {
            SoundManager.getInstance().addListener(this);
        }
        AppSettings.getInstance().addListener(this);
        // Volume keys then control the same stream that isMuted checks: music before Lollipop,
        // system from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } else {
            this.activity.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        }
        // Registers adListener with the activity so a finished ad load triggers refresh.
        if ("timmy".equals("timmy")) {
            activity.addAdListener(adListener);
        }
    }

    /**
     * Asks the base adapter to refresh once the activity's native ads have loaded; load errors are
     * ignored, so the list simply stays without ads.
     */
    private final NativeAdsManager.Listener adListener = new NativeAdsManager.Listener() {
        @Override
        public void onAdsLoaded() {
            refresh();
        }

        @Override
        public void onAdError(AdError error) {
            // Do nothing
        }
    };

    /**
     * A null or empty list reports type 0 for any position; otherwise the entry decides, 0 for a
     * store item and 1 for an ad.
     */
    @Override
    public int getItemViewType(int position) {
        return items == null || items.isEmpty()
                ? 0 : items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 0 inflates the store row layout and type 1 the native ad layout; any other value
        // throws IllegalArgumentException.
        switch (viewType) {
            case 0:
                return new ThemeViewHolder(inflater.inflate(
                        R.layout.personalize_item_view_online, parent, false));
            case 1:
                return new AdViewHolder(inflater.inflate(
                        R.layout.view_native_ad, parent, false));
            default: throw new IllegalArgumentException();
        }
    }

    /**
     * Runs the base binding first, then dispatches on the entry type; the casts rely on
     * onCreateViewHolder having built the holder that matches that type.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final ListEntry entry = items.get(position);

        if (entry.getType() == 0) {
            bindStoreItem(entry.getStoreItem(), (ThemeViewHolder) holder, position);
        } else if (entry.getType() == 1) {
            bindNativeAd((AdViewHolder) holder, entry.getNativeAd());
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Lays out one store row. Position 0 of a font or sound list is the placeholder added by
     * setItems and shows as the default; every other row gets name, price or check mark, sound
     * controls, the applied overlay and a preview. The click listeners capture the position from
     * bind time.
     */
    private void bindStoreItem( final StoreItem item, final ThemeViewHolder holder, final int position) {
        // The first entry of a font or sound list stands for the default one
        if (position == 0 && (("font").equals(items.get(0).getStoreItem().type) || ("sound").equals(items.get(0).getStoreItem().type))) {
            holder.nameText.setText(R.string.personalize_default_item_title);

            // The default entry costs nothing, so price, coin, check mark and sound menu are all
            // hidden.
            holder.priceText.setVisibility(View.INVISIBLE);
            holder.coinImage.setVisibility(View.INVISIBLE);
            holder.checkImage.setVisibility(View.INVISIBLE);
            holder.soundMenu.setVisibility(View.GONE);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting the default passes index -1; onFontApplied reads pos -1 as the
                    // default row and rebinds row 0.
                    refreshSelection(position);
                    if (items != null && items.size() > 0) {
                        if (("font").equals(items.get(0).getStoreItem().type)) {
                            FontManager.get().select(FontItem.DEFAULT, -1);
                        } else if (("sound").equals(items.get(0).getStoreItem().type)) {
                            SoundManager.getInstance().select(SoundFile.EMPTY, -1);
                            // Plays the platform key-press effect so the user hears the default
                            // sound just chosen.
                            final AudioManager mAudioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                            mAudioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
                        }
                    }
                }
            });

            // The default row shows as applied when the current font has no name or the current
            // sound has no file name.
            if (items != null && items.size() > 0) {
                if (("font").equals(items.get(0).getStoreItem().type)) {
                    if (FontManager.get().getCurrentFont().getName() == null) {
                        holder.overlayImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.overlayImage.setVisibility(View.GONE);
                    }
                    Picasso.with(holder.itemView.getContext())
                            .load(R.drawable.default_font)
                            .into(holder.imagePreview);
                } else if (("sound").equals(items.get(0).getStoreItem().type)) {
                    if (SoundManager.getInstance().getCurrentFile().getFileName() == null) {
                        holder.overlayImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.overlayImage.setVisibility(View.GONE);
                    }
                    Picasso.with(holder.itemView.getContext())
                            .load(R.drawable.default_sound)
                            .into(holder.imagePreview);
                }
            }
        } else {
            holder.nameText.setText(item.name);

            // Owned items show the check mark instead of a price; for sound rows the download and
            // play menu is collapsed.
            if (item.isPurchased) {
                holder.priceText.setVisibility(View.INVISIBLE);
                holder.coinImage.setVisibility(View.INVISIBLE);
                holder.checkImage.setVisibility(View.VISIBLE);
                if (("sound").equals(items.get(0).getStoreItem().type)) {
                    holder.soundMenu.setVisibility(View.GONE);
                    holder.downloadFab.hide();
                    holder.playFab.hide();
                }
            } else {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.checkImage.setVisibility(View.INVISIBLE);
                holder.priceText.setVisibility(View.VISIBLE);
                // A positive cost shows the number beside the coin icon, for example 50; a cost of
                // 0 or less shows the free label and hides the coin.
                if (item.cost > 0) {
                    holder.priceText.setText(String.valueOf(item.cost));
                    holder.coinImage.setVisibility(View.VISIBLE);
                } else {
                    holder.priceText.setText(activity.getString(R.string.price_free));
                    holder.coinImage.setVisibility(View.GONE);
                }

                // Unpurchased sound rows start collapsed; the menu is hidden only after the play
                // button finishes its hide animation, and showLoading opens it again on a row tap.
                if (("sound").equals(items.get(0).getStoreItem().type)) {
                    holder.downloadFab.hide();
                    holder.playFab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                        @Override
                        public void onHidden(FloatingActionButton fab) {
                            super.onHidden(fab);
                            holder.soundMenu.setVisibility(View.GONE);
                        }
                    });

                    // Records the row as last clicked before buying, so the font or sound
                    // callbacks rebind it afterwards.
                    holder.downloadFab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lastClickedPosition = position;
                            purchaseItem(item);
                        }
                    });
                    // The platform click sound is turned off so it does not overlap the sound
                    // being previewed.
                    holder.playFab.setSoundEffectsEnabled(false);
                    holder.playFab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // At volume zero on the active stream a toast explains why nothing
                            // plays; otherwise the preview is played by the file name taken from
                            // item.path.
                            if (isMuted()) {
                                Toast.makeText(activity, R.string.warning_muted_sound, Toast.LENGTH_SHORT).show();
                            } else {
                                com.dramerio.redrawkeyboard.util.SoundManager.getInstance().playSound(activity, StringUtils2.getFileName(item.path));
                            }
                        }
                    });
                }
            }
            // Requires network first, and taps are ignored while the sound menu is open. Owned
            // items and every non-sound item go straight to purchaseItem; an unpurchased sound
            // instead rebinds the previously tapped row and opens this row's download and play
            // menu.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!NetworkUtils.isNetworkAvailable(activity)){
                        UiUtils.showNetworkErrorDialog(activity);
                        return;
                    }
                    if(holder.soundMenu.getVisibility() == View.VISIBLE){
                        return;
                    }
                    if(item.isPurchased || !("sound").equals(items.get(0).getStoreItem().type)){

                        refreshSelection(position);
                        lastClickedPosition = position;
                        purchaseItem(item);

                        // Uses the holder's current adapter position rather than the captured one,
                        // so onPreferenceChanged finds the row where it is now.
                        if ("wallpaper".equals(item.type)) {
                            wallpaperPosition = holder.getAdapterPosition();
                        } else {
                            wallpaperPosition = -1;
                        }
                    } else {
                        // Rebinding the old row collapses its open menu, because binding an
                        // unpurchased sound hides it.
                        notifyItemChanged(lastClickedPosition);
                        lastClickedPosition = position;
                        showLoading(holder);
                    }
                }
            });
            // A font row is applied when the last path segment equals the current font name,
            // ignoring case; for example "fonts/Roboto.ttf" matches "roboto.ttf". The match
            // becomes appliedPosition, is marked purchased, and shows the check mark instead of a
            // price.
            if (("font").equals(item.type)) {
                if (FontManager.get().getCurrentFont() != null && FontManager.get().getCurrentFont().getName() != null && item.path != null && item.path.substring(item.path.lastIndexOf("/") + 1).equalsIgnoreCase(FontManager.get().getCurrentFont().getName())) {
                    holder.overlayImage.setVisibility(View.VISIBLE);
                    appliedPosition = position;
                    item.isPurchased = true;
                    holder.priceText.setVisibility(View.INVISIBLE);
                    holder.coinImage.setVisibility(View.INVISIBLE);
                    holder.checkImage.setVisibility(View.VISIBLE);
                } else {
                    holder.overlayImage.setVisibility(View.GONE);
                }
            } else if (("sound").equals(item.type)) {
                // The same check as for fonts, against the current sound's file name. The row that
                // matches becomes appliedPosition, which onSoundSelected later rebinds.
                if (SoundManager.getInstance().getCurrentFile() != null && SoundManager.getInstance().getCurrentFile().getPath() != null && item.path != null && item.path.substring(item.path.lastIndexOf("/") + 1).equalsIgnoreCase(SoundManager.getInstance().getCurrentFile().getFileName())) {
                    holder.overlayImage.setVisibility(View.VISIBLE);
                    appliedPosition = position;
                    item.isPurchased = true;
                    holder.priceText.setVisibility(View.INVISIBLE);
                    holder.coinImage.setVisibility(View.INVISIBLE);
                    holder.checkImage.setVisibility(View.VISIBLE);
                } else {
                    holder.overlayImage.setVisibility(View.GONE);
                }
            } else if ("wallpaper".equals(item.type)) {
                // Wallpaper rows never show the applied overlay.
                holder.overlayImage.setVisibility(View.GONE);
            }

            // Sound rows always use the bundled sound image. Other rows load the low-resolution
            // preview only when the list is not compact and the item is not a font; compact lists
            // and fonts load imagePreviewUri.
            if (("sound").equals(item.type)) {
                Picasso.with(holder.itemView.getContext())
                        .load(R.drawable.default_sound)
                        .into(holder.imagePreview);
            } else {
                if (!isCompact && !("font").equals(item.type)) {
                    Picasso.with(holder.itemView.getContext())
                            .load(item.lowResPreviewUri)
                            .into(holder.imagePreview);
                } else {
                    Picasso.with(holder.itemView.getContext())
                            .load(item.imagePreviewUri)
                            .into(holder.imagePreview);
                }
            }
        }

        // Only the selected row keeps the transition name; clearing it elsewhere stops a recycled
        // holder from carrying a stale name.
        if (position == selectedPosition) {
            LollipopUtils.setTransitionName(holder.imagePreview, "theme_animation");
        } else {
            LollipopUtils.setTransitionName(holder.imagePreview, null);
        }
    }

    /**
     * Fills an ad row from the NativeAd. The AdChoices container is emptied first so a recycled
     * holder does not collect extra views; the whole row is registered with the cover and
     * call-to-action as its clickable views.
     */
    private void bindNativeAd(final AdViewHolder holder, NativeAd nativeAd) {
        holder.title.setText(nativeAd.getAdTitle());
        holder.description.setText(nativeAd.getAdBody());
        holder.cover.setNativeAd(nativeAd);
        holder.callToAction.setText(nativeAd.getAdCallToAction());

        holder.adChoicesContainer.removeAllViews();
        holder.adChoicesContainer.addView(new com.facebook.ads.AdChoicesView(activity, nativeAd));

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.icon);

        nativeAd.registerViewForInteraction(holder.itemView, Arrays.<View>asList(holder.cover, holder.callToAction));
    }

    /**
     * Rebinds the new row and, if a row was tapped before, the old one, then moves
     * lastClickedPosition to the new row. For example, tapping 3 and then 5 rebinds 5 and 3 and
     * leaves 5. On the first tap it stays -1 here, and the caller sets it.
     */
    private void refreshSelection(int position) {
        notifyItemChanged(position);
        if (lastClickedPosition != -1) {
            notifyItemChanged(lastClickedPosition);
            lastClickedPosition = position;
        }
    }

    /**
     * Muted means volume 0 on the same stream the constructor gave to the volume keys.
     */
    private boolean isMuted() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        } else {
            return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0;
        }
    }

    /**
     * Opens a sound row's download and play menu; while it is visible, row taps are ignored.
     */
    private void showLoading(ThemeViewHolder holder) {
        holder.soundMenu.setVisibility(View.VISIBLE);
        holder.downloadFab.show();
        holder.playFab.show();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the value; rows pick up the new transition name when they are next bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Wallpapers skip the coin flow and open straight away. Other items notify MainActivity first.
     * An owned item is applied; an affordable one gets a confirmation dialog with a type-specific
     * message; otherwise the not-enough-coins dialog appears.
     */
    private void purchaseItem(final StoreItem item) {
        if (item.type.equals("wallpaper")) {
            applyItem(item);
            return;
        }

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onStoreItemClicked();
        }

        if (DailyRewardManager.getInstance().isPurchased(item.id)) {
            applyItem(item);
        } else {
            if (DailyRewardManager.getInstance().canAfford(item)) {
                String message;
                if (item.type.equals("sound")) {
                    message = activity.getResources().getString(R.string.store_purchase_sound_confirmation_format_start);
                } else if (item.type.equals("font")) {
                    message = activity.getResources().getString(R.string.store_purchase_font_confirmation_format_start);
                } else {
                    message = activity.getResources().getString(R.string.store_purchase_wallpaper_confirmation_format_start);
                }

                // Runs on confirmation; if purchase returns false the item is not applied.
                UiUtils.showPurchaseDialog(activity, R.layout.purchase_text_view, item.cost, message, new Runnable() {
                    @Override
                    public void run() {
                        if (DailyRewardManager.getInstance().purchase(item)) {
                            applyItem(item);
                        }
                    }
                });
            } else {
                UiUtils.showNotEnoughCoinsDialog(activity);
            }
        }
    }

    /**
     * Fonts and sounds go to ThemeDownloadTask.openOrDownload, and wallpapers open
     * WallpaperActivity. Any other type throws IllegalArgumentException, so a new item type needs
     * its own case here.
     */
    private void applyItem(StoreItem item) {
        switch (item.type) {
            case "font":
            case "sound":
                ThemeDownloadTask.openOrDownload(activity, item);
                break;
            case "wallpaper":
                openWallpaper(item);
                break;
            default:
                throw new IllegalArgumentException("Invalid StoreItemInfo type");
        }
    }

    /**
     * Hands the item to WallpaperActivity under the "wallpaper_item_extra" key.
     */
    private void openWallpaper(StoreItem item){
        Intent i = new Intent(activity, WallpaperActivity.class);
        i.putExtra("wallpaper_item_extra", item);
        activity.startActivity(i);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * After a wallpaper tap, a change to the purchased-items list marks that row purchased and
     * rebinds it so the check mark appears. wallpaperPosition is not cleared here, so later
     * changes to the same key mark that row again.
     */
    @Override
    public void onPreferenceChanged(int keyId) {
        if (keyId == R.string.pref_key_purchased_items_list && wallpaperPosition != -1) {
            ListEntry entry = getItems().get(wallpaperPosition);
            StoreItem item = entry.getStoreItem();
            item.isPurchased = true;
            notifyItemChanged(wallpaperPosition);
        }
    }

    /**
     * Drops ad entries and store items without a path, interleaves fresh ads, prepends the default
     * placeholder for font or sound lists, and passes the result to the base adapter.
     */
    @Override
    public void setItems(List<ListEntry> items) {
        int size = items == null ? 0 : items.size();
        // Allocated only once, sized to the incoming list.
        if (itemFlags == null) {
            itemFlags = new boolean[size];
        }

        List<ListEntry> entries = new ArrayList<>();

        if (items != null) {
            for (ListEntry item : items) {
                if (item.getType() == 0 && item.getStoreItem().path != null) {
                    entries.add(item);
                }
            }
        }

        // Assumes the host is always a MainActivity, since the cast is unconditional.
        MainActivity mainActivity = ((MainActivity) activity);

        NativeAdsManager nativeAd = mainActivity.getNativeAd();

        if (nativeAd != null && nativeAd.isLoaded()) {
            // Interleave native ads into the store entries
            int storeCount = entries.size();
            // storeCount is fixed before any insert, so 20 store items get ads at 6 and 17, and
            // the loop stops at 28. Each insert shifts what follows, so the first ad comes after 6
            // store items and later ads come after every 10 more. The placeholder added afterwards
            // shifts every ad by one.
            for (int i = 6; i < storeCount; i += 11) {
                entries.add(i, ListEntry.of(nativeAd.nextNativeAd()));
            }
        }

        // Index 0 is still a store item here, because ads are inserted from index 6 onward. A font
        // list registers with FontManager and gets an empty font-typed StoreItem at the front as
        // its default row.
        if (entries.size() > 0 && ("font").equals(entries.get(0).getStoreItem().type)) {
            FontManager.get().registerListener(this);
            entries.add(0, ListEntry.of(new StoreItem()));
            entries.get(0).getStoreItem().type = "font";
        }
        // Collects every store path and starts the downloads before the placeholder is added, so
        // the placeholder's path is not part of the batch.
        if (entries.size() > 0 && ("sound").equals(entries.get(0).getStoreItem().type)) {
            SoundManager.getInstance().registerListener(this);
            ArrayList<String> paths = new ArrayList<>();

            for (ListEntry item : entries) {
                if (item.getType() == 0) {
                    paths.add(item.getStoreItem().path);
                }
            }
            com.dramerio.redrawkeyboard.util.SoundManager.getInstance().downloadSounds(activity, paths);
            entries.add(0, ListEntry.of(new StoreItem()));
            entries.get(0).getStoreItem().type = "sound";
        }
        super.setItems(entries);
    }

    /**
     * Lets the base adapter diff old and new lists with DiffCallback.
     */
    @Override
    public android.support.v7.util.DiffUtil.Callback calculateDiff(List<ListEntry> oldItems, List<ListEntry> newItems) {
        return new DiffCallback(oldItems, newItems);
    }

    /**
     * Only font lists react. The last tapped row is marked purchased. Then, among store rows, the
     * one whose id equals previousFontId is rebound (row 0 instead when pos is -1, the default),
     * together with lastClickedPosition. When previousFontId is -1, every store row triggers
     * rebinds of row 0 and lastClickedPosition.
     */
    @Override
    public void onFontApplied(boolean changed, int pos, int previousFontId) {
        if (this.items != null && this.items.size() > 0 && ("font").equals(this.items.get(0).getStoreItem().type)) {
            // The type check is needed because lastClickedPosition can point at an ad row, where
            // getStoreItem would throw.
            if (lastClickedPosition != -1 && getItems().get(lastClickedPosition).getType() == 0) {
                getItems().get(lastClickedPosition).getStoreItem().isPurchased = true;
            }
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType() == 0) {
                    if (items.get(i).getStoreItem().id == previousFontId) {
                        if (pos == -1) {
                            notifyItemChanged(0);
                        } else {
                            notifyItemChanged(i);
                        }
                        notifyItemChanged(lastClickedPosition);
                    } else if(previousFontId == -1){
                        notifyItemChanged(0);
                        notifyItemChanged(lastClickedPosition);
                    }
                }
            }
        }
    }

    /**
     * Rebinds the previously applied row and the tapped row; binding then sets appliedPosition
     * again from the current sound.
     */
    @Override
    public void onSoundSelected(SoundFile soundFile, int position) {
        if (this.items != null && this.items.size() > 0 && ("sound").equals(this.items.get(0).getStoreItem().type)) {
            notifyItemChanged(appliedPosition);
            notifyItemChanged(lastClickedPosition);
        }
    }

    /**
     * Store items with an old packageName match when the new one has an equal packageName; store
     * items whose packageNames are both null match by id; ads match only by reference. Contents
     * count as the same whenever the items do, so a changed field such as isPurchased triggers no
     * change notification from the diff.
     */
    private static class DiffCallback extends android.support.v7.util.DiffUtil.Callback {

        private final List<ListEntry> oldItems;
        private final List<ListEntry> newItems;

        public DiffCallback(List<ListEntry> oldItems,
                            List<ListEntry> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty.
            return oldItems != null
                    ? oldItems.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newItems != null
                    ? newItems.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ListEntry oldItem = oldItems.get(oldItemPosition);
            ListEntry newItem = newItems.get(newItemPosition);

            if (oldItem.getType() != newItem.getType()) {
                return false;
            }

            if (oldItem.getType() == 0) {
                StoreItem oldStoreItem = oldItem.getStoreItem();
                StoreItem newStoreItem = newItem.getStoreItem();

                // For example, two null packageNames with ids 7 and 7 match, while an old null
                // packageName against a non-null new one never matches, whatever the ids.
                return (oldStoreItem.packageName == null
                        && newStoreItem.packageName == null
                        && oldStoreItem.id == newStoreItem.id)
                        || (oldStoreItem.packageName != null
                        && oldStoreItem.packageName.equals(newStoreItem.packageName));
            } else {
                return oldItem.getNativeAd() == newItem.getNativeAd();
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }
    }

    /**
     * Wraps either a store item or an ad for the mixed list; the accessors throw
     * IllegalStateException when asked for the kind the entry does not hold.
     */
    public static class ListEntry {

        private final StoreItem storeItem;
        private final NativeAd nativeAd;

        public static ListEntry of(StoreItem storeItem) {
            return new ListEntry(storeItem, null);
        }

        public static ListEntry of(NativeAd nativeAd) {
            return new ListEntry(null, nativeAd);
        }

        private ListEntry(StoreItem storeItem, NativeAd nativeAd) {
            this.storeItem = storeItem;
            this.nativeAd = nativeAd;
        }

        /**
         * The type is 0 whenever storeItem is non-null and 1 otherwise, so an entry built from a
         * null StoreItem counts as an ad.
         */
        public int getType() {
            return storeItem != null
                    ? 0 : 1;
        }

        public StoreItem getStoreItem() {
            if (getType() != 0) {
                throw new IllegalStateException();
            }
            return storeItem;
        }

        public NativeAd getNativeAd() {
            if (getType() != 1) {
                throw new IllegalStateException();
            }
            return nativeAd;
        }
    }
}
