/*
 * Backs the theme store pager with four tabs whose titles come from string resources: trending,
 * premium, your themes and custom. Tabs 0 and 1 become ThemesContentFragment pages keyed
 * "trending" or "premium". createPreviewFragment swaps in LocalThemeFragment for tab 2 and
 * CustomThemesFragment for tab 3. openPage and setListener adjust the MainActivity toolbar as the
 * user moves between tabs, and each created fragment gets this object as its delegate.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.app.main.store.main.listener.StoreFragment;
import com.dramerio.redrawkeyboard.app.main.store.themes.content.ThemesContentFragment;
import com.dramerio.redrawkeyboard.app.main.store.themes.custom.CustomThemesFragment;
import com.dramerio.redrawkeyboard.app.main.store.themes.local.LocalThemeFragment;

public class ThemePagerAdapter implements StoreDelegate {

    private final String[] tabTitles;

    private int currentPosition;

    public ThemePagerAdapter(Context context) {
        // The array order fixes the tab positions that getThemeKey, createPreviewFragment and
        // openPage test against, so reordering it means changing those checks too.
        tabTitles = new String[]{
                context.getString(R.string.themes_chip_trending),
                context.getString(R.string.themes_chip_premium),
                context.getString(R.string.themes_chip_your_themes),
                context.getString(R.string.themes_chip_custom)
        };
    }

    @Override
    public String getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getPageCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment createFragment(int position) {
        return ThemesContentFragment.newInstance(getThemeKey(position), this);
    }

    public String getThemeKey(int position) {
        // Every position other than 0 maps to "premium", including 2 and 3, which
        // createPreviewFragment routes to their own fragments instead.
        if (position != 0) {
            return "premium";
        }
        return "trending";
    }

    @Override
    public Fragment createPreviewFragment(int position) {
        if (position == getYourThemesIndex()) {
            return LocalThemeFragment.newInstance(this);
        } else if (position == 3) {
            return CustomThemesFragment.newInstance2(this);
        }
        return createFragment(position);
    }

    public int getYourThemesIndex() {
        return 2;
    }

    @Override
    public void openPage(int position, MainActivity activity) {
        // Tabs 2 and 3 show the coins toolbar; any other tab, e.g. 0, restores the default toolbar
        // and resets navigation.
        switch (position) {
            case 2:
            case 3:
                activity.showCoinsToolbar();
                break;
            default:
                activity.showDefaultToolbar();
                activity.resetNavigation();
                break;
        }
    }

    @Override
    public void setListener(MainActivity activity, StoreFragment fragment) {
        activity.setToolbarState(true, true, true, false);

        // A value under scroll_extra_key asks for one scroll to the top; removing the key
        // afterwards keeps a later call on the same fragment from scrolling again.
        if (fragment.getArguments().getInt("scroll_extra_key", -1) != -1) {
            activity.scrollToTop();
            fragment.getArguments().remove("scroll_extra_key");
        }
    }

    @Override
    public void removePage(int position) {
        currentPosition = position;
    }

    @Override
    public void setActive(MainActivity activity, boolean active) {
        if (!active) {
            return;
        }
    }
}
