/*
 * Base fragment for a paged tab screen: it inflates fragment_tabs, finds the pager in its own view
 * and the TabLayout in the hosting activity, then attaches a FragmentPagerAdapter built by the
 * subclass. Adapter creation and tab binding are posted to the pager's message queue, so they run
 * after onCreateView has returned rather than during inflation. The host activity must already
 * contain a view with id tabs.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.api.ToggleScrollableViewPager;

public abstract class BaseTabsFragment extends Fragment {

    protected ToggleScrollableViewPager viewPager;
    protected TabLayout tabLayout;

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

        setupViewPager();

        return rootView;
    }

    protected void setupViewPager() {
        viewPager = (ToggleScrollableViewPager) rootView.findViewById(R.id.container);
        // The tabs belong to the activity's layout, not this fragment's, so the lookup goes
        // through getActivity.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);

        // Up to three pages on each side of the current one are kept alive, and the pager's own
        // paging is switched off through setPagingEnabled(false).
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(false);

        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // The posted task can run after the fragment has been detached; with no activity
                // it creates no adapter and binds no tabs.
                if (getActivity() == null) {
                    return;
                }
                viewPager.setAdapter(createPagerAdapter());
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }

    protected abstract FragmentPagerAdapter createPagerAdapter();

}
