/*
 * Builds the purchase screen and manages a rewarded video ad for it. onCreateView reads three
 * parallel string-array resources into PurchaseItem rows, shows them in a grid through
 * CashierAdapter and plays an entry animation. It then registers the host activity with
 * DailyRewardManager, starts billing and requests the first ad. The ad callbacks and
 * onWatchVideoClicked share reward, showRewardWhenLoaded and rewardLoaded, and push each ad state
 * change to the adapter through setFlags. Separately, createAdapter gives the base
 * ThemesContentFragment an adapter over the user's liked themes.
 */
package com.dramerio.redrawkeyboard.app.main.cashier;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.themes.content.OnlineThemeAdapter;
import com.dramerio.redrawkeyboard.app.main.store.themes.content.ThemesContentFragment;
import com.dramerio.redrawkeyboard.likes.ThemeLikesManager;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.reward.PremiumState;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.reward.RewardEvent;
import com.dramerio.tmelib.internal.advertising.reward.RewardListener;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends ThemesContentFragment implements WatchVideoListener {

    private LinearLayout cashierLayout;
    /**
     * Width of the default display in pixels, filled by measureScreen; animateIn uses it as the
     * starting X of the fly-in.
     */
    private int screenWidth;
    private RecyclerView recyclerView;
    private CashierAdapter adapter;
    private List<PurchaseItem> items;
    /**
     * Ad delivered by onRewardLoaded and kept until the user taps the watch-video row; null until
     * one has loaded.
     */
    protected TMEReward reward;
    /**
     * Set by a tap that arrives before an ad is ready, so the next onRewardLoaded shows the ad at
     * once instead of storing it.
     */
    private boolean showRewardWhenLoaded = false;
    /**
     * Becomes true once an ad has closed, failed (after the 2.5 s notice) or paid out, so the next
     * tap requests a fresh ad.
     */
    private boolean rewardLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
        trackPurchaseView();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_favorites;
    }

    /**
     * Logs the screen only when the activity reports the purchase drawer entry as current, so a
     * resume while another section is showing is not counted; the host must be a MainActivity or
     * the cast throws.
     */
    public void trackPurchaseView(){
        if(!((MainActivity)getActivity()).isCurrentFragment(R.id.nav_purchase))
            return;
        Analytics.getInstance().logScreenPath("drawer", "purchase");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_cashier_layout, container, false);

        // Items must exist before the adapter is built, because CashierAdapter receives this list.
        loadItems();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new CashierAdapter(getActivity(), items, this);
        GridLayoutManager layoutManager = super.createGridLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Only CashierAdapter rows get the wide span; any other adapter set on this
                // RecyclerView falls back to one column per item.
                if (adapter instanceof CashierAdapter) {
                    // view type 2 spans the whole row
                    switch (adapter.getItemViewType(position)) {
                        default:
                            return 1;
                        case 2:
                            return 2;
                    }
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        setupCashierView(view);

        // The hosting activity must be both a BillingActivity and a RewardListener, or these
        // casts throw ClassCastException.
        DailyRewardManager.getInstance().addListener((com.dramerio.redrawkeyboard.reward.RewardListener)(BillingActivity)getActivity());

        ((BillingActivity)getActivity()).initBilling();

        loadReward2();

        return view;

    }

    /**
     * Requests an ad through MainActivity only when that is the host; for any other host, nothing
     * is requested and no callback ever fires.
     */
    private void loadReward2(){
        if(getActivity() instanceof MainActivity){

            TmeRewardConfig config = new TmeRewardConfig()
                    .setLocation("main")
                    .setCallback(new RewardListener() {
                        @Override
                        public void onRewardLoaded(TMEReward rwd) {

                            // Callbacks can arrive after the fragment has detached; the
                            // null-activity check skips adapter updates in that case.
                            if (getActivity() != null) {
                                if (showRewardWhenLoaded) {
                                    // The user has already tapped and is waiting, so the ad is
                                    // shown directly and is not stored in reward.
                                    rwd.show();
                                } else {
                                    reward = rwd;
                                    // The first of the three flags is set when an ad is ready,
                                    // letting the adapter redraw the watch-video row.
                                    adapter.setFlags(true, false, false);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onRewardOpened(TMEReward rwd) {
                        }

                        @Override
                        public void onRewardClosed(TMEReward rwd) {
                            if (getActivity() != null) {
                                // All flags are cleared after the ad closes, and rewardLoaded
                                // marks that the next tap has to request a new ad.
                                adapter.setFlags(false, false, false);
                                adapter.notifyDataSetChanged();
                                rewardLoaded = true;
                            }
                        }

                        @Override
                        public void onRewardFailed(AdError2 error) {
                            if (getActivity() != null) {
                                // The third flag is set on failure and cleared 2500 ms later by
                                // the posted runnable, which also sets rewardLoaded so a later tap
                                // retries the load.
                                adapter.setFlags(false, false, true);
                                adapter.notifyDataSetChanged();

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setFlags(false, false, false);
                                        adapter.notifyDataSetChanged();
                                        rewardLoaded = true;
                                    }
                                }, 2500);
                            }
                        }

                        @Override
                        public void onRewarded(RewardEvent event) {
                            // Grants 14 through DailyRewardManager when the ad pays out. Unlike
                            // the other callbacks, this one does not check for a detached
                            // activity.
                            DailyRewardManager.getInstance().claimReward(14);
                            rewardLoaded = true;
                        }
                    });

            ((MainActivity)getActivity()).loadReward(config);

        }
    }

    @Override
    public void onWatchVideoClicked(){
        if(rewardLoaded){
            loadReward2();
            showRewardWhenLoaded = true;
        }

        if(reward != null){
            reward.show();
        }
        else{
            adapter.setFlags(false, true, false);
            showRewardWhenLoaded = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads titles, subtitles and prices by the same index, so the subtitle and price arrays need
     * at least as many entries as the titles array.
     */
    private void loadItems(){

        PremiumState premiumState = AppSettings.getInstance().getTranslateOption();
        items = new ArrayList<>();
        PurchaseItem item;
        String[] titles = getResources().getStringArray(R.array.cashier_title_item);
        String[] subtitles = getResources().getStringArray(R.array.cashier_subtitle_item);
        String[] prices = getResources().getStringArray(R.array.cashier_price_item);
        for(int i = 0; i < titles.length; i++){

            // With a lifetime premium state, the six translate pack and instant translate entries
            // are skipped, so a ten-title array would yield four rows.
            if(premiumState != null && premiumState.isLifetime() && (titles[i].equals(getString(R.string.sku_translate_pack_1_title))
                ||titles[i].equals(getString(R.string.sku_instant_translate_1_title))
                ||titles[i].equals(getString(R.string.sku_instant_translate_2_title))
                ||titles[i].equals(getString(R.string.sku_translate_pack_2_title))
                ||titles[i].equals(getString(R.string.sku_translate_pack_3_title))
                ||titles[i].equals(getString(R.string.sku_instant_translate_3_title)))){
                continue;
            }

            // With no-ads set, the watch-video row is dropped, so no ad row appears in the list.
            if(AppSettings.getInstance().getNoAds() && titles[i].equals(getString(R.string.sku_watch_video_title))){
                continue;
            }

            // Row type 2 is the watch-video row, type 1 is the weekly or monthly coins card, and
            // type 0 is every other title.
            if(titles[i].equals(getString(R.string.sku_watch_video_title)))
                item = new PurchaseItem(2);
            else
                if(titles[i].equals(getString(R.string.sku_weekly_coins_card_title)) || titles[i].equals(getString(R.string.sku_monthly_coins_card_title)))
                    item= new PurchaseItem(1);
                else
                    item = new PurchaseItem(0);

            item.setTitle(titles[i]);
            item.setSubtitle(subtitles[i]);
            item.setPrice(prices[i]);

            items.add(item);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).setToolbarState(false, false, true, false);
    }

    /**
     * Measures the screen first so screenWidth is ready. animateIn reads the view's size and
     * position, which stay 0 until layout has run, and the 300 ms delay gives the view time to be
     * laid out.
     */
    public void setupCashierView(View view){

        cashierLayout = (LinearLayout) view.findViewById(R.id.cashier_layout);
        measureScreen();

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateIn(cashierLayout);
            }
        }, 300);

    }

    /**
     * Only the x of display.getSize is kept, as the pixel width of the default display.
     */
    public void measureScreen(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displaymetrics);

        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    /**
     * Example: with screenWidth 1080 and a 600 px wide view, the view starts at X 780 and Y minus
     * its height at 20% scale. It then moves linearly to its laid-out position at full scale over
     * 200 ms.
     */
    private void animateIn(View view){

        view.setVisibility(View.VISIBLE);

       AnimatorSet set = new AnimatorSet();

        final int width = view.getWidth();
        final int height = view.getHeight();
        final int x = (int)view.getX();
        final int y = (int)view.getY();

       ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.2f, 1f);
       scaleX.setInterpolator(new LinearInterpolator());
       ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.2f, 1f);
       scaleY.setInterpolator(new LinearInterpolator());
       ObjectAnimator flyInX = ObjectAnimator.ofFloat(view, View.X, screenWidth - width/2, x);
       flyInX.setInterpolator(new LinearInterpolator());
       ObjectAnimator flyInY = ObjectAnimator.ofFloat(view, View.Y, -height, y);
       flyInY.setInterpolator(new LinearInterpolator());

       set.playTogether(scaleX, scaleY, flyInX, flyInY);
       set.setDuration(200);
       set.start();

    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new OnlineThemeAdapter("purchase", (MainActivity) getActivity(), toThemeItems(filterThemes()));
    }

    /**
     * Keeps only the liked items whose store type is THEME, in the order ThemeLikesManager returns
     * them.
     */
    private List<StoreItem> filterThemes() {
        final List<StoreItem> likedItems = ThemeLikesManager.get().loadLikedThemes();
        List<StoreItem> themes = new ArrayList<>();

        for(StoreItem item : likedItems) {
            if(item.storeType == StoreType.THEME) {
                themes.add(item);
            }
        }

        return themes;

    }

    /**
     * Wraps each store item as a theme row, keeping the input order.
     */
    private List<OnlineThemeAdapter.ThemeItem> toThemeItems(List<StoreItem> items) {
        List<OnlineThemeAdapter.ThemeItem> themeItems = new ArrayList<>();

        for(StoreItem item : items) {
            themeItems.add(OnlineThemeAdapter.ThemeItem.ofTheme(item));
        }

        return themeItems;
    }
}
