/*
 * Hosts the three store pages in a tabbed pager and keeps the activity's toolbar in step with the
 * selected page. Arguments from the two factories set the pager adapter's scroll position and
 * select key, and a tab id can also move the pager to page 1 or 2 once the activity is created.
 * Page changes switch between the coins and default toolbars, reading nested pagers for pages 0
 * and 2, and then ask each child StoreFragment to track its page view. Leaving the stickers or
 * themes tab triggers an interstitial.
 */
package com.dramerio.redrawkeyboard.app.main.tabs;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.api.EmptyPageChangeListener;
import com.dramerio.redrawkeyboard.api.ToggleScrollableViewPager;
import com.dramerio.redrawkeyboard.api.components.BaseTabsFragment;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.listener.StoreFragment;

import java.util.List;

/**
 * Handles showing the store tabs (themes, stickers, personalize)
 */
public class StoreTabsFragment extends BaseTabsFragment {

    /**
     * Set only in onPageSelected, so it stays null until a page has been selected; the tab
     * listener and both select methods use this cached value.
     */
    private MainActivity mainActivity;

    public static StoreTabsFragment newInstance(int visibleScrollPosition) {
        // -1 means no scroll position, so no arguments are attached and createPagerAdapter falls
        // back to its own -1 default.
        if (visibleScrollPosition == -1) {
            return new StoreTabsFragment();
        }
        StoreTabsFragment fragment = new StoreTabsFragment();
        Bundle args = new Bundle();
        args.putInt("scroll_extra_key", visibleScrollPosition);
        fragment.setArguments(args);
        return fragment;
    }

    public static StoreTabsFragment newInstance(String id) {
        StoreTabsFragment fragment = new StoreTabsFragment();
        Bundle args = new Bundle();
        // The key is read twice: onActivityCreated turns it into a starting page, and
        // createPagerAdapter passes it to every page.
        args.putString("select_extra_key", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Select the correct view pager depending on the arguments.
        if (getArguments() != null) {
            String tabId = getArguments().getString("select_extra_key");
            Integer position = null;
            if (tabId != null) {
                // Sticker ids go to page 1 and font, sound and wallpaper ids to page 2; any other
                // id leaves the pager on its default page.
                switch (tabId) {
                    case "extra_go_to_trending_stickers":
                        position = 1;
                        break;
                    case "extra_go_to_fonts":
                    case "extra_go_to_sounds":
                    case "extra_go_to_wallpapers":
                        position = 2;
                        break;
                }

                if (position != null) {
                    final int selectedPosition = position;
                    // Posted to the current thread's looper, so the page switch runs after
                    // onActivityCreated returns rather than inside it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(selectedPosition);
                        }
                    });
                }
            }
        }

        // Configure the toolbar.
        ((MainActivity) getActivity()).setToolbarState(true, false, true, false);
        setupListeners();
    }

    protected void setupListeners() {
        viewPager.addOnPageChangeListener(new EmptyPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mainActivity = (MainActivity) getActivity();
                if (mainActivity == null) return;

                // Pages 0 and 2 defer to their nested pagers, while page 1 always shows the
                // default toolbar without coins.
                if (position == 0) {
                    selectThemesTab();
                } else if (position == 1) {
                    mainActivity.hideCoinsToolbar();
                    mainActivity.showDefaultToolbar();
                } else if (position == 2) {
                    selectPersonalizeTab();
                } else {
                    mainActivity.hideCoinsToolbar();
                }

                // After every page change, each child store fragment is told to track its page
                // view, unforced.
                refreshChildren(false);
            }
        });

        // ViewPagerOnTabSelectedListener still lets tab selection drive the pager; only the
        // unselect callback is added here.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // If mainActivity is still null because no page change has fired, leaving stickers
                // shows no interstitial.
                if (tab.getPosition() == 1 && mainActivity != null) { // Stickers tab
                    mainActivity.showInterstitial("leaving-stickers", null);
                } else if (tab.getPosition() == 0 && isAdded()) { // Themes tab
                    StoreFragment fragment = null;
                    List<Fragment> fragments = getChildFragmentManager().getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        if (fragments != null) {
                            // Takes the first child fragment as the themes StoreFragment.
                            fragment = (StoreFragment)fragments.get(0);
                        }
                        if (fragment != null) {
                            fragment.showLeaveInterstitial();
                        }
                    }
                }
            }
        });
    }

    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    protected void selectPersonalizeTab() {
        // Looks up the personalize page's inner pager; if it is not in the view tree, the toolbar
        // is left as it is.
        ToggleScrollableViewPager pager = (ToggleScrollableViewPager) rootView.findViewById(R.id.pager_personalize);
        if (pager != null) {
            switch (pager.getCurrentItem()) {
                case 1:
                case 2:
                    // Inner pages 1 and 2 show the coins toolbar, and every other inner page shows
                    // the default one.
                    mainActivity.showCoinsToolbar();
                    break;
                default:
                    mainActivity.hideCoinsToolbar();
                    mainActivity.showDefaultToolbar();
                    break;
            }
        }
    }

    private void selectThemesTab() {
        ToggleScrollableViewPager pager = (ToggleScrollableViewPager) rootView.findViewById(R.id.pager_themes);
        if (pager == null) {
            return;
        }

        switch (pager.getCurrentItem()) {
            // On the themes page, inner pages 2 and 3 show coins.
            case 2:
            case 3:
                mainActivity.showCoinsToolbar();
                break;
            default:
                mainActivity.hideCoinsToolbar();
                mainActivity.showDefaultToolbar();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the children 200 ms after resume rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshChildren(false);
            }
        }, 200);
    }

    public void refreshChildren(boolean force) {
        if (getActivity() != null) {
            // Stops unless the activity reports the themes section as selected; with no activity,
            // it falls through to the isAdded check.
            if (!((MainActivity) getActivity()).isThemesSelected()) {
                return;
            }
        }

        // Loop through all child store fragments and tell them to track their screen
        if (isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    // Skips null entries and fragments of other types.
                    if (fragment == null || !(fragment instanceof StoreFragment)) {
                        continue;
                    }
                    ((StoreFragment) fragment).trackPageView(force);
                }
            }
        }
    }

    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        String selectedId = null;
        int scrollY = -1;
        if (getArguments() != null) {
            // A missing scroll key reads back as -1, the same no-scroll value that newInstance
            // uses.
            scrollY = getArguments().getInt("scroll_extra_key", -1);
            selectedId = getArguments().getString("select_extra_key");
        }

        // The four-argument constructor is used only when a select key was given; otherwise the
        // key stays null in the adapter.
        if (selectedId != null) {
            return new TabsPagerAdapter(getChildFragmentManager(), getActivity(), scrollY, selectedId);
        }
        return new TabsPagerAdapter(getChildFragmentManager(), getActivity(), scrollY);
    }

    public void selectTab(final int tabIndex) {
        // Switches the outer pager; if the page changes, the page listener then updates the
        // toolbar and tracking.
        viewPager.setCurrentItem(tabIndex);
    }

}
