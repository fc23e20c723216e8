/*
 * Shows the online theme store as a RecyclerView list that mixes three kinds of row: normal theme
 * rows, native ad rows, and locked rows that a rewarded ad unlocks. setItems strips old ad rows,
 * passes the list through ResourceUtils.markFeaturedItems and splices fresh native ads in.
 * ThemeItem.getType picks each row's view type from whether it holds an ad and whether its theme
 * is featured. A tap on a theme row opens its store page, or the details screen when its APK is
 * installed and enabled. A tap on a locked row shows or loads a reward, and the reward callbacks
 * clear the pending theme's featured flag so the row rebinds as a normal theme; the reward fields
 * are state shared between those click handlers and callbacks.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.holders.AdMarkerViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.holders.AdViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.holders.RewardViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.main.BaseStoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.LollipopUtils;
import com.dramerio.redrawkeyboard.util.ResourceUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.reward.RewardEvent;
import com.dramerio.tmelib.internal.advertising.reward.RewardListener;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class OnlineThemeAdapter extends BaseStoreAdapter<OnlineThemeAdapter.ThemeItem>
{
    /**
     * Adapter position of the row last opened in details; -1 until openDetails stores one, and
     * read or changed from outside through the getter and setter.
     */
    protected int selectedPosition = -1;

    protected boolean[] itemFlags;
    /**
     * Label of the screen hosting this list, sent as "From" in download analytics and as
     * extra_from to the details screen.
     */
    private final String source;
    /**
     * True from the start of loadReward until onRewardLoaded or onRewardFailed, so more taps while
     * a request is running don't start a second load.
     */
    private boolean rewardLoading;
    /**
     * Set when a locked row is tapped before any reward is ready, so onRewardLoaded shows the ad
     * right away; onRewardClosed clears it so a preloaded reward waits for the next tap.
     */
    private boolean rewardRequested;
    /**
     * Adapter position of the last tapped locked row, or -1 when none; resolvePendingPosition
     * re-derives it from pendingThemeId before each use.
     */
    private int pendingPosition = -1;
    /**
     * Theme id of the last tapped locked row, used to find its row again after the list changes.
     */
    private int pendingThemeId;
    /**
     * Loaded reward ready to show; null while none is loaded and again after one is closed.
     */
    private TMEReward reward;
    /**
     * Registered with the activity in the constructor; when native ads finish loading it calls
     * refresh so the list can be rebuilt with ad rows.
     */
    private final NativeAdsManager.Listener adListener = new NativeAdsManager.Listener()
    {
        @Override
        public void onAdsLoaded()
        {
            refresh();
        }

        // A failed native ad load leaves the list as it is; setItems inserts ads only once the
        // manager reports them loaded.
        @Override
        public void onAdError(AdError adError)
        {
            /* no - op */
        }
    };

    /**
     * Passes null as the initial list to the base adapter.
     */
    public OnlineThemeAdapter(String source, MainActivity activity)
    {
        this(source, activity, null);
    }

    public OnlineThemeAdapter(String source, MainActivity activity, List<ThemeItem> items)
    {
        super(activity, items);
        // Reads this.items right after super, so it depends on the base constructor having set
        // that list; a null list here would throw.
        itemFlags = new boolean[this.items.size()];
        // Flavor check, constant in this build
        if ("timmy".equals("timmy"))
        {
            activity.addAdListener(adListener);
        }
        this.source = source;
    }

    /**
     * Counterpart of the registration in the constructor; call it when the adapter is discarded so
     * ad loads stop refreshing it.
     */
    public void unregisterAdListener()
    {
        // Flavor check, constant in this build
        if ("timmy".equals("timmy"))
        {
            ((MainActivity) activity).removeAdListener(adListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each view type has its own layout and holder; any other value throws, so getType must
        // only return these three constants.
        switch (viewType)
        {
            case ThemeItem.TYPE_THEME:
            {
                View view = inflater.inflate(R.layout.theme_item_view_online, parent, false);
                return new AdMarkerViewHolder(view);
            }
            case ThemeItem.TYPE_AD:
            {
                View view = inflater.inflate(R.layout.view_native_ad, parent, false);
                return new AdViewHolder(view);
            }
            case ThemeItem.TYPE_REWARD:
            {
                View view = inflater.inflate(R.layout.theme_item_view_online_locked, parent, false);
                return new RewardViewHolder(view);
            }
            default:
            {
                throw new IllegalArgumentException();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);
        // The holder casts below hold because getItemViewType uses the same getType; a row whose
        // featured flag changes needs a notify call so its holder is re-created with the new type,
        // as the reward callbacks do.
        ThemeItem item = items.get(position);
        if (item.getType() == ThemeItem.TYPE_THEME)
        {
            bindThemeItem(item.getTheme(), (AdMarkerViewHolder) holder, position);
        } else if (item.getType() == ThemeItem.TYPE_AD)
        {
            bindNativeAd((AdViewHolder) holder, item.getAd());
        } else if (item.getType() == ThemeItem.TYPE_REWARD)
        {
            bindLockedItem(item.getTheme(), (RewardViewHolder) holder);
        } else
        {
            throw new IllegalStateException();
        }
    }

    private void bindNativeAd(AdViewHolder adapter, NativeAd ad)
    {
        adapter.title.setText(ad.getAdTitle());
        adapter.description.setText(ad.getAdBody());
        adapter.cover.setNativeAd(ad);
        adapter.callToAction.setText(ad.getAdCallToAction());
        // Clear the AdChoices view left by an earlier bind of this recycled holder, otherwise each
        // bind would add another one.
        adapter.adChoicesContainer.removeAllViews();
        adapter.adChoicesContainer.addView(new AdChoicesView(activity, ad));

        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adapter.icon);
        // Only the cover and the call-to-action button are registered as clickable for the ad.
        ad.registerViewForInteraction(adapter.itemView, Arrays.asList(new View[]{adapter.cover, adapter.callToAction}));
    }

    private void bindThemeItem(final StoreItem item, final AdMarkerViewHolder adapter, final int position)
    {

        adapter.nameText.setText(item.name);

        if (item.isPurchased)
        {
            // INVISIBLE keeps the price and coin space in the layout, so the check mark sits where
            // the price would be.
            adapter.priceText.setVisibility(View.INVISIBLE);
            adapter.coinImage.setVisibility(View.INVISIBLE);
            adapter.checkImage.setVisibility(View.VISIBLE);
        } else
        {
            if (item.path == null) // Not available at all
            {
                adapter.priceText.setVisibility(View.GONE);
                adapter.checkImage.setVisibility(View.GONE);
                adapter.coinImage.setVisibility(View.GONE);
            } else
            {
                adapter.checkImage.setVisibility(View.INVISIBLE);
                adapter.coinImage.setVisibility(View.VISIBLE);
                adapter.priceText.setVisibility(View.VISIBLE);

                if (item.cost > 0) // Has cost
                {
                    adapter.priceText.setText(String.valueOf(item.cost));
                } else
                {
                    // A cost of 0 or less shows the free label and hides the coin, e.g. cost 0
                    // gives "free" text with no coin, cost 50 gives "50" with the coin.
                    adapter.priceText.setText(activity.getString(R.string.price_free));
                    adapter.coinImage.setVisibility(View.GONE);
                }

            }
        }

        // Installed means a non-empty package name whose app is present and enabled; the ads
        // marker shows only when that is false and the theme is not featured.
        boolean isApkThemeInstalled = !TextUtils.isEmpty(item.packageName) && AppUtils.isAppEnabled(activity,
                item.packageName);
        adapter.adsMarker.setVisibility(!isApkThemeInstalled && !item.isFeatured ? View.VISIBLE : View.GONE);

        adapter.imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // In non-compact mode the low-res preview is used when it exists, otherwise the full
        // preview; compact mode always uses the full preview URI.
        Uri uri = !isCompact && item.lowResPreviewUri != null ? item.lowResPreviewUri : item.imagePreviewUri;
        if (uri != null)
        {
            Picasso.with(adapter.itemView.getContext()).load(uri).into(adapter.imagePreview);
        } else
        {
            // With no URI, cancel any pending load into this recycled view so an older request
            // cannot fill it, then clear the image.
            Picasso.with(adapter.itemView.getContext()).cancelRequest(adapter.imagePreview);
            adapter.imagePreview.setImageDrawable(null);
        }

        // Only rows with a path get a click handler; the others clear it so a recycled view keeps
        // no handler from the row it showed before.
        if (item.path != null)
        {
            adapter.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Offline taps only show the dialog; no store page or details screen is
                    // opened.
                    if (!AppUtils.isNetworkConnected(activity))
                    {
                        UiUtils.showNetworkErrorDialog((Context) activity);
                        return;
                    }

                    // Adding the position keeps transition names unique per row, e.g. row 3 gives
                    // "theme_animation3" and "title_animation3".
                    String imageTransitionName = "theme_animation" + adapter.getAdapterPosition();
                    String nameTransitionName = "title_animation" + adapter.getAdapterPosition();

                    // Checked again at click time, since the theme APK may have been installed or
                    // disabled after the row was bound.
                    boolean isApkThemeInstalled = !TextUtils.isEmpty(item.packageName) && AppUtils.isAppEnabled(activity, item.packageName);

                    if (!isApkThemeInstalled)
                    {
                        trackPromotedDownload(item.id, adapter.getAdapterPosition(), source);
                        Uri themeUri = getThemeUri(item);
                        // If no app handles the store URI, the web details page is tried, and it
                        // is opened only when some activity resolves it; otherwise the tap does
                        // nothing.
                        try
                        {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, themeUri));
                        } catch (ActivityNotFoundException exception)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" + "" + "" + "" + "" + "" + ".com/store/apps/details?id=" + item.packageName));
                            if (intent.resolveActivity(activity.getPackageManager()) != null)
                            {
                                activity.startActivity(intent);
                            }
                        }
                    } else
                    {
                        openDetails(item, view, adapter.getAdapterPosition(), imageTransitionName, nameTransitionName);
                    }
                }

            });
        } else
        {
            adapter.itemView.setOnClickListener(null);
        }
    }

    private void bindLockedItem(final StoreItem item, final RewardViewHolder holder)
    {
        // Holders are recycled, so every bind resets the play icon, name and spinner in case this
        // holder last showed a loading state.
        Context context = holder.itemView.getContext();
        Uri imagePreviewUri = !isCompact && item.lowResPreviewUri != null ? item.lowResPreviewUri : item.imagePreviewUri;

        Picasso.with(context)
                .load(imagePreviewUri)
                .transform(new BlurTransformation(context))
                .into(holder.imagePreview);

        holder.playImage.setVisibility(View.VISIBLE);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.progressWheel.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Position and theme id are saved before any branch, so the reward callbacks can
                // find this row even after the list changes.
                pendingPosition = holder.getAdapterPosition();
                pendingThemeId = item.id;
                // Offline taps only show a toast, but the unlock click is still tracked below, as
                // it is in the other two branches.
                if (!AppUtils.isNetworkConnected(v.getContext()))
                {
                    Toast.makeText(v.getContext(), v.getResources().getString(R.string.generic_no_internet_connection), Toast.LENGTH_SHORT).show();

                } else if (reward != null)
                {
                    // A reward loaded earlier is shown right away, without a spinner.
                    reward.show();
                } else
                {
                    // The request flag makes onRewardLoaded show the ad as soon as it arrives; a
                    // new load starts only when none is already running, and the spinner replaces
                    // the icon and name until the row is rebound.
                    rewardRequested = true;
                    if (!rewardLoading)
                    {
                        loadReward();
                        pendingPosition = holder.getAdapterPosition();
                    }
                    holder.playImage.setVisibility(View.GONE);
                    holder.nameText.setVisibility(View.GONE);
                    holder.progressWheel.setVisibility(View.VISIBLE);
                }
                // Analytics failures are logged to Crashlytics so they cannot break the click.
                try
                {
                    trackUnlockReward(item.id, holder.getAdapterPosition());
                } catch (Exception e)
                {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    private void loadReward()
    {
        // Loading needs the MainActivity host; with any other activity it returns without setting
        // rewardLoading.
        if (!(activity instanceof MainActivity))
        {
            return;
        }
        final MainActivity activity = (MainActivity) this.activity;
        rewardLoading = true;
        activity.loadReward(new TmeRewardConfig().setLocation("main").setCallback(new RewardListener()
        {
            @Override
            public void onRewardLoaded(TMEReward reward)
            {
                // The reward is kept; it is shown now only if a tap is waiting, otherwise the next
                // tap on a locked row shows it.
                OnlineThemeAdapter.this.reward = reward;
                rewardLoading = false;
                if (rewardRequested)
                {
                    OnlineThemeAdapter.this.reward.show();
                }
            }

            @Override
            public void onRewardFailed(AdError2 error)
            {
                // On failure the pending theme's featured flag is cleared as well, so its row
                // turns into a normal theme row, and rewardLoading is reset so a later tap can
                // load again.
                resolvePendingPosition();
                // An empty list, no pending tap, or a null row leaves everything unchanged.
                if (items.isEmpty() || pendingPosition == -1 || items.get(pendingPosition) == null)
                {
                    /* no - op */
                } else
                {
                    items.get(pendingPosition).theme.isFeatured = false;
                    notifyItemChanged(pendingPosition);
                }
                rewardLoading = false;
            }

            @Override
            public void onRewarded(RewardEvent rewardEvent)
            {
                // Clears the flag without a notify call; the row is redrawn by onRewardClosed,
                // which rebinds it once the flag is false.
                if (AppUtils.isActivityAlive(OnlineThemeAdapter.this.activity))
                {
                    resolvePendingPosition();
                    if (items.isEmpty() || pendingPosition == -1 || items.get(pendingPosition) == null)
                    {
                        /* no - op */
                    } else
                    {
                        items.get(pendingPosition).theme.isFeatured = false;
                    }
                }
            }

            @Override
            public void onRewardOpened(TMEReward reward)
            {
                // The activity check keeps a callback that arrives after the screen is gone from
                // touching the adapter.
                if (AppUtils.isActivityAlive(OnlineThemeAdapter.this.activity))
                {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onRewardClosed(TMEReward reward)
            {
                if (AppUtils.isActivityAlive(OnlineThemeAdapter.this.activity))
                {
                    // Drops the used reward and preloads the next one; with rewardRequested false
                    // the preloaded ad waits for a tap, and the pending row is rebound only if its
                    // flag was cleared.
                    OnlineThemeAdapter.this.reward = null;
                    rewardRequested = false;
                    loadReward();
                    resolvePendingPosition();
                    if (!items.isEmpty() && pendingPosition != -1 && items.get(pendingPosition) != null && !items.get(pendingPosition).theme.isFeatured)
                    {
                        notifyItemChanged(pendingPosition);
                    }
                }
            }
        }));
    }

    /**
     * Finds the pending theme's row in the current list by id; -1 when it is no longer there.
     */
    private void resolvePendingPosition()
    {
        // With no pending tap there is nothing to look up.
        if (pendingPosition == -1)
        {
            return;
        }
        // Ad rows have no theme and are skipped; e.g. if theme 42 was tapped at row 5 and two ad
        // rows were later inserted above it, pendingPosition becomes its new row, 7.
        for (int i = 0; i < items.size(); i++)
        {
            StoreItem theme = items.get(i).theme;
            if (theme != null && theme.id == pendingThemeId)
            {
                pendingPosition = i;
                return;
            }
        }
        pendingPosition = -1;
    }

    /******************************************************************************/
    /*********************************** Analytics ********************************/
    /******************************************************************************/

    protected void trackPromotedDownload(int themeId, int currentPosition, String from)
    {
        // Theme id and position are sent as strings, with the list's source under "From".
        Bundle bundle = new Bundle();
        bundle.putString("themeId", "" + themeId);
        bundle.putString("pos", "" + currentPosition);
        bundle.putString("From", from);
        Analytics.getInstance().logEventWithParams("DownloadPromotedTheme", bundle);
    }

    protected void trackUnlockReward(int themeId, int currentPosition)
    {

        // Called from the locked row's click handler inside a try, so a failure here is logged and
        // not thrown.
        Bundle bundle = new Bundle();
        bundle.putString("themeId", "" + themeId);
        bundle.putString("pos", "" + currentPosition);
        Analytics.getInstance().logEventWithParams("clickThemeUnlockReward", bundle);
    }

    private Uri getThemeUri(StoreItem item)
    {
        // Check APK for marketUrl
        Uri themeUri = !TextUtils.isEmpty(item.marketUrl) ?
                Uri.parse(item.marketUrl) : // Use marketUrl
                Uri.parse("market://details?id=" + item.packageName); // Fallback

        // Return Uri
        return themeUri;
    }

    @Override
    public int getItemViewType(int position)
    {
        // For a null or empty list this returns 0, which equals TYPE_THEME; otherwise the row's
        // type, which follows its theme's current featured flag.
        if (items == null || items.isEmpty())
        {
            return 0;
        }
        return items.get(position).getType();
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
    }

    @Override
    public void setItems(List<ThemeItem> items)
    {
        // Ad rows from the incoming list are dropped first, so calling setItems again never stacks
        // old ads on new ones.
        List<ThemeItem> filtered = new ArrayList<>();
        if (items != null)
        {
            for (ThemeItem item : items)
            {
                if (item.getType() != ThemeItem.TYPE_AD)
                {
                    filtered.add(item);
                }
            }
        }
        // markFeaturedItems must return a mutable list, since ads are inserted into it below.
        List<ThemeItem> markedItems = ResourceUtils.markFeaturedItems(filtered);
        NativeAdsManager adManager = ((MainActivity) activity).getNativeAd();
        int size = markedItems.size();
        if (adManager != null && adManager.isLoaded())
        {
            // size is read before inserting, so the bound does not grow; with 20 rows ads go in at
            // 6 and 17, giving 6 theme rows before the first ad and 10 between ads.
            for (int i = 6; i < size; i += 11)
            {
                markedItems.add(i, ThemeItem.ofAd(adManager.nextNativeAd()));
            }
        }
        super.setItems(markedItems);
    }

    protected void openDetails(StoreItem item, View transition, int position, String transitionImageName, String titleTransitionName)
    {
        // Nothing opens for a missing item or view, or while the activity does not allow opening
        // details.
        if (item == null || transition == null)
            return;

        if (!activity.canOpenDetails())
            return;

        // Remembered so the caller can find the row that opened the details screen.
        selectedPosition = position;

        activity.setResumed(false);

        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_item", item);

        Intent intent = new Intent(activity, DetailsActivityThemes.class);
        intent.putExtra("bundle", bundle);
        intent.putExtra("screen_path", getScreenPath());
        intent.putExtra("current_position_animation", position);
        intent.putExtra("extra_from", source);

        // The view passed in is the tapped row, so these look up its own preview image and name
        // inside it.
        View imageTransition = transition.findViewById(R.id.image_preview);
        View titleTransition = transition.findViewById(R.id.text_name);

        // Transition names exist only from API 21 on, so older versions skip naming.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            imageTransition.setTransitionName(transitionImageName);
            if (titleTransition != null)
            {
                titleTransition.setTransitionName(titleTransitionName);
            }

            LollipopUtils.setTransitionName(imageTransition, transitionImageName);
            if (titleTransition != null)
            {
                LollipopUtils.setTransitionName(titleTransition, titleTransitionName);
            }
        }

        // Layouts without a name view share only the preview image with the details screen.
        if (titleTransition == null)
        {
            CompatUtils.startActivityWithSharedElement(activity, intent, 90, imageTransition, transitionImageName);

        } else
        {
            CompatUtils.startActivityWithSharedElements(activity, intent, 90, imageTransition, titleTransition, transitionImageName, titleTransitionName);
        }
    }

    private ArrayList<String> getScreenPath()
    {
        // The details screen receives a one-element path, ["themes"].
        ArrayList<String> screenPath = new ArrayList<>();
        screenPath.add("themes");
        return screenPath;
    }

    @Override
    public DiffUtil.Callback calculateDiff(List<ThemeItem> oldItems, List<ThemeItem> items)
    {
        // The base adapter diffs the old and new lists through this callback.
        return new ThemeItemDiffCallback(oldItems, items);
    }

    @Override
    public void onSyncFinished()
    {
        // A null list means nothing to sync.
        if (items == null) return;

        boolean purchasedChanged = false;

        // Only normal theme rows are synced; locked rows and ad rows are skipped because their
        // getType differs.
        for (ThemeItem item : items)
        {
            // Skip non-theme items
            if (item.getType() == ThemeItem.TYPE_THEME)
            {
                StoreItem theme = item.getTheme();

                boolean isRewardPurchased = DailyRewardManager.getInstance().isPurchased(theme.id);

                if (isRewardPurchased != theme.isPurchased) // Changed
                {
                    // Update changed flag
                    purchasedChanged = true;

                    // Update theme
                    theme.isPurchased = isRewardPurchased;
                }
            }
        }

        // Refresh if data changed
        if (purchasedChanged)
        {
            // One refresh after the loop, however many themes changed.
            refresh();
        }

    }

    /**
     * Null lists are counted as empty.
     */
    private static class ThemeItemDiffCallback extends DiffUtil.Callback
    {
        private final List<ThemeItem> oldList;
        private final List<ThemeItem> newList;

        public ThemeItemDiffCallback(List<ThemeItem> oldList, List<ThemeItem> newList)
        {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize()
        {
            return oldList != null ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize()
        {
            return newList != null ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
        {
            ThemeItem oldItem = oldList.get(oldItemPosition);
            ThemeItem newItem = newList.get(newItemPosition);
            // Types must match, so a row going from locked to normal counts as a new item and its
            // holder is replaced.
            if (oldItem.getType() != newItem.getType())
            {
                return false;
            } else if (oldItem.getType() == ThemeItem.TYPE_THEME || oldItem.getType() == ThemeItem.TYPE_REWARD)
            {
                StoreItem oldTheme = oldItem.getTheme();
                StoreItem newTheme = newItem.getTheme();

                // Themes match by package name when the old one has it; otherwise only when both
                // lack a package name and their ids are equal, e.g. null/5 vs null/5 is the same,
                // "a.b"/1 vs "a.b"/9 is the same too.
                return (oldTheme.packageName == null && newTheme.packageName == null &&
                        oldTheme.id == newTheme.id)
                        || (oldTheme.packageName != null && oldTheme.packageName.equals(newTheme.packageName));
            } else
            {
                // Ad rows match only when they hold the same NativeAd instance.
                return oldItem.getAd() == newItem.getAd();
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
        {
            // Contents count as equal whenever identity matches, so a change in cost or purchase
            // state of the same theme causes no rebind through the diff alone.
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }
    }

    /**
     * Holds either a store theme or a native ad; its type is worked out on each call and never
     * stored.
     */
    public static class ThemeItem
    {
        public static final int TYPE_THEME = 0;
        public static final int TYPE_AD = 1;
        public static final int TYPE_REWARD = 2;

        public static ThemeItem ofAd(NativeAd ad)
        {
            return new ThemeItem(null, ad);
        }

        public static ThemeItem ofTheme(StoreItem theme)
        {
            return new ThemeItem(theme, null);
        }

        private final StoreItem theme;
        private final NativeAd ad;

        private ThemeItem(StoreItem theme, NativeAd ad)
        {
            this.theme = theme;
            this.ad = ad;
        }

        /**
         * A featured theme gives TYPE_REWARD (2), a plain theme TYPE_THEME (0), no theme TYPE_AD
         * (1); clearing isFeatured moves a row from 2 to 0.
         */
        public int getType()
        {
            if (theme != null && theme.isFeatured)
            {
                return TYPE_REWARD;
            } else
            {
                return theme != null ? TYPE_THEME : TYPE_AD;
            }
        }

        public StoreItem getTheme()
        {
            // Locked rows return their theme too; only ad rows throw.
            if (getType() == TYPE_AD)
            {
                throw new IllegalStateException();
            }
            return theme;
        }

        public NativeAd getAd()
        {
            // Any row holding a theme throws, featured or not.
            if (getType() != TYPE_AD)
            {
                throw new IllegalStateException();
            }
            return ad;
        }
    }
}
