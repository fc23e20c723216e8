/*
 * StoreDelegate for the sticker section with two pages, titled from string resources: trending
 * first, then the user's own. createFragment returns a new StickersFragment for every position,
 * and createPreviewFragment puts a LocalStickersFragment at the local tab index instead. openPage
 * switches to the default toolbar; removePage and setActive do nothing.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers2;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.app.main.store.main.listener.StoreFragment;
import com.dramerio.redrawkeyboard.app.main.store.stickers.local.LocalStickersFragment;
import com.dramerio.redrawkeyboard.app.main.store.stickers.StickersFragment;

public class StickerPagerAdapter implements StoreDelegate {

    /**
     * Array order fixes the page indices; the second entry must stay at the index getLocalTabIndex
     * returns.
     */
    private final String[] titles;

    public StickerPagerAdapter(Context context) {
        titles = new String[]{
                context.getString(R.string.stickers_chip_trending),
                context.getString(R.string.stickers_chip_your),
        };
    }

    @Override
    public String getPageTitle(int position) {
        // A position outside 0..1 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getPageCount() {
        return titles.length;
    }

    @Override
    public Fragment createFragment(int position) {
        // The position is ignored.
        return new StickersFragment();
    }

    @Override
    public Fragment createPreviewFragment(int position) {
        if (position == getLocalTabIndex()) {
            // Passes this delegate along, so the local page's arguments carry it.
            return LocalStickersFragment.newInstance(this);
        }
        return createFragment(position);
    }

    @Override
    public void openPage(int position, MainActivity act) {
        act.hideCoinsToolbar();
        act.showDefaultToolbar();
    }

    @Override
    public void removePage(int position) {

    }

    @Override
    public void setListener(MainActivity activity, StoreFragment fragment) {
        activity.setToolbarState(true, false, true, false);
    }

    @Override
    public void setActive(MainActivity activity, boolean isActive) {
    }

    public int getLocalTabIndex() {
        // Fixed to 1, the index of the second title.
        return 1;
    }
}
