/*
 * Feeds the setup ViewPager one PageFragment per string id in PAGES, in array order. getItem
 * builds a fresh fragment whose only argument is that resource id, and the fragment shows the text
 * centred in white. The page count is the length of PAGES.
 */
package com.dramerio.redrawkeyboard.app.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

/**
 * The setup screen's tutorial: one page for each step, enabling the keyboard, then choosing it.
 */
public class SetupPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order follows this array, and adding an id here adds a page, since getCount reads its
     * length.
     */
    private static final int[] PAGES = {R.string.setup_enable_keyboard, R.string.setup_activate_keyboard};

    public SetupPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = new PageFragment();
        Bundle arguments = new Bundle();
        // The id travels as an argument rather than through a constructor because the system
        // recreates fragments with their no-argument constructor and keeps only the arguments.
        arguments.putInt("text", PAGES[position]);
        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextColor(getResources().getColor(R.color.white));
            // getInt returns the resource id, so setText(int) looks up the string; a fragment
            // created without arguments would throw here.
            text.setText(getArguments().getInt("text"));
            return text;
        }
    }
}
