/*
 * Hosts the favorites tabs, enabling swiping between pages backed by StorePagerAdapter. It
 * overrides the listener setup, personalize-tab selection and child refresh as no-ops, and sets
 * the toolbar state once the activity exists.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;

import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.tabs.StoreTabsFragment;

public class StorePagerFragment extends StoreTabsFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarState(true, false, true, false);

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void setupViewPager() {
        super.setupViewPager();
        // Paging is switched on after the parent's setup so this setting is the one that remains.
        viewPager.setPagingEnabled(true);
    }

    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        // Uses the child fragment manager because the pages live inside this fragment.
        return new StorePagerAdapter(getChildFragmentManager(), getActivity());
    }

    @Override
    protected void selectPersonalizeTab() {

    }

    @Override
    public void refreshChildren(boolean showSelectedTab) {

    }
}
