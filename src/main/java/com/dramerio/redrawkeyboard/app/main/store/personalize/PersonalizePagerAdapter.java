/*
 * Describes the three personalization store tabs (wallpapers, fonts and sounds) to the store
 * screen through StoreDelegate. Titles come from string resources, each tab's fragment is a
 * CategoryListFragment built from that tab's key, and opening a tab switches the activity's
 * toolbar. The title array and getTabKey use the same index order, so reordering one means
 * reordering the other.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.personalize.adapter.CategoryListFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.app.main.store.main.listener.StoreFragment;

public class PersonalizePagerAdapter implements StoreDelegate {

    private final String[] titles;

    public PersonalizePagerAdapter(Context context) {
        titles = new String[3];
        titles[0] = context.getString(R.string.personalize_chip_wallpapers);
        titles[1] = context.getString(R.string.personalize_chip_fonts);
        titles[2] = context.getString(R.string.personalize_chip_sounds);
    }

    @Override
    public String getPageTitle(int index) {
        // An index past 2 throws ArrayIndexOutOfBoundsException here, while getTabKey maps the
        // same index to sounds.
        return titles[index];
    }

    @Override
    public int getPageCount() {
        return titles.length;
    }

    @Override
    public Fragment createFragment(final int index) {
        return CategoryListFragment.newInstance(getTabKey(index), this);
    }

    @Override
    public Fragment createPreviewFragment(int position) {
        // Previews are not distinct: each call builds a new list fragment identical to the regular
        // one for that index.
        return createFragment(position);
    }

    @Override
    public void openPage(int i, final MainActivity activity) {
        // Fonts (1) and sounds (2) show the coins toolbar. Wallpapers (0) and any other index hide
        // it and fall back to the default toolbar.
        switch (i) {
            case 1:
            case 2:
                activity.showCoinsToolbar();
                break;
            default:
                activity.hideCoinsToolbar();
                activity.showDefaultToolbar();
        }

    }

    @Override
    public void removePage(int i) {
    }

    @Override
    public void setListener(MainActivity activity, StoreFragment fragment) {
        activity.setToolbarState(true, false, true, false);
    }

    @Override
    public void setActive(MainActivity activity, boolean active) {
        if (!active) {
            return;
        }
    }

    public String getTabKey(int index) {
        // Index 0 gives wallpapers and 1 gives fonts; every other value, such as 5 or -1, gives
        // sounds.
        switch (index) {
            case 0:
                return "wallpapers";
            case 1:
                return "fonts";
            default:
                return "sounds";
        }
    }
}
