/*
 * Supplies the three store pages: sticker at position 1, personalize at 2 and themes otherwise.
 * Each page is built by StoreFragment with the same select key and scroll position from the
 * constructor.
 */
package com.dramerio.redrawkeyboard.app.main.tabs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.main.listener.StoreFragment;

/**
 * The pager adapter for viewing the three store tabs in the main activity
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    protected Activity activity;
    private String selectKey;
    /**
     * -1 means no scroll. With the one-argument constructor it stays 0, so getItem takes the
     * scroll branch.
     */
    private int scrollPosition;

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public TabsPagerAdapter(FragmentManager fm, Activity activity, int scrollY) {
        super(fm);
        this.activity = activity;
        this.scrollPosition = scrollY;
    }

    public TabsPagerAdapter(FragmentManager fm, Activity activity, int scrollY, String selectKey) {
        this(fm, activity, scrollY);
        this.selectKey = selectKey;
    }

    @Override
    public Fragment getItem(int position) {
        StoreType type;
        switch (position) {
            case 1:
                type = StoreType.STICKER;
                break;
            case 2:
                type = StoreType.PERSONALIZE;
                break;
            // Any position other than 1 or 2 yields a themes page.
            default:
                type = StoreType.THEME;
        }

        // -1 picks the plain factory; any other value, including 0, is handed to every page as its
        // scroll position.
        if (scrollPosition == -1) {
            return StoreFragment.newInstance(type, selectKey);
        } else {
            return StoreFragment.newInstanceWithScroll(type, selectKey, scrollPosition);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return activity.getResources().getString(R.string.tab_main_themes);
            case 1:
                return activity.getResources().getString(R.string.tab_main_stickers);
            case 2:
                // Page 2 is titled with the "more" string, and positions outside 0 to 2 have no
                // title.
                return activity.getResources().getString(R.string.tab_main_more);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
