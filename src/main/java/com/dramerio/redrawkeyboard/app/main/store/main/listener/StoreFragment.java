/*
 * Hosts one store section, either themes, stickers or personalize, as a tabbed ViewPager chosen by
 * the store-type ordinal in its arguments. onCreateView picks the delegate and layout.
 * onActivityCreated then binds the delegate to the activity, builds the StorePagerAdapter, links
 * tabs and pager, and may jump to a page named by the select extra. Page changes flow to both the
 * delegate and the adapter, and leaving certain tabs triggers an interstitial. Arguments must be
 * set before onCreateView, as newInstance does, because the type lookups there read them without a
 * null check.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.listener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.api.ToggleScrollableViewPager;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.tabs.StoreTabsFragment;
import com.dramerio.redrawkeyboard.app.main.store.stickers2.StickerPagerAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizePagerAdapter;
import com.dramerio.redrawkeyboard.app.main.store.themes.ThemePagerAdapter;

public class StoreFragment extends Fragment {
    private StoreDelegate content;
    private ToggleScrollableViewPager pager;
    private StorePagerAdapter adapter;
    private View rootView;
    private TabLayout tabLayout;
    private MainActivity activity;

    /**
     * Stores the type as its enum ordinal, so the type checks below compare ints; extra may be
     * null, in which case no page is preselected.
     */
    public static StoreFragment newInstance(StoreType storeType, String extra) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putInt("store item type", storeType.ordinal());
        args.putString("select_extra_key", extra);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A scrollToTabId of -1 returns the plain instance; any other value is added under
     * scroll_extra_key to the same argument bundle.
     */
    public static StoreFragment newInstanceWithScroll(StoreType storeType, String extra, int scrollToTabId) {
        StoreFragment fragment = StoreFragment.newInstance(storeType, extra);
        if(scrollToTabId == -1) {
            return fragment;
        }
        Bundle args = fragment.getArguments();
        args.putInt("scroll_extra_key", scrollToTabId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the interstitial only in the theme store and only when the selected tab's title equals
     * the localized your-themes string, so matching follows the delegate's titles rather than tab
     * positions.
     */
    public void showLeaveInterstitial() {
        if (isThemeType()) {
            if (content.getPageTitle(tabLayout.getSelectedTabPosition()).equals(activity.getString(R.string.themes_chip_your_themes))) {
                activity.showInterstitial("leaving-trending-themes", null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets content and rootView, which onActivityCreated and setupPager read later.
        this.createContent(inflater, container);
        return rootView;
    }

    /**
     * Returns false when no arguments are set, rather than failing.
     */
    private boolean isPersonalizeType() {
        return getArguments() != null
                && getArguments().getInt("store item type") == StoreType.PERSONALIZE.ordinal();
    }

    /**
     * Returns false when no arguments are set, rather than failing.
     */
    private boolean isThemeType() {
        return getArguments() != null
                && getArguments().getInt("store item type") == StoreType.THEME.ordinal();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.activity = (MainActivity) getActivity();
        // Needs the activity, so it runs here and not in onCreateView, where the delegate was
        // created.
        this.content.setListener(activity, this);


        Bundle bundle = getArguments();
        boolean doShowMyYourThemes = false;
        // Stays null unless a known select extra is present, which means no page jump.
        Integer selectedPage = null;
        if(bundle != null) {
            String selectExtra = getArguments().getString("select_extra_key");
            int chipItem = getArguments().getInt("store item type");
            if(selectExtra != null) {
                // Checks run in order and the first match wins; only the custom case also checks
                // the store type, so the other extras map to an index in whichever store this is,
                // e.g. extra_go_to_fonts gives page 1 and extra_go_to_my_themes gives page 2 plus
                // the coins toolbar.
                if (chipItem == StoreType.THEME.ordinal()
                        && "extra_go_to_custom".equals(selectExtra)) {
                    selectedPage = 3; // go to custom themes chip in StoreFragment
                } else if ("extra_go_to_trending_themes".equals(selectExtra)) {
                    selectedPage = 0; // themes chip in StoreFragment
                } else if ("extra_go_to_premium_themes".equals(selectExtra)) {
                    selectedPage = 1; // themes chip
                } else if ("extra_go_to_my_themes".equals(selectExtra)) {
                    selectedPage = 2; // go to your themes chip
                    doShowMyYourThemes = true;
                } else if ("extra_go_to_wallpapers".equals(selectExtra)) {
                    selectedPage = 0; // personalize chip, wallpapers page
                } else if ("extra_go_to_fonts".equals(selectExtra)) {
                    selectedPage = 1; // personalize chip, fonts page
                } else if ("extra_go_to_sounds".equals(selectExtra)) {
                    selectedPage = 2; // personalize chip, sounds page
                } else if ("extra_go_to_trending_stickers".equals(selectExtra)) {
                    selectedPage = 0; // first page in stickers view
                }
            }
        }


        final Integer extraPage = selectedPage;
        final boolean showMyThemes = doShowMyYourThemes;
        if(extraPage != null) {
            // Posting defers the jump until after this method returns, by which point setupPager
            // below has set pager and its adapter; on the first call pager is still null at this
            // point.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(extraPage);
                    if(showMyThemes) {
                        MainActivity activity = (MainActivity) getActivity();
                        // The fragment may be detached before the posted task runs, so the
                        // activity is checked for null.
                        if(activity != null) {
                            activity.showCoinsToolbar();
                        }
                    }
                }
            });

        }

        // Must come before setAdapter and setupWithViewPager, since it assigns pager, tabLayout
        // and adapter.
        setupPager(getChildFragmentManager(), getContext());
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        // Replaces each tab's default view with the adapter's custom tab view; tab 0 is marked
        // selected by hand to match the pager's starting page 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = adapter.createTabView(i);
            tab.setCustomView(tabView);
            if (i == 0) {
                tab.getCustomView().setSelected(true);
            }
        }
        // Extends the stock listener so tab taps still move the pager, and adds interstitials when
        // leaving the your-themes tab in the theme store or the sounds tab in the personalize
        // store; tab.getPosition() is the tab being left.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager){
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (isThemeType()) {
                    if (content.getPageTitle(tab.getPosition()).equals(activity.getString(R.string.themes_chip_your_themes))) {
                        activity.showInterstitial("leaving-trending-themes", null);
                    }
                } else if (isPersonalizeType()) {
                    if (content.getPageTitle(tab.getPosition()).equals(activity.getString(R.string.personalize_chip_sounds))) {
                        activity.showInterstitial("leaving-sounds", null);
                    }
                }
            }
        } );
        // Keeps the tab indicator following swipes, the reverse direction of the tab listener
        // above.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //Unused
            }
            @Override
            public void onPageSelected(int position) {
                // Each selected page goes to the delegate first, then to the adapter, which
                // records it as the current position and logs analytics.
                content.openPage(position, activity);
                adapter.onPageSelected(position);
            }
            @Override
            public void onPageScrollStateChanged(int position) {
                //Unused
            }
        });


    }

    private void createContent
            (LayoutInflater inflater, ViewGroup container) {
        // Any ordinal other than THEME or STICKER falls through to the personalize delegate and
        // layout.
        if (getArguments().getInt("store item type") == StoreType.THEME.ordinal()) {
            content = new ThemePagerAdapter(getContext());
            rootView = inflater.inflate(R.layout.screen_slide_themes_pager, container, false);
        } else if (getArguments().getInt("store item type") == StoreType.STICKER.ordinal()) {
            content = new StickerPagerAdapter(getContext());
            rootView = inflater.inflate(R.layout.screen_slide_stickers_pager, container, false);
        } else {
            content = new PersonalizePagerAdapter(getContext());
            rootView = inflater.inflate(R.layout.screen_slide_personalize_pager, container, false);
        }
    }

    /**
     * Looks up view IDs from the layout that createContent inflated for the same type, so both
     * methods' branches must stay in step; the parent is cast to StoreTabsFragment, so this
     * fragment must be nested in one.
     */
    private void setupPager(FragmentManager fragmentManager, Context context) {

        StoreTabsFragment parent = ((StoreTabsFragment) getParentFragment());
        if (getArguments().getInt("store item type") == StoreType.THEME.ordinal()) {
            pager = (ToggleScrollableViewPager) rootView.findViewById(R.id.pager_themes);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout_themes);
            // The adapter gets its own new delegate instance, separate from content, and takes its
            // page counts and titles from that one.
            adapter = new StorePagerAdapter(fragmentManager, context, new ThemePagerAdapter(context), parent, StoreType.THEME);
        } else if (getArguments().getInt("store item type") == StoreType.STICKER.ordinal()) {
            pager = (ToggleScrollableViewPager) rootView.findViewById(R.id.pager_stickers);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout_stickers);
            // On phones the sticker and personalize tabs are centered and fixed; tablets and the
            // theme store keep the mode set in the layout.
            if (!getResources().getBoolean(R.bool.is_tablet_device)) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            adapter = new StorePagerAdapter(fragmentManager, context, new StickerPagerAdapter(context), parent, StoreType.STICKER);
        } else {
            pager = (ToggleScrollableViewPager) rootView.findViewById(R.id.pager_personalize);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout_personalize);
            if (!getResources().getBoolean(R.bool.is_tablet_device)) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            adapter = new StorePagerAdapter(fragmentManager, context, new PersonalizePagerAdapter(context), parent, StoreType.PERSONALIZE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the delegate active on every resume, whatever the last visibility hint was.
        this.content.setActive(activity, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has created content, hence the null check;
        // activity may still be null at that point as well.
        if (content != null)
            this.content.setActive(activity, isVisibleToUser);
    }

    public void trackPageView(boolean forceTrack) {
        // Tracks only with themes selected, the activity resumed and onboarding inactive;
        // forceTrack skips the onboarding check.
        if (activity.isThemesSelected() && activity.isActivityResumed() && (!activity.getStoreHelper().isOnboardingActive() || forceTrack)) {
            adapter.trackTabAnalytics();
        }
    }
}
